/*
 * Wraps one raw JSON string so a whole response can be stored and restored.
 */
package com.beltario.user.newmessage.vo;

/**
 * 消息中心缓存: 上次请求到的第一页消息 (整个应答的 JSON 字符串)
 */
public class MessageCenterBean {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
