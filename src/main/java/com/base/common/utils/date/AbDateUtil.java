/*
 * Formats the current time and parses date strings with a new SimpleDateFormat on every call, so
 * no formatter instance is shared between threads; a parse failure becomes null.
 */
package com.base.common.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class AbDateUtil {

	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按格式取当前时间
	 */
	public static String getCurDateStr(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * 按格式解析时间, 解析不了时返回 null
	 */
	public static Date getDateByFormat(String strDate, String format) {
		try {
			return new SimpleDateFormat(format).parse(strDate);
		} catch (Exception e) {
			return null;
		}
	}
}
