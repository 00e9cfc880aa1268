/*
 * Holds parallel name and id lists as one shared instance; index i of one list pairs with index i
 * of the other.
 */
package com.beltario.user.shop.data;

import java.util.List;

/**
 * 周边商家的分类 (名称和 id 一一对应), 各页面共用一份
 */
public class ClassifyBean {

	private static final ClassifyBean instance = new ClassifyBean();

	private List<String> list_name;
	private List<String> list_id;

	/**
	 * Protected rather than private so that SaleClassifyBean can create its own separate instance.
	 */
	protected ClassifyBean() {
	}

	public static ClassifyBean getInstance() {
		return instance;
	}

	public List<String> getList_name() {
		return list_name;
	}

	public void setList_name(List<String> list_name) {
		this.list_name = list_name;
	}

	public List<String> getList_id() {
		return list_id;
	}

	public void setList_id(List<String> list_id) {
		this.list_id = list_id;
	}
}
