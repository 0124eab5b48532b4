/*
 * Receives Application lifecycle events on behalf of other SDKs; each method here only writes a
 * log line.
 */
package com.taltevel.helper;

import android.content.Context;
import android.content.res.Configuration;

import com.taltevel.helper.utils.Logger;

/**
 * 其他SDK需要在Application中处理的事件，由OKApplication转交过来
 */
public class OtherApplication {

    public void attachBaseContext(Context base) {
        // base must be non-null because its package name is read.
        Logger.i("OtherApplication attachBaseContext " + base.getPackageName());
    }

    public void onCreate() {
        Logger.i("OtherApplication onCreate");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation is logged as its int constant.
        Logger.i("OtherApplication onConfigurationChanged " + newConfig.orientation);
    }
}
