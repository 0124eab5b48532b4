/*
 * Log wrapper that uses a fixed tag for info, debug and error. One debug overload takes the
 * caller's tag instead.
 */
package com.taltevel.helper.utils;

import android.util.Log;

/**
 * SDK日志输出
 */
public class Logger {

    private static final String TAG = "TALTEVEL";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
