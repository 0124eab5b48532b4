/*
 * STAND-IN for com.s.plugin.platform.SPlatformApplication of the platform SDK (not available here):
 * the Application base the game's application extends. It only logs its start.
 */
package com.s.plugin.platform;

import android.app.Application;
import android.util.Log;

public class SPlatformApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SYSDK", "SPlatformApplication onCreate " + getPackageName());
    }
}
