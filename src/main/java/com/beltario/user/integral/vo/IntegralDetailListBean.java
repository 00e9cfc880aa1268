/*
 * Holds the cached first page of points detail as one raw string.
 */
package com.beltario.user.integral.vo;

/**
 * 积分明细第一页数据的缓存 (服务器返回的 JSON)
 */
public class IntegralDetailListBean {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
