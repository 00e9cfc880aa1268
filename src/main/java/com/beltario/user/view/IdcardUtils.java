/*
 * Checks ID numbers for format and a valid birth date. For 18-digit numbers it also checks the
 * final check character.
 */
package com.beltario.user.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 身份证号码校验 (GB 11643): 18 位的出生日期和校验码, 15 位的出生日期
 */
public class IdcardUtils {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean validateIdCard18(String idCard) {
		// Characters 7 to 14 hold the birth date as yyyyMMdd. Non-lenient parsing rejects
		// impossible dates such as 19900230.
		if (!idCard.matches("\\d{17}[0-9Xx]") || !isDate(idCard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum mod 11 indexes the check table, so remainder 0 requires 1 and remainder
		// 2 requires X.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}

	public static boolean validateIdCard15(String idCard) {
		// The 15-digit form stores a two-digit year, which is read as 19xx.
		return idCard.matches("\\d{15}") && isDate("19" + idCard.substring(6, 12));
	}

	/** yyyyMMdd 是否为有效日期 */
	private static boolean isDate(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
