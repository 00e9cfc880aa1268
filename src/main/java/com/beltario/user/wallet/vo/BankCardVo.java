/*
 * Carries one bank card's identifiers, bank, holder name, number, branch and address as strings,
 * serializable with a fixed serialVersionUID. Some fields have only a setter and others only a
 * getter.
 */
package com.beltario.user.wallet.vo;

import java.io.Serializable;

/**
 * 银行卡
 */
public class BankCardVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bankCardId;
	private String bankName;
	private String bankCardName;
	private String bankCardNo;
	/**
	 * Selection state is kept as a String, not a boolean, and this class only sets it.
	 */
	private String isSelected;
	private String bankAddress;
	private String bankBranch;

	public String getBankCardId() {
		return bankCardId;
	}

	public void setBankCardId(String bankCardId) {
		this.bankCardId = bankCardId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankCardName(String bankCardName) {
		this.bankCardName = bankCardName;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

	public String getBankAddress() {
		return bankAddress;
	}

	public String getBankBranch() {
		return bankBranch;
	}
}
