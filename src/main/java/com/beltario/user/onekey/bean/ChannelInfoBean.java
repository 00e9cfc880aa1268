/*
 * Holds what one grid cell needs: a display name, a drawable resource id and a click callback.
 * GridViewGallery calls that callback with the tapped view.
 */
package com.beltario.user.onekey.bean;

import android.view.View;

/**
 * 一键开门宫格中的一格: 名字, 图标和点击监听
 */
public class ChannelInfoBean {

	/**
	 * 点击一格
	 */
	public interface onGridViewItemClickListener {
		void ongvItemClickListener(View v);
	}

	private String name;
	private int iconID;
	/**
	 * Stays null until setOnClickListener is called. GridViewGallery invokes it on every tap, so
	 * set it before the cell can be clicked.
	 */
	private onGridViewItemClickListener onClickListener;

	/**
	 * @param no 机器编号 (围墙机为 1), 宫格中不显示
	 */
	public ChannelInfoBean(String name, int iconID, Object no) {
		this.name = name;
		this.iconID = iconID;
	}

	public String getName() {
		return name;
	}

	public int getIconID() {
		return iconID;
	}

	public onGridViewItemClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(onGridViewItemClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
