/*
 * Application base that fills the GlobalUtils config before the platform's onCreate and passes the
 * attach, create and configuration events on to an OtherApplication instance.
 */
package com.taltevel.helper;

import android.content.Context;
import android.content.res.Configuration;

import com.taltevel.helper.utils.Logger;
import com.s.plugin.platform.SPlatformApplication;

/**
 * 使用该类或让自定义Application继承该类
 */
public class OKApplication extends SPlatformApplication {
    private OtherApplication otherApp;

    @Override
    public void onCreate() {
        // init runs first, so the static config is filled before super.onCreate and otherApp
        // start.
        GlobalUtils.init(this);
        super.onCreate();
        // otherApp is non-null here because the framework calls attachBaseContext before onCreate.
        otherApp.onCreate();
        mContext = this;
        Logger.i("OKApplication onCreate !");
    }

    private static Context mContext;

    /**
     * Returns null until onCreate has reached the assignment of mContext.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        otherApp.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        otherApp = new OtherApplication();
        otherApp.attachBaseContext(base);
    }
}
