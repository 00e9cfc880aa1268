/*
 * Gson fills result and data by field name; the class has no setters.
 */
package com.beltario.user.common.vo;

/**
 * 接口返回的通用结构, 由 Gson 解析: data 按 JSON 解析为 Map, List 或基本值
 */
public class BaseDto {

	private String result;
	private Object data;

	public String getResult() {
		return result;
	}

	public Object getData() {
		return data;
	}
}
