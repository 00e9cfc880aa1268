/*
 * Plain holder for one searched shop, with every value kept as a string. ShopListAdapter shows the
 * logo, name, main types, time and address, and the id and focus count also have getters.
 * shopIsFocus can only be set.
 */
package com.beltario.user.activity.userlogin.vo;

/**
 * 搜索到的商家
 */
public class SearchShopVo {

	private String shopId;
	private String shopName;
	private String shopLogo;
	private String shopAddr;
	private String shopMainTypes;
	private String shopTime;
	private String shopFocusNum;
	private String shopIsFocus;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopLogo() {
		return shopLogo;
	}

	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}

	public String getShopAddr() {
		return shopAddr;
	}

	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}

	public String getShopMainTypes() {
		return shopMainTypes;
	}

	public void setShopMainTypes(String shopMainTypes) {
		this.shopMainTypes = shopMainTypes;
	}

	public String getShopTime() {
		return shopTime;
	}

	public void setShopTime(String shopTime) {
		this.shopTime = shopTime;
	}

	public String getShopFocusNum() {
		return shopFocusNum;
	}

	public void setShopFocusNum(String shopFocusNum) {
		this.shopFocusNum = shopFocusNum;
	}

	public void setShopIsFocus(String shopIsFocus) {
		this.shopIsFocus = shopIsFocus;
	}
}
