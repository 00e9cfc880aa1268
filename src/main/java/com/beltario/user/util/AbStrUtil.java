package com.beltario.user.util;

/**
 * 字符串工具
 */
public class AbStrUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否为数字和字母的组合 (两者都有, 且只有两者)
	 */
	public static boolean isNumberLetterCombinations(String str) {
		return str.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$");
	}
}
