/*
 * Regex-based string checks; each pattern must match the whole string.
 */
package com.beltario.user.util;

/**
 * 字符串工具
 */
public class AbStrUtil {

	public static boolean isEmpty(String str) {
		// Whitespace-only strings such as "  " count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否为数字 (可带小数)
	 */
	public static boolean isDecimal(String str) {
		// The fraction part is optional, so "-3" and "2.50" pass, while "2." and ".5" fail.
		return str != null && str.matches("^-?[0-9]+(\\.[0-9]+)?$");
	}

	/**
	 * 是否只有数字
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("^[0-9]+$");
	}

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobileNo(String str) {
		// Exactly eleven digits beginning with 1. Spaces, dashes and country prefixes all fail.
		return str != null && str.matches("^1[0-9]{10}$");
	}

	/**
	 * 是否只有汉字, 字母和数字 (没有表情和特殊字符)
	 */
	public static boolean isNumberLetter(String str) {
		return str != null && str.matches("^[\\u4e00-\\u9fa5A-Za-z0-9]+$");
	}

	/**
	 * 是否为数字和字母的组合 (两者都有, 且只有两者)
	 */
	public static boolean isNumberLetterCombinations(String str) {
		// The two lookaheads reject all-digit and all-letter strings, so "abc123" passes while
		// "123" and "abc" fail.
		return str.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$");
	}
}
