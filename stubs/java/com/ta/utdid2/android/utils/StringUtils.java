/*
 * Stand-in for the utdid library's string helper (not served by any registry).
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

	/** null or "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
