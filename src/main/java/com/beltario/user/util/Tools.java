package com.beltario.user.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltario.user.application.VicinityApplication;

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
	 * 未保存的值返回 ""
	 */
	public static String getValue(String key) {
		return getPreferences().getString(key, "");
	}

	public static void putValue(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static List<String> getvelue_list(String key) {
		return new ArrayList<String>(getPreferences().getStringSet(key, new HashSet<String>()));
	}

	public static void putvalue(String key, Set<String> value) {
		getPreferences().edit().putStringSet(key, value).commit();
	}
}
