/*
 * Builds the order token by joining game id, request time and the app's package name with "|", as
 * UTF-8 bytes.
 */
package com.lk.sdk;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * 支付请求的令牌
 */
public class Utils {

	/**
	 * 订单令牌：游戏id、请求时间（毫秒）与本应用包名，以“|”分隔；调用者以Base64编码后作为 key 参数
	 */
	public static byte[] orderToken(Context context, String gameId, String time) {
		return (gameId + "|" + time + "|" + context.getPackageName()).getBytes(StandardCharsets.UTF_8);
	}
}
