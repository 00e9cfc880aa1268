/*
 * Two strings per month group of the transaction list, set and read only through accessors.
 * Neither is checked against the yyyy-MM form here.
 */
package com.beltario.user.wallet.vo;

/**
 * 交易列表的月份分组: 显示的月份和 yyyy-MM
 */
public class TransactTimeVo {

	private String tranMonth;
	private String tranTime;

	public String getTranMonth() {
		return tranMonth;
	}

	public void setTranMonth(String tranMonth) {
		this.tranMonth = tranMonth;
	}

	public String getTranTime() {
		return tranTime;
	}

	public void setTranTime(String tranTime) {
		this.tranTime = tranTime;
	}
}
