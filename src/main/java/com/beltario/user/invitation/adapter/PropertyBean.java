/*
 * Wraps a property's display name; toString returns it, which is what ArrayAdapter rows show.
 */
package com.beltario.user.invitation.adapter;

/**
 * 可选的房产: 显示的名称 (小区名加房间名); 列表不用房间编号
 */
public class PropertyBean {

	private final String name;

	public PropertyBean(String roomCode, String name) {
		this.name = name;
	}

	// 列表行显示的文字
	@Override
	public String toString() {
		return name;
	}
}
