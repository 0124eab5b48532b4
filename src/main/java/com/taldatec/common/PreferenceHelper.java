/*
 * Reads and writes strings in one private SharedPreferences file used by the whole SDK. The
 * two-argument read returns null for a missing key.
 */
package com.taldatec.common;

import android.content.Context;

/**
 * SDK的SharedPreferences读写
 */
public class PreferenceHelper {

	private static final String NAME = "lksdk_preference";

	public static String getPreference(Context context, String key) {
		return getPreference(context, key, null);
	}

	public static String getPreference(Context context, String key, String defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setPreference(Context context, String key, String value) {
		// commit writes to disk before returning, so it blocks the calling thread.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
