/*
 * Builds Gson instances that serialize nulls and complex map keys, pretty-print, and parse and
 * format dates with a given pattern, defaulting to "yyyy-MM-dd HH:mm:ss".
 */
package com.beltario.user.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GsonUtil {
	public static Gson getGson() {
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		return getGson(dateFormat);
	}

	public static Gson getGson(String dateFormat) {
		Gson gson = new GsonBuilder()
		// 序列化null
		.enableComplexMapKeySerialization().serializeNulls()
		// 设置日期时间格式，另有2个重载方法
		// 在序列化和反序化时均生效"yyyy-MM-dd HH:mm:ss"
		.setDateFormat(dateFormat)
		// 漂亮的json格式
		.setPrettyPrinting().setVersion(1.0).create();

		return gson;
	}

	/**
	 * Returns only the raw Type of the given class; generic arguments are not captured.
	 */
	public static <T> Type getType(Class<?> T) {
		Type type = TypeToken.get(T).getType();
		return type;
	}
}
