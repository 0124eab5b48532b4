/*
 * Groups the callbacks given to BaseInterface. Init also carries account switch and logout events.
 * Login and pay each report success, failure or cancel, and exit reports success or cancel.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

/**
 * 回调给游戏的监听接口
 */
public class Listener {

    public interface InitListener {
        void onSwitchAccountSuccess(AuthInfo auth);

        /**
         * The reason is a plain string for the game to show or log.
         */
        void onSwitchAccountFailed(String reason);

        void onLogoutSuccess();

        void onInitSuccess(InitInfo initInfo);

        void onInitFailed(String reason);
    }

    public interface LoginListener {
        void onLoginSuccess(AuthInfo authInfo);

        void onloginFailed(String info);

        void onLoginCancel();
    }

    public interface PayListener {
        void onPaySuccess(PayInfo payInfo);

        void onPayFailed(String reason);

        void onPayCancel();
    }

    public interface LogoutListener {
        void onLogoutSuccess();
    }

    public interface ExitListener {
        void onExitSuccess();

        void onExitCancel();
    }
}
