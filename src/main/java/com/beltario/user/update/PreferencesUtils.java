/*
 * Stores long values, such as download task ids, in the private "update" preferences file. Every
 * call reopens the file through getPreferences.
 */
package com.beltario.user.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载任务等本地保存的数字
 */
public class PreferencesUtils {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("update", Context.MODE_PRIVATE);
	}

	/** 未保存时为 -1 */
	public static long getLong(Context context, String key) {
		return getPreferences(context).getLong(key, -1);
	}

	public static void putLong(Context context, String key, long value) {
		// commit writes synchronously, so a value read right after this call is already stored.
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static void removeSharedPreferenceByKey(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
