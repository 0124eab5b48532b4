/*
 * Returns the host app's display label and package name for the given context.
 */
package com.taldatec.pay.utils;

import android.content.Context;

/**
 * 宿主应用的信息
 */
public class AppUtil {

	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
