/*
 * Device helpers: a root check that looks for su in three system paths, a device id made by
 * hashing ANDROID_ID with MD5, and the Wi-Fi IPv4 address as dotted text.
 */
package com.taldatec.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.File;

/**
 * 设备相关工具
 */
public class Utils {

	/**
	 * 系统目录中存在su即视为已root
	 */
	public static boolean isRoot() {
		String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设备标识：ANDROID_ID的MD5
	 */
	public static String id(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID is hashed as an empty string, so every such device gets the same id.
		return MD5.getMD5(androidId == null ? "" : androidId);
	}

	@SuppressWarnings("deprecation")
	public static String getPhoneIp(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		// The int holds the address low byte first; for example 0x0100A8C0 gives 192.168.0.1. With
		// no Wi-Fi service the result is 0.0.0.0.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
