/*
 * Blocking HTTP client for one URI. GET, JSON POST and form POST all go through send, which opens
 * an HttpURLConnection, writes the body for POSTs, records the status line and reads the whole
 * response as UTF-8 text. The audio and error-log uploads first Base64-encode a file, then post it
 * as one form field. Any exception is printed and becomes an empty string. getResponseState shows
 * whether a response arrived; each send resets it.
 */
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

import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicStatusLine;

/**
 * 同步 HTTP 请求, 在子线程中调用. 失败时返回 ""
 */
public class HttpUtil {

	private URI uri;
	/**
	 * Read timeout in milliseconds; the connect timeout is fixed at 10000 in send.
	 */
	private int timeout = 30000;
	// 最近一次应答的状态行, 未得到应答时为 null
	private StatusLine responseState;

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
		return send("application/json; charset=UTF-8", json == null ? "" : json);
	}

	/**
	 * 以表单提交
	 */
	public String executePost(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes only between pairs, so {a=1, b=2} becomes a=1&b=2, in the
				// map's iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are percent-encoded as UTF-8, so a space becomes + and & becomes
				// %26.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return send("application/x-www-form-urlencoded; charset=UTF-8", sb.toString());
	}

	/**
	 * 上传录音文件 (Base64 表单), 返回服务器给的录音地址
	 */
	public String executeShopAudioPost(String name, File file) {
		String audio = encodeFile(file);
		// An unreadable file sends no request and returns "", the same result as a failed request.
		if (audio == null) {
			return "";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("audio", audio);
		return executePost(params);
	}

	/**
	 * 上传出错日志: 手机信息和日志文件 (Base64) 以表单提交
	 */
	public void uploadErrorLog(Map<String, String> params, File file) {
		String log = encodeFile(file);
		if (log != null) {
			// Copies the caller's map, so adding the log field leaves that map unchanged.
			Map<String, String> form = new HashMap<String, String>(params);
			form.put("log", log);
			executePost(form);
		}
	}

	/**
	 * 文件内容的 Base64 (上传用), 读取失败时为 null
	 */
	public static String encodeFile(File file) {
		// The buffer is sized from file.length(); readFully throws if the stream ends before the
		// buffer is full.
		byte[] bytes = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// NO_WRAP keeps the Base64 text on one line, with no newlines inside the form value.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public String executeGet() {
		return send(null, null);
	}

	public StatusLine getResponseState() {
		return responseState;
	}

	/**
	 * contentType 为 null 时以 GET 请求
	 */
	private String send(String contentType, String body) {
		HttpURLConnection conn = null;
		// Reset first, so a failure before any response leaves null rather than the previous
		// request's status.
		responseState = null;
		try {
			conn = (HttpURLConnection) uri.toURL().openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(timeout);
			if (contentType != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Recorded before the body is read, so the status stays available even when
			// getInputStream throws for an error status and "" is returned.
			responseState = new BasicStatusLine(HttpVersion.HTTP_1_1, conn.getResponseCode(), conn.getResponseMessage());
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
				// Runs on success and on failure, releasing the connection either way.
				conn.disconnect();
			}
		}
	}
}
