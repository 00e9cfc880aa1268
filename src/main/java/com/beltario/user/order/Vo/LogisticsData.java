/*
 * Read-only once filled: there are no setters, so values arrive only when a parser fills the
 * fields reflectively.
 */
package com.beltario.user.order.Vo;

/**
 * 一家物流公司 (由 Gson 从物流公司列表解析)
 */
public class LogisticsData {

	private String id;
	private String company;
	private String pinyin;

	public String getId() {
		return id;
	}

	public String getCompany() {
		return company;
	}

	public String getPinyin() {
		return pinyin;
	}
}
