package com.beltario.user.invitation.adapter;

/**
 * 可选的房产: 房间编号和显示的名称 (小区名加房间名)
 */
public class PropertyBean {

	private final String roomCode;
	private final String name;

	public PropertyBean(String roomCode, String name) {
		this.roomCode = roomCode;
		this.name = name;
	}

	// 列表行显示的文字
	@Override
	public String toString() {
		return name;
	}
}
