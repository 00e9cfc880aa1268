/*
 * Writes debug, info and error messages to the Android log, always under the one fixed tag in TAG.
 */
package com.base.common.utils.log;

import android.util.Log;

/**
 * 日志
 */
public class LogSystemUtil {

	private static final String TAG = "beltario";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
