/*
 * Base of the game-facing API. Init logs the game id and delegates to onInit, while login, logout,
 * exit, pay and user center are left to subclasses. Role events first copy server and role fields
 * into the static User holder and then call an overridable hook, so each hook sees the new values.
 * The lifecycle methods are empty so subclasses can override just the ones they need.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

/**
 * 游戏调用的接口：角色信息先存入User，再交给子类的实现
 */
public abstract class BaseInterface {

    public void TALTEVELInit(Activity activity, InitParams initParams, Listener.InitListener listener) {
        Logger.i("TALTEVELInit gameId=" + initParams.getGameId());
        onInit(activity, initParams, listener);
    }

    /**
     * Receives the same activity, params and listener that were passed to TALTEVELInit.
     */
    protected abstract void onInit(Activity context, InitParams initParams, Listener.InitListener listener);

    public abstract void TALTEVELLogin(Activity activity, LoginParams loginParams, Listener.LoginListener listener);

    public abstract void TALTEVELLogout(Activity activity, String type, Listener.LogoutListener listener);

    public abstract void TALTEVELExit(Activity activity, Listener.ExitListener listener);

    public abstract void TALTEVELPay(Activity activity, PayParams payParams, Listener.PayListener listener);

    public abstract void TALTEVELUserCenter(Activity activity, String type);

    public void TALTEVELCreateRole(CreateRoleParams params) {
        // keepRole must run first because createRole logs the role and server from User.
        keepRole(params);
        createRole();
    }

    public void TALTEVELEnterGame(EnterGameParams params) {
        keepRole(params);
        // Level and VIP are set only on enter game and level update; create role leaves the
        // previous values in User.
        User.roleLevel = params.roleLevel;
        User.roleVip = params.roleVip;
        enterGame();
    }

    /**
     * userId and userName from the params are not stored.
     */
    private static void keepRole(RoleParams params) {
        User.serverId = params.serverId;
        User.serverName = params.serverName;
        User.roleId = params.roleId;
        User.roleName = params.roleName;
    }

    /**
     * Leaves the server fields untouched, so they keep the values from the last create or enter
     * game.
     */
    public void TALTEVELUpdateLevel(RoleUpdateParams params) {
        User.roleId = params.roleId;
        User.roleName = params.roleName;
        User.roleLevel = params.roleLevel;
        User.roleVip = params.roleVip;
        User.roleBalance = params.balance;
        updatelevel();
    }

    protected void createRole() {
        Logger.i("createRole: " + User.roleId + " " + User.roleName + " @" + User.serverId);
    }

    protected void enterGame() {
    }

    protected void updatelevel() {
        Logger.i("updatelevel: " + User.roleId + " level=" + User.roleLevel);
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
