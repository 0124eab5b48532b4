/*
 * STAND-IN for com.sy.framework.SYSDK of the platform's sign-in and billing SDK (not available
 * here). init answers code 1 (init done) through the listener set on SYSDKPlatform; release logs.
 */
package com.sy.framework;

import android.app.Activity;
import android.util.Log;

import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Map;

public class SYSDK {

    private static final String TAG = "SYSDK";
    private static final SYSDK INSTANCE = new SYSDK();

    private boolean debug;

    public static SYSDK getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Activity activity, Map<String, String> gameInfo) {
        Log.i(TAG, "init " + activity.getLocalClassName() + " " + gameInfo + " debug=" + debug);
        SYSDKPlatform.getInstance().answer(1, new HashMap<String, String>());
    }

    public void release() {
        Log.i(TAG, "release");
    }
}
