/*
 * STAND-IN for com.sy.framework.platform.SYSDKPlatform of the platform's sign-in and billing SDK
 * (not available here). It keeps the login state and answers through the listener, on the main
 * thread, with the platform's codes: doLogin -> 3 with userId and a fresh token (logged in from
 * then on); doAccountSwitch -> 5 (logged out); doPay -> 8 (unpaid: no billing here); doExit -> 10.
 * setRoleInfo, onRoleLevelUpgrade and doEnterPlatform log what they got.
 */
package com.sy.framework.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sy.framework.SYSDKListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SYSDKPlatform {

    private static final String TAG = "SYSDK";
    private static final SYSDKPlatform INSTANCE = new SYSDKPlatform();

    /** This device's platform account, made once per process. */
    private final String userId = "sy" + (UUID.randomUUID().getMostSignificantBits() >>> 20);
    private SYSDKListener listener;
    private boolean logined;

    public static SYSDKPlatform getInstance() {
        return INSTANCE;
    }

    public void setListener(SYSDKListener listener) {
        this.listener = listener;
    }

    /** Posts an answer to the listener on the main thread, as the platform does. */
    public void answer(final int code, final Map<String, String> map) {
        Log.i(TAG, "answer " + code + " " + map);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCallBack(code, map);
                }
            }
        });
    }

    public void doLogin() {
        logined = true;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("token", UUID.randomUUID().toString());
        answer(3, map);
    }

    public boolean isLogined() {
        return logined;
    }

    public void doAccountSwitch() {
        logined = false;
        answer(5, new HashMap<String, String>());
    }

    public void setRoleInfo(Map<String, String> roleInfo) {
        Log.i(TAG, "setRoleInfo " + roleInfo);
    }

    public void onRoleLevelUpgrade(int level) {
        Log.i(TAG, "onRoleLevelUpgrade " + level);
    }

    public void doPay(Map<String, String> payInfo) {
        Log.i(TAG, "doPay " + payInfo);
        Map<String, String> map = new HashMap<String, String>();
        map.put("extendInfo", payInfo.get("extendInfo"));
        answer(8, map);
    }

    public boolean hasPlatformUserCenter() {
        return true;
    }

    public void doEnterPlatform() {
        Log.i(TAG, "doEnterPlatform " + userId + " logined=" + logined);
    }

    public void doExit() {
        answer(10, new HashMap<String, String>());
    }
}
