/*
 * Shows a short toast for a string resource looked up by name in the host app's package. Also
 * reads a manifest meta-data value through GlobalUtils.getMetaDataByKey.
 */
package com.taldatec.common;

import android.content.Context;
import android.widget.Toast;

import com.taltevel.helper.GlobalUtils;

/**
 * 提示与配置读取
 */
public class HintHelper {

	/**
	 * 以资源名显示字符串提示
	 */
	public static void showToast(Context context, String name) {
		// getIdentifier returns 0 when no string has this name, and getString(0) then throws.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
	}

	public static String getMeteDataByKey(Context context, String key) {
		return GlobalUtils.getMetaDataByKey(context, key);
	}
}
