/*
 * Turns a NameValuePair list into an ordered map and posts it through common HttpUtils. The call
 * blocks its thread, so it has to run off the main thread.
 */
package com.taldatec.pay.utils;

import com.taldatec.common.HttpUtils;
import com.taldatec.common.Logger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 支付模块的网络请求，POST 交给 com.taldatec.common.HttpUtils
 */
public class HttpUtil {

	public interface RequestCallback {
		void onSuccess(String result);

		void onFailed();
	}

	/**
	 * 同步POST，在调用者的线程上回调
	 */
	public static void beginRequestWithPost(String url, List<NameValuePair> params, RequestCallback callback) {
		// LinkedHashMap keeps parameter order. A repeated name keeps its first position but takes
		// the last value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (NameValuePair pair : params) {
			map.put(pair.getName(), pair.getValue());
		}
		String result;
		try {
			result = postClient(url, map);
		} catch (Exception e) {
			Logger.d("request failed: " + url + " " + e);
			callback.onFailed();
			return;
		}
		// onSuccess is called outside the try, so an exception it throws reaches the caller
		// instead of triggering onFailed.
		callback.onSuccess(result);
	}

	public static String postClient(String url, Map<String, String> params) throws Exception {
		return new HttpUtils<String>().doHttpsPost(url, params);
	}
}
