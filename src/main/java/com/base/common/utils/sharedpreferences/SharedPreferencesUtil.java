/*
 * Reads and writes string and boolean settings in the private "vicinity" preferences file; the
 * key-only methods use the application context from VicinityApplication, while getString and
 * saveString take the caller's context.
 */
package com.base.common.utils.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltario.user.application.VicinityApplication;

/**
 * 本地保存的设置和缓存 (与 Tools 同一个 SharedPreferences)
 */
public class SharedPreferencesUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("vicinity", Context.MODE_PRIVATE);
	}

	/**
	 * 未保存的值返回 ""
	 */
	public static String getValue(String key) {
		return getString(VicinityApplication.getContext(), key, "");
	}

	public static void putValue(String key, String value) {
		saveString(VicinityApplication.getContext(), key, value);
	}

	public static boolean getBooleanValue(String key) {
		// A key that was never stored reads as false.
		return getPreferences(VicinityApplication.getContext()).getBoolean(key, false);
	}

	public static void putValue(String key, boolean value) {
		// commit() writes synchronously and blocks the calling thread until the value is on disk.
		getPreferences(VicinityApplication.getContext()).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
}
