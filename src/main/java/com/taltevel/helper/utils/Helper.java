/*
 * Loads the splash image drawable/ok_splash from the host app into a SplashView. It picks the
 * screen orientation from the image's shape.
 */
package com.taltevel.helper.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

public class Helper {

    /** 没有闪屏图片 */
    public static final int NO_SPLASH = -1000;

    /**
     * 把闪屏图片 drawable/ok_splash 放入splashView，按图片的宽高返回横屏或竖屏；没有该图片时返回-1000
     */
    public static int loadSplasView(Activity activity, SplashView splashView) {
        int id = activity.getResources().getIdentifier("ok_splash", "drawable", activity.getPackageName());
        // An id of 0 means the host app has no drawable with this name.
        if (id == 0) {
            Logger.i("no splash");
            return NO_SPLASH;
        }
        Drawable splash = activity.getResources().getDrawable(id, activity.getTheme());
        splashView.setImageDrawable(splash);
        // Only a strictly wider image gives landscape; 1920x1080 is landscape, while a square
        // image gives portrait.
        return splash.getIntrinsicWidth() > splash.getIntrinsicHeight()
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
