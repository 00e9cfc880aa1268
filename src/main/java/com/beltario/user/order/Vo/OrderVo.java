/*
 * Represents one order row in a list, holding its product lines and summary strings. It implements
 * Serializable so it can be passed whole between screens. That works only while ProductVo is
 * serializable too. Every field is set and read unchanged, with no parsing or checks, and unset
 * fields stay null.
 */
package com.beltario.user.order.Vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的订单列表中的一个订单
 */
public class OrderVo implements Serializable {

	/**
	 * Null until setProductVo is called. getProductVo returns this same list, so callers share it
	 * with the order.
	 */
	private ArrayList<ProductVo> productVo;
	private String goodsNum;
	/**
	 * status, state and statusName are three separate strings. None is derived from another here,
	 * so code that changes one must keep the others consistent itself.
	 */
	private String status;
	private String productPrice;
	private String state;
	private String userId;
	/**
	 * actualPay, productPrice and logisticsPrice are amounts in text form; parse them before any
	 * arithmetic or comparison.
	 */
	private String actualPay;
	private String orderLogistics;
	private String orderId;
	private String logisticsPrice;
	private String shopName;
	private String logisticsLowercase;
	private String statusName;
	private String buyerComment;
	private String invoiceNo;
	/**
	 * The name is used exactly as spelled, and its getter and setter follow that spelling.
	 */
	private String orderLogidticsCode;
	private String logisticsName;
	/**
	 * logisticsLogo is a plain string; this class does nothing to load or check it.
	 */
	private String logisticsLogo;
	private String orderType;
	private String paymentType;

	public ArrayList<ProductVo> getProductVo() {
		return productVo;
	}

	public void setProductVo(ArrayList<ProductVo> productVo) {
		this.productVo = productVo;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getActualPay() {
		return actualPay;
	}

	public void setActualPay(String actualPay) {
		this.actualPay = actualPay;
	}

	public void setOrderLogistics(String orderLogistics) {
		this.orderLogistics = orderLogistics;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setLogisticsPrice(String logisticsPrice) {
		this.logisticsPrice = logisticsPrice;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getLogisticsLowercase() {
		return logisticsLowercase;
	}

	public void setLogisticsLowercase(String logisticsLowercase) {
		this.logisticsLowercase = logisticsLowercase;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getBuyerComment() {
		return buyerComment;
	}

	public void setBuyerComment(String buyerComment) {
		this.buyerComment = buyerComment;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public String getOrderLogidticsCode() {
		return orderLogidticsCode;
	}

	public void setOrderLogidticsCode(String orderLogidticsCode) {
		this.orderLogidticsCode = orderLogidticsCode;
	}

	public String getLogisticsName() {
		return logisticsName;
	}

	public void setLogisticsName(String logisticsName) {
		this.logisticsName = logisticsName;
	}

	public String getLogisticsLogo() {
		return logisticsLogo;
	}

	public void setLogisticsLogo(String logisticsLogo) {
		this.logisticsLogo = logisticsLogo;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
}
