/*
 * STAND-IN for com.sy.framework.share.SYSDKShare of the platform SDK (not available here). A game
 * calls share; with no social app on this machine it answers code 1 (not shared) with the
 * socialId it got, on the main thread.
 */
package com.sy.framework.share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sy.framework.SYSDKListener;

import java.util.HashMap;
import java.util.Map;

public class SYSDKShare {

    private static final SYSDKShare INSTANCE = new SYSDKShare();

    private SYSDKListener listener;

    public static SYSDKShare getInstance() {
        return INSTANCE;
    }

    public void setListener(SYSDKListener listener) {
        this.listener = listener;
    }

    public void share(Map<String, String> shareInfo) {
        Log.i("SYSDK", "share " + shareInfo);
        final Map<String, String> map = new HashMap<String, String>();
        map.put("socialId", shareInfo.get("socialId"));
        map.put("msg", "no social app");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCallBack(1, map);
            }
        });
    }
}
