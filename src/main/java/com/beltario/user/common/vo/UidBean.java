/*
 * Single shared holder for the mall user id, which is null until setUid is called.
 */
package com.beltario.user.common.vo;

/**
 * 商城的用户 id, 全应用共用一份
 */
public class UidBean {

	private static final UidBean instant = new UidBean();
	private String uid;

	public static UidBean getInstant() {
		return instant;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
