package com.beltario.user.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步 HTTP 请求, 在子线程中调用. 失败时返回 ""
 */
public class HttpUtil {

	private URI uri;
	private int timeout = 30000;

	public HttpUtil(String url) throws URISyntaxException {
		this.uri = new URI(url);
	}

	/**
	 * timeout: 读取应答的超时 (毫秒)
	 */
	public HttpUtil(String url, int timeout) throws URISyntaxException {
		this(url);
		this.timeout = timeout;
	}

	/**
	 * 以 JSON 提交
	 */
	public String executeJsonPost(String json) {
		return post("application/json; charset=UTF-8", json == null ? "" : json);
	}

	/**
	 * 以表单提交
	 */
	public String executePost(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return post("application/x-www-form-urlencoded; charset=UTF-8", sb.toString());
	}

	/**
	 * 上传录音文件 (Base64 表单), 返回服务器给的录音地址
	 */
	public String executeShopAudioPost(String name, File file) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		byte[] audio = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(audio);
			params.put("audio", Base64.encodeToString(audio, Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return executePost(params);
	}

	private String post(String contentType, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) uri.toURL().openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
