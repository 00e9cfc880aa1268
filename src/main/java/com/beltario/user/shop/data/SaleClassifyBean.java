/*
 * Gives sale categories their own static instance, apart from ClassifyBean's, and reuses the
 * parent's two lists.
 */
package com.beltario.user.shop.data;

/**
 * 特卖的分类, 各页面共用一份
 */
public class SaleClassifyBean extends ClassifyBean {

	private static final SaleClassifyBean instance = new SaleClassifyBean();

	public static SaleClassifyBean getInstance() {
		return instance;
	}
}
