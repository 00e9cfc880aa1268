/*
 * Sends a blocking HTTP POST for the payment flow and returns the raw reply bytes, or null on any
 * failure. It must run off the main thread.
 */
package com.beltario.user.common.utils.pay.weixin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信支付用的 HTTP 请求
 */
public class Util {

	/**
	 * POST entity, 返回应答内容; 失败时返回 null
	 */
	public static byte[] httpPost(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting waits up to 10 s and each read up to 30 s before the exception path
			// returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(entity.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
