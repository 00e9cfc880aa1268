/*
 * Pairs one tracking entry's text with its time string. Neither is parsed, so ordering by time
 * needs parsing first.
 */
package com.beltario.user.order.Vo;

/**
 * 物流跟踪的一条记录
 */
public class LogisticsDetailVo {

	private String context;
	private String time;

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
