/*
 * Runs a blocking HTTP GET: appends the parameters as a URL-encoded query string, reads the whole
 * body into memory, and wraps the status code, status message, body and content type in an Apache
 * HttpResponse. Any IOException is logged and turned into a null return, so callers must check for
 * null.
 */
package com.cyvolio.niux.mobilegame.sdk.util.http;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的HTTP GET
 */
public class HttpUtils {
	/**
	 * Milliseconds, used for both connecting and reading, so a server that never answers fails the
	 * call after about 10 seconds.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * @return 响应(状态和内容),请求失败时返回null
	 */
	public static HttpResponse get(String url, Map<String, String> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// The first pair gets '?' and each later one '&', so a map iterating as a=1, b="x
				// y" gives "?a=1&b=x+y"; an empty map leaves the URL unchanged.
				query.append(query.length() == 0 ? '?' : '&')
						.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			// Codes of 400 and above deliver their body on the error stream, which can be null;
			// the null check in the loop then yields an empty body.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
					conn.getResponseMessage());
			ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
			entity.setContentType(conn.getContentType());
			response.setEntity(entity);
			conn.disconnect();
			return response;
		} catch (IOException e) {
			Log.w("HttpUtils", "GET " + url + " failed: " + e);
			return null;
		}
	}
}
