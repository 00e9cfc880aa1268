/*
 * Stand-in for the xUtils 2 HTTP client (not served by any registry), for the app's download: the
 * file is fetched over HttpURLConnection on a thread of its own and written to target, and the
 * callback hears of it on the main thread. With autoResume a file already at target is continued
 * where the server allows it (Range); autoRename (taking the server's file name) is not done, the
 * file keeps the name the caller gave.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, so the download can't be stopped; xUtils hands back an HttpHandler for
	 * that.
	 */
	public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		new Thread() {
			@Override
			public void run() {
				try {
					fetch(url, new File(target), autoResume, callback);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// This ResponseInfo carries no result, unlike xUtils, whose result is
							// the downloaded File.
							callback.onSuccess(new ResponseInfo<File>());
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private void fetch(String url, File file, boolean autoResume, final RequestCallBack<File> callback) throws IOException {
		file.getParentFile().mkdirs();
		long done = autoResume && file.exists() ? file.length() : 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (done > 0) {
			connection.setRequestProperty("Range", "bytes=" + done + "-");
		}
		int status = connection.getResponseCode();
		if (status >= 300) {
			throw new IOException("HTTP " + status + " " + url);
		}
		if (status != HttpURLConnection.HTTP_PARTIAL) {
			done = 0;
		}
		long length = connection.getContentLengthLong();
		final long total = length < 0 ? -1 : done + length;
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
			byte[] buffer = new byte[64 * 1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				final long current = done;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoading(total, current, false);
					}
				});
			}
		}
	}
}
