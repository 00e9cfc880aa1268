/*
 * Holds a cached bill reply as a raw JSON string that callers set and read.
 */
package com.beltario.user.bill.vo;

/**
 * 物业账单缓存: 上次请求到的账单 (整个应答的 JSON 字符串)
 */
public class BillMainBean {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
