/*
 * Demo activity that drives the plugin SDK through one session. It gets the PluginInterface
 * singleton, forwards its lifecycle events and activity results to it, initialises it with a game
 * id, and offers button handlers for login, role reporting, level update, payment, logout and
 * exit. Every listener only logs to the LK_demo tag or does nothing, so results show up only in
 * logcat.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.m648sy.cqzj.R;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;

import org.json.JSONObject;

public class MainActivity extends Activity {

    private PluginInterface mPluginInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Every handler and lifecycle override dereferences mPluginInterface, so it must be set
        // here. The plugin's own onCreate is forwarded before TALTEVELInit.
        mPluginInterface = PluginInterface.getInstance();
        mPluginInterface.onCreate(this);
        InitParams initParams = new InitParams();
        initParams.setGameId("2471");
        // This one listener receives the init result and also later account switches and logouts
        // reported by the SDK; each case is only logged.
        mPluginInterface.TALTEVELInit(this, initParams, new Listener.InitListener() {
            @Override
            public void onSwitchAccountSuccess(AuthInfo auth) {
                Log.i("LK_demo", "onSwitchAccountSuccess: " + auth.toString());
            }

            @Override
            public void onSwitchAccountFailed(String reason) {
                Log.i("LK_demo", "onSwitchAccountFailed: " + reason);

            }

            @Override
            public void onLogoutSuccess() {
                Log.i("LK_demo", "onLogoutSuccess");
            }

            @Override
            public void onInitSuccess(InitInfo initInfo) {
                Log.i("LK_demo", "onInitSuccess: " + initInfo.toString());

            }

            @Override
            public void onInitFailed(String reason) {
                Log.i("LK_demo", "onInitFailed: " + reason);

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle override calls super first and then forwards the event, so the plugin
        // stays in step with the activity's state.
        mPluginInterface.onDestroy(this);
        Log.i("LK_demo", "MainActivitys onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPluginInterface.onPause(this);
        Log.i("LK_demo", "MainActivitys onPause");

    }

    @Override
    protected void onResume() {
        super.onResume();
        mPluginInterface.onResume(this);
        Log.i("LK_demo", "MainActivitys onResume");

    }


    /**
     * The View parameter is unused and only matches the onClick handler form. Login uses the
     * COMMON type and ignores every outcome.
     */
    public void login(View view) {

        LoginParams loginParams = new LoginParams(LoginParams.LoginType.COMMON);
        mPluginInterface.TALTEVELLogin(this, loginParams, new Listener.LoginListener() {
            @Override
            public void onLoginSuccess(AuthInfo authInfo) {

            }

            @Override
            public void onloginFailed(String info) {

            }

            @Override
            public void onLoginCancel() {

            }
        });

    }

    public void enterGame(View view) {
        // Sends role creation, entering the game and a level update in that order with fixed
        // sample values, so one tap plays out a new role's first session.
        CreateRoleParams createRoleParams = new CreateRoleParams("1111111",
                "demo@mail.example", "1222", "悠谷999", "12", "测试角色", 12312312L, "测试1");
        mPluginInterface.TALTEVELCreateRole(createRoleParams);
        EnterGameParams enterGameParams = new EnterGameParams("1111111", "6712062", "11111",
                "悠谷999", "123123122", "测试角色", 111, 12L, 1);
        mPluginInterface.TALTEVELEnterGame(enterGameParams);
        RoleUpdateParams roleUpdateParams = new RoleUpdateParams("12", "测试1", 11, 1, "0");
        mPluginInterface.TALTEVELUpdateLevel(roleUpdateParams);

    }

    public void updateLevel(View view) {
        // Sends the same fixed level update as the end of enterGame, so it can be repeated on its
        // own.
        RoleUpdateParams roleUpdateParams = new RoleUpdateParams("12", "测试1", 11, 1, "0");
        mPluginInterface.TALTEVELUpdateLevel(roleUpdateParams);
    }


    public void pay(View view) {
        // The try is needed because JSONObject.put declares JSONException. Any exception here,
        // including one from TALTEVELPay, is only printed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productDesc", "10元宝");
            jsonObject.put("goodsNum", "10");
            PayParams payParams = new PayParams("19.99", "customInfo",
                    "diamonds", "com.mhjz.game_6", "倚天屠龙刀", "1200");
            mPluginInterface.TALTEVELPay(this, payParams, new Listener.PayListener() {
                @Override
                public void onPaySuccess(PayInfo payInfo) {
                    Log.i("LK_demo", "支付成功回调给游戏端，返回值: " + payInfo.toString());

                }

                @Override
                public void onPayFailed(String reason) {
                    Log.i("LK_demo", "onPayFailed: " + reason);
                }

                @Override
                public void onPayCancel() {
                    Log.i("LK_demo", "onPayCancel:");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void logout(View view) {

        // The second argument is an empty string, and only logout success is reported back.
        mPluginInterface.TALTEVELLogout(this, "", new Listener.LogoutListener() {

            @Override
            public void onLogoutSuccess() {
                Log.i("LK_demo", "onLogoutSuccess:");

            }
        });

    }

    public void exit(View view) {

        mPluginInterface.TALTEVELExit(this, new Listener.ExitListener() {
            @Override
            public void onExitSuccess() {

            }

            @Override
            public void onExitCancel() {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult");
        // Forwarded unchanged, so any result delivered to this activity also reaches the plugin.
        mPluginInterface.onActivityResult(requestCode, resultCode, data);
    }

    /***退出*/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.i("id:4");
        // The back key is consumed: returning true stops the default finish, so leaving goes
        // through the plugin's exit flow, whose callbacks here do nothing. Other keys go to super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mPluginInterface.TALTEVELExit(this, new Listener.ExitListener() {
                @Override
                public void onExitSuccess() {
                }

                @Override
                public void onExitCancel() {
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
