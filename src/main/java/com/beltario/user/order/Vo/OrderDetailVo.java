/*
 * Holds the full detail of one order as mostly String fields, plus a list of ProductVo lines and a
 * string-to-string map. It implements Serializable so a whole instance can travel through Java
 * serialization, for example in an Intent extra. That only succeeds if ProductVo and the concrete
 * Map placed here are serializable as well. Getters return the stored references themselves, and
 * nothing is computed, validated or defaulted, so unset fields read as null.
 */
package com.beltario.user.order.Vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailVo implements Serializable {

	/**
	 * consignee, consigneeMobile and consigneeAddress together form the delivery contact. tel is a
	 * separate field, and no code here relates it to consigneeMobile.
	 */
	private String consignee;
	private String tel;
	private String userId;
	private String identityConfirm;
	private String operateModes;
	private String isPromote;
	private String audioPath;
	private String orderId;
	/**
	 * orderPrice, productPrice, logisticsPrice and actualPay are amounts kept as strings. No
	 * relation such as product plus logistics equals order price is enforced, so display whatever
	 * is stored, and parse before doing arithmetic.
	 */
	private String orderPrice;
	private String consigneeMobile;
	private String logisticsPrice;
	private String payStatus;
	private String logisticsLowercase;
	/**
	 * statusName is kept apart from status. The class never derives the name from the code, so set
	 * both together when changing an order's state.
	 */
	private String statusName;
	private String logisticsName;
	/**
	 * paymentText, paymentName and paymentType are three independent strings about payment; none
	 * of them is computed from another here.
	 */
	private String paymentText;
	private String phpqrcode;
	private String status;
	private String productPrice;
	private String upTime;
	private String actualPay;
	private String buyerMsg;
	private String shopName;
	private String paymentName;
	private String createTime;
	private String consigneeAddress;
	private String sellerId;
	private String deliverTime;
	private String invoiceNo;
	private String paymentType;
	private String goodsNum;
	private String invoiceTitle;
	private String invoiceCon;
	/**
	 * canReturn is a string flag with no getter in this class; its meaning is whatever text was
	 * set.
	 */
	private String canReturn;
	private String orderType;
	/**
	 * Maps string keys to string values exactly as supplied. It may be null if never set, and
	 * getReturnOrderResonlist hands back this same map, so changes made by a caller affect this
	 * object.
	 */
	private Map<String,String> returnOrderResonlist;
	/**
	 * May be null until setProductVo is called. The ArrayList type is kept concrete, which matters
	 * for serialization because ArrayList is itself serializable.
	 */
	private ArrayList<ProductVo> productVo;

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setIdentityConfirm(String identityConfirm) {
		this.identityConfirm = identityConfirm;
	}

	public void setOperateModes(String operateModes) {
		this.operateModes = operateModes;
	}

	public String getIsPromote() {
		return isPromote;
	}

	public void setIsPromote(String isPromote) {
		this.isPromote = isPromote;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getConsigneeMobile() {
		return consigneeMobile;
	}

	public void setConsigneeMobile(String consigneeMobile) {
		this.consigneeMobile = consigneeMobile;
	}

	public String getLogisticsPrice() {
		return logisticsPrice;
	}

	public void setLogisticsPrice(String logisticsPrice) {
		this.logisticsPrice = logisticsPrice;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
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

	public void setLogisticsName(String logisticsName) {
		this.logisticsName = logisticsName;
	}

	public String getPaymentText() {
		return paymentText;
	}

	public void setPaymentText(String paymentText) {
		this.paymentText = paymentText;
	}

	public String getPhpqrcode() {
		return phpqrcode;
	}

	public void setPhpqrcode(String phpqrcode) {
		this.phpqrcode = phpqrcode;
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

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getActualPay() {
		return actualPay;
	}

	public void setActualPay(String actualPay) {
		this.actualPay = actualPay;
	}

	public String getBuyerMsg() {
		return buyerMsg;
	}

	public void setBuyerMsg(String buyerMsg) {
		this.buyerMsg = buyerMsg;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getConsigneeAddress() {
		return consigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getDeliverTime() {
		return deliverTime;
	}

	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getInvoiceCon() {
		return invoiceCon;
	}

	public void setInvoiceCon(String invoiceCon) {
		this.invoiceCon = invoiceCon;
	}

	public void setCanReturn(String canReturn) {
		this.canReturn = canReturn;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public Map<String,String> getReturnOrderResonlist() {
		return returnOrderResonlist;
	}

	public void setReturnOrderResonlist(Map<String,String> returnOrderResonlist) {
		this.returnOrderResonlist = returnOrderResonlist;
	}

	public ArrayList<ProductVo> getProductVo() {
		// Returns the stored list itself rather than a copy, so adding or removing items here
		// changes this order.
		return productVo;
	}

	public void setProductVo(ArrayList<ProductVo> productVo) {
		this.productVo = productVo;
	}
}
