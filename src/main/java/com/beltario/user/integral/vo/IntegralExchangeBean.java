/*
 * Holds the cached first page of the points shop as one raw string.
 */
package com.beltario.user.integral.vo;

/**
 * 积分商城第一页数据的缓存 (服务器返回的 JSON)
 */
public class IntegralExchangeBean {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
