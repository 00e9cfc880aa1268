/*
 * Holds an area's id and display name, readable only through getters.
 */
package com.beltario.user.wallet.vo;

/**
 * 开户地区 (省, 市, 区)
 */
public class AreaVo {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
