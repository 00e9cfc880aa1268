/*
 * Groups one cart's name and id with the list of MyShopCartGoodsData items in it. The setter
 * stores the list reference it is given and the getter returns that same reference, so changes
 * made through either are shared.
 */
package com.beltario.user.shop.data;

import java.util.List;

public class ShopCartNameData {
	public static ShopCartNameData getContact_bean() {
		return contact_bean;
	}

	public static void setContact_bean(ShopCartNameData contact_bean) {
		ShopCartNameData.contact_bean = contact_bean;
	}

	/**
	 * Public as well as wrapped by the static accessors, so it can be read or replaced directly.
	 */
	public static ShopCartNameData contact_bean;
	public String cartName;
	List<MyShopCartGoodsData> cartGoodsData;
	public String carId;

	public String getCartName() {
		return cartName;
	}

	public void setCartName(String cartName) {
		this.cartName = cartName;
	}

	public List<MyShopCartGoodsData> getCartGoodsData() {
		return cartGoodsData;
	}

	public void setCartGoodsData(List<MyShopCartGoodsData> cartGoodsData) {
		this.cartGoodsData = cartGoodsData;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

}
