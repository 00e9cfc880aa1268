/*
 * Wraps one history entry; content is fixed at construction and has no setter.
 */
package com.beltario.user.order.Vo;

/**
 * 订单搜索的一条提示 (搜索历史)
 */
public class SearchAutoData {

	private String content;

	public SearchAutoData(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
