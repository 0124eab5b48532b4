/*
 * Runs a form POST on the shared thread pool and parses the body as a JSON object. It then hands
 * the result or the failure to the listener on the main thread through a Handler.
 */
package com.taldatec.okhttp;

import android.content.Context;
import android.os.Handler;

import com.taldatec.common.Logger;
import com.taldatec.common.ThreadPoolManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * 表单POST：在后台线程交给 com.taldatec.common.HttpUtils 发送，应答解析为JSON后在主线程回调
 */
public class HttpUtils {

	public static void post(Context context, final String url, final Map<String, String> params, final HttpListener listener) {
		// The Handler is bound to the main looper, so callbacks reach the main thread whichever
		// thread calls post.
		final Handler handler = new Handler(context.getMainLooper());
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String body = new com.taldatec.common.HttpUtils<String>().doHttpsPost(url, params);
					Logger.d("post " + url + " -> " + body);
					// A body that is not a JSON object throws here and goes to onFailure, as do
					// HTTP errors.
					final JSONObject result = new JSONObject(body);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					Logger.d("post " + url + " failed: " + e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// String.valueOf turns a null message into "null".
							listener.onFailure(String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}
}
