/*
 * Reads and writes user data in the single private "vicinity" preferences file. The file is
 * reached through the application's static context, so callers need no Context. All writes use
 * commit, which returns only once the value is stored. The class also checks whether the active
 * connection is WiFi, and it downloads a URL into a file.
 */
package com.beltario.user.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltario.user.application.VicinityApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地保存的用户数据 (SharedPreferences)
 */
public class Tools {

	/**
	 * 旧的调用方式: 各设置都在同一个文件中, 参数不用
	 */
	public Tools(Context context, String name) {
	}

	private static SharedPreferences getPreferences() {
		return VicinityApplication.getContext().getSharedPreferences("vicinity", Context.MODE_PRIVATE);
	}

	/**
	 * 未保存的值返回 null
	 */
	public static String getValue(String key) {
		return getPreferences().getString(key, null);
	}

	public static void putValue(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static List<String> getvelue_list(String key) {
		// Copies the stored set into a new list, so the order is arbitrary and duplicates cannot
		// occur. A missing key gives an empty list, not null.
		return new ArrayList<String>(getPreferences().getStringSet(key, new HashSet<String>()));
	}

	public static void putvalue(String key, Set<String> value) {
		getPreferences().edit().putStringSet(key, value).commit();
	}

	public static void removeValue(String key) {
		getPreferences().edit().remove(key).commit();
	}

	/**
	 * 当前连接的是否是 WiFi
	 */
	public static boolean isWifi() {
		ConnectivityManager manager = (ConnectivityManager) VicinityApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A connected mobile network and no network at all both give false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 下载 url 存为 savePath 下的 fileName (目录不存在时新建); 失败时不留文件
	 */
	public static void saveUrlAs(String url, String savePath, String fileName) {
		File file = new File(savePath, fileName);
		// Creates any missing parent directories; when they already exist this does nothing.
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			// REPLACE_EXISTING overwrites an earlier file with the same name.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes a partly written file, so a failed download leaves no truncated copy behind.
			file.delete();
		}
	}
}
