/*
 * Routes the game-facing BaseInterface calls to the PlatformState singleton, which does the
 * platform work. This class adds logging, calls the base class for some events and keeps its own
 * lazily created singleton. For onStop, onResume, onPause, onRestart, onNewIntent and updatelevel
 * the base class runs first. In onDestroy, PlatformState releases the SDK before the base class
 * runs. checkApp stands apart and reports whether the package manager knows a given package name.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Logger;

/**
 * 接口调用类，内部统一经过接口调用后，交给PlatformState分配具体的实现
 */
public class PluginInterface extends BaseInterface {

    public interface BackKeyListener {
        boolean onBackKey();
    }


    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static final class PluginInterfaceHolder {
        private static final PluginInterface INSTANCE = new PluginInterface();
    }

    private PluginInterface() {
    }

    public static final PluginInterface getInstance() {
        return PluginInterfaceHolder.INSTANCE;
    }

    @Override
    protected void onInit(Activity context, InitParams initParams, Listener.InitListener listener) {
        Logger.i("onInit...");
        PlatformState.getInstance().init(context, listener);
    }

    @Override
    public void TALTEVELLogin(Activity activity, LoginParams loginParams, Listener.LoginListener listener) {
        Logger.i("login...");
        PlatformState.getInstance().login(activity, listener);
    }

    @Override
    protected void createRole() {
        // Role creation is handled by the base class alone; nothing is passed on to the platform.
        super.createRole();
        Logger.i("createRole...");
    }

    @Override
    protected void enterGame() {
        Logger.i("enterGame...");
        PlatformState.getInstance().enterGame();
    }

    @Override
    public void TALTEVELLogout(Activity activity, String type, Listener.LogoutListener listener) {
        Logger.i("logout...");
        PlatformState.getInstance().logout(activity, listener);
    }

    @Override
    public void TALTEVELExit(Activity activity, Listener.ExitListener listener) {
        Logger.i("exit...");
        PlatformState.getInstance().exit(activity, listener);
    }

    @Override
    public void TALTEVELPay(Activity activity, PayParams payParams, Listener.PayListener listener) {
        Logger.i("Call TALTEVELPay, payParams=" + payParams.toString());
        PlatformState.getInstance().pay(activity, payParams, listener);
    }

    public void TALTEVELFacebookAppEventsWithEventName(Context context, String eventName,Bundle valuesToSum) {
    }

    @Override
    public void TALTEVELUserCenter(Activity activity,String type) {
        PlatformState.getInstance().userCenter(activity,type);
    }

    /**
     * Unlike most lifecycle hooks here, onStart and onActivityResult do not call the base class.
     */
    @Override
    public void onStart(Activity activity) {
        PlatformState.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        PlatformState.getInstance().onStop(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        PlatformState.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        PlatformState.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        PlatformState.getInstance().onRestart(activity);
    }


    @Override
    public void  onNewIntent(Intent intent){
        super.onNewIntent(intent);
        PlatformState.getInstance().onNewIntent(intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        PlatformState.getInstance().onDestroy(activity);
        super.onDestroy(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    public boolean checkApp(Activity activity, String packageName) {

        // A null or empty package name returns false without querying the package manager.
        if (null == packageName || "".equals(packageName))
            return false;

        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data, so true does not strictly mean the app is installed.
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            Logger.i("checkApp " + packageName + " info=" + info);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void updatelevel() {
        // The base class updates first, and then the level is sent to the platform.
        super.updatelevel();
        PlatformState.getInstance().updatelevel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
