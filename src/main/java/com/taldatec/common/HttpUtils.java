/*
 * Sends a form-encoded POST and returns the response body as UTF-8 text, throwing for any status
 * other than 200. The connection in progress is kept in a volatile field so abortPost, called from
 * another thread, can disconnect it. doHttpsPost clears that field when it finishes.
 */
package com.taldatec.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单POST请求，SDK所有的网络请求都经过这里
 */
public class HttpUtils<T> {

	/**
	 * Non-null only while doHttpsPost runs. It is volatile so abortPost on another thread sees the
	 * current connection.
	 */
	private volatile HttpURLConnection mConnection;

	/**
	 * 以表单方式POST参数，返回服务器应答的内容
	 */
	public String doHttpsPost(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as empty; for example {a=null, b="x y"} becomes "a=&b=x+y".
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		mConnection = conn;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream. getErrorStream can
			// return null, and the loop below then reads nothing.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while (in != null && (len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			// Every status except 200 throws here with the code and URL, including other 2xx and
			// all 3xx. The body already read is discarded.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code + " " + url);
			}
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
			mConnection = null;
		}
	}

	/**
	 * 停止正在进行的请求
	 */
	public void abortPost() {
		HttpURLConnection conn = mConnection;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
