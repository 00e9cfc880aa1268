/*
 * Carries one after-sale record as plain strings. The record is filled through setters and read
 * back through getters. Nothing is parsed, checked or derived, so amounts, counts and status codes
 * stay in the exact text form they were given, and any field never set reads as null.
 */
package com.beltario.user.order.Vo;

/**
 * 售后列表中的一条退款/退货 (按订单状态缓存在本地数据库)
 */
public class AfterSaleVo {

	/**
	 * Kept as text; compare status codes with equals on the string rather than parsing, and allow
	 * for null.
	 */
	private String orderStatus;
	private String reLogisticsNo;
	private String refundId;
	private String userId;
	/**
	 * refundPrice, actualPay, price and logisticsPrice are money amounts held as strings. Any sum
	 * or comparison must parse them first and decide what a null or empty value means, since this
	 * class enforces no format.
	 */
	private String refundPrice;
	private String actualPay;
	private String pic;
	private String setmealName;
	private String orderId;
	private String logisticsPrice;
	private String catName;
	private String shopName;
	/**
	 * num is a quantity in string form; no range or numeric check is applied here.
	 */
	private String num;
	private String price;
	private String isRecieveProduct;
	/**
	 * refundStatusText sits beside refundStatus. Both are stored exactly as set and neither is
	 * derived from the other, so they can disagree if only one of them is updated.
	 */
	private String refundStatusText;
	private String propertyValueId;
	private String name;
	private String setmeal;
	private String refundStatus;
	private String pcatid;
	private String orderType;
	/**
	 * userPhone is stored like every other field; the object itself does not link the record to
	 * the current account.
	 */
	private String userPhone;

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setReLogisticsNo(String reLogisticsNo) {
		this.reLogisticsNo = reLogisticsNo;
	}

	public String getRefundId() {
		return refundId;
	}

	public void setRefundId(String refundId) {
		this.refundId = refundId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRefundPrice() {
		return refundPrice;
	}

	public void setRefundPrice(String refundPrice) {
		this.refundPrice = refundPrice;
	}

	public String getActualPay() {
		return actualPay;
	}

	public void setActualPay(String actualPay) {
		this.actualPay = actualPay;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setSetmealName(String setmealName) {
		this.setmealName = setmealName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getLogisticsPrice() {
		return logisticsPrice;
	}

	public void setLogisticsPrice(String logisticsPrice) {
		this.logisticsPrice = logisticsPrice;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setIsRecieveProduct(String isRecieveProduct) {
		this.isRecieveProduct = isRecieveProduct;
	}

	public String getRefundStatusText() {
		return refundStatusText;
	}

	public void setRefundStatusText(String refundStatusText) {
		this.refundStatusText = refundStatusText;
	}

	public void setPropertyValueId(String propertyValueId) {
		this.propertyValueId = propertyValueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSetmeal(String setmeal) {
		this.setmeal = setmeal;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}

	public void setPcatid(String pcatid) {
		this.pcatid = pcatid;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
}
