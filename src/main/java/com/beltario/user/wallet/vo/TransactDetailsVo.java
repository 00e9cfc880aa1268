/*
 * Carries one wallet transaction with every value, amounts and times included, as a String, so any
 * parsing or formatting happens in the code that reads it. It is serializable with a fixed
 * serialVersionUID.
 */
package com.beltario.user.wallet.vo;

import java.io.Serializable;

/**
 * 一笔交易 (钱包流水)
 */
public class TransactDetailsVo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * dateKey and tranPic can be set but have no getter in this class.
	 */
	private String dateKey;
	private String tranId;
	private String flowwID;
	/**
	 * Kept as text, so comparing or summing amounts needs a parse by the caller.
	 */
	private String tranAmount;
	private String tranPic;
	private String tranStatus;
	private String tranTime;
	private String tranTitle;
	private String tranType;

	public void setDateKey(String dateKey) {
		this.dateKey = dateKey;
	}

	public String getTranId() {
		return tranId;
	}

	public void setTranId(String tranId) {
		this.tranId = tranId;
	}

	public String getFlowwID() {
		return flowwID;
	}

	public void setFlowwID(String flowwID) {
		this.flowwID = flowwID;
	}

	public String getTranAmount() {
		return tranAmount;
	}

	public void setTranAmount(String tranAmount) {
		this.tranAmount = tranAmount;
	}

	public void setTranPic(String tranPic) {
		this.tranPic = tranPic;
	}

	public String getTranStatus() {
		return tranStatus;
	}

	public void setTranStatus(String tranStatus) {
		this.tranStatus = tranStatus;
	}

	public String getTranTime() {
		return tranTime;
	}

	public void setTranTime(String tranTime) {
		this.tranTime = tranTime;
	}

	public String getTranTitle() {
		return tranTitle;
	}

	public void setTranTitle(String tranTitle) {
		this.tranTitle = tranTitle;
	}

	public String getTranType() {
		return tranType;
	}

	public void setTranType(String tranType) {
		this.tranType = tranType;
	}
}
