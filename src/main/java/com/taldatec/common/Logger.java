/*
 * Writes debug and info messages to the Android log under one fixed tag.
 */
package com.taldatec.common;

import android.util.Log;

/**
 * SDK日志输出
 */
public class Logger {

	private static final String TAG = "LKSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
