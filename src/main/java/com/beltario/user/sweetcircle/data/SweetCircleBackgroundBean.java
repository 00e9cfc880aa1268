/*
 * Holds one cached row whose data field is the server's JSON text, stored unparsed.
 */
package com.beltario.user.sweetcircle.data;

/**
 * 甜甜圈个人背景缓存 (本地数据库一行): data 为服务器返回的 JSON 文本
 */
public class SweetCircleBackgroundBean {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
