/*
 * Holds a single string field with a plain getter and setter.
 */
package com.beltario.user.activity.vo;

/**
 * 本地缓存的启动页广告 (advResponse.php 的整个返回)
 */
public class SplashBean {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
