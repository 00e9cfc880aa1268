/*
 * Has getters only; it is Serializable, so the whole profile can be put into an Intent extra and
 * read back on the receiving screen.
 */
package com.beltario.user.activity.userlogin.vo;

import java.io.Serializable;

/**
 * 第三方登录得到的用户信息: 平台, 平台上的唯一 id, 头像, 昵称, 地址
 */
public class ThirdpartyVo implements Serializable {

	private String thirdType;
	private String uniqueId;
	private String heardURL;
	private String nikeName;
	private String address;

	public String getThirdType() {
		return thirdType;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getHeardURL() {
		return heardURL;
	}

	public String getNikeName() {
		return nikeName;
	}

	public String getAddress() {
		return address;
	}
}
