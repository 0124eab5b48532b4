/*
 * Callback pair for okhttp.HttpUtils.post: either the parsed JSON response or a failure message.
 */
package com.taldatec.okhttp;

import org.json.JSONObject;

/**
 * 请求结果，在主线程回调
 */
public interface HttpListener {

	void onSuccess(JSONObject result);

	void onFailure(String reason);
}
