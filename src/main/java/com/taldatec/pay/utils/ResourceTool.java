/*
 * Looks up resource ids by type and name in the host package; getIdentifier returns 0 when the
 * resource is absent, and getStringValue then throws.
 */
package com.taldatec.pay.utils;

import android.content.Context;

/**
 * 按名字取资源，SDK的资源放在宿主应用中
 */
public class ResourceTool {

	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getStringValue(Context context, String name) {
		return context.getString(getResId(context, "string", name));
	}
}
