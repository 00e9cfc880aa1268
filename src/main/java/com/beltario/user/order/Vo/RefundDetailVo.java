/*
 * Holds the detail of one refund or return request, mostly as strings, plus a list of picture
 * strings and a string map. It is Serializable so a whole instance can be passed between screens,
 * which requires the concrete list and map stored here to be serializable too. Setters store
 * values unchanged and getters return the same references, including the collections. Nothing is
 * parsed, validated or derived, so unset fields stay null.
 */
package com.beltario.user.order.Vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 退款/退货详情
 */
public class RefundDetailVo implements Serializable {

	/**
	 * autoFinishTime is a raw string; nothing here computes a countdown from it or compares it
	 * with the current time.
	 */
	private String autoFinishTime;
	private String returnStatusText;
	private String refundId;
	private String applyTime;
	private String returnStatusReason;
	private String userId;
	private String upTime;
	/**
	 * refundPrice, payPrice and productAllPrice are amounts in string form. No rule such as refund
	 * not exceeding payment is enforced, so check limits where the values are parsed.
	 */
	private String refundPrice;
	private String refundReason;
	private String payPrice;
	/**
	 * Null until setRefundPic is called. getRefundPic returns this list itself, so adding or
	 * removing entries changes this object.
	 */
	private ArrayList<String> refundPic;
	private String returnType;
	/**
	 * returnStatus, returnStatusText, status, goodsStatus and originalOrderstatus are separate
	 * strings. The text is not derived from any code, so update related fields together.
	 */
	private String returnStatus;
	private String returnName;
	private String returnMobile;
	private String returnAddress;
	private String returnAdderTime;
	private String orderId;
	private String sellerId;
	private String proId;
	private String status;
	private String isRecieveProduct;
	/**
	 * reLogisticsName, reLogisticsNo and reLogisticsTime are stored independently, and nothing
	 * checks that they are set together.
	 */
	private String reLogisticsName;
	private String reLogisticsNo;
	private String reLogisticsTime;
	private String type;
	private String goodsStatus;
	/**
	 * returnOrderReason and refuseReason are free strings kept apart from refundReason; nothing
	 * links them to the map below.
	 */
	private String returnOrderReason;
	private String refuseReason;
	private String productAllPrice;
	private String originalOrderstatus;
	/**
	 * Maps string keys to string values as supplied. It may be null, and the getter returns this
	 * same map rather than a copy.
	 */
	private Map<String,String> returnOrderResonlist;

	public String getAutoFinishTime() {
		return autoFinishTime;
	}

	public void setAutoFinishTime(String autoFinishTime) {
		this.autoFinishTime = autoFinishTime;
	}

	public String getReturnStatusText() {
		return returnStatusText;
	}

	public void setReturnStatusText(String returnStatusText) {
		this.returnStatusText = returnStatusText;
	}

	public String getRefundId() {
		return refundId;
	}

	public void setRefundId(String refundId) {
		this.refundId = refundId;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public void setReturnStatusReason(String returnStatusReason) {
		this.returnStatusReason = returnStatusReason;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getRefundPrice() {
		return refundPrice;
	}

	public void setRefundPrice(String refundPrice) {
		this.refundPrice = refundPrice;
	}

	public String getRefundReason() {
		return refundReason;
	}

	public void setRefundReason(String refundReason) {
		this.refundReason = refundReason;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public ArrayList<String> getRefundPic() {
		return refundPic;
	}

	public void setRefundPic(ArrayList<String> refundPic) {
		this.refundPic = refundPic;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(String returnStatus) {
		this.returnStatus = returnStatus;
	}

	public String getReturnName() {
		return returnName;
	}

	public void setReturnName(String returnName) {
		this.returnName = returnName;
	}

	public String getReturnMobile() {
		return returnMobile;
	}

	public void setReturnMobile(String returnMobile) {
		this.returnMobile = returnMobile;
	}

	public String getReturnAddress() {
		return returnAddress;
	}

	public void setReturnAddress(String returnAddress) {
		this.returnAddress = returnAddress;
	}

	public String getReturnAdderTime() {
		return returnAdderTime;
	}

	public void setReturnAdderTime(String returnAdderTime) {
		this.returnAdderTime = returnAdderTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsRecieveProduct() {
		return isRecieveProduct;
	}

	public void setIsRecieveProduct(String isRecieveProduct) {
		this.isRecieveProduct = isRecieveProduct;
	}

	public String getReLogisticsName() {
		return reLogisticsName;
	}

	public void setReLogisticsName(String reLogisticsName) {
		this.reLogisticsName = reLogisticsName;
	}

	public String getReLogisticsNo() {
		return reLogisticsNo;
	}

	public void setReLogisticsNo(String reLogisticsNo) {
		this.reLogisticsNo = reLogisticsNo;
	}

	public String getReLogisticsTime() {
		return reLogisticsTime;
	}

	public void setReLogisticsTime(String reLogisticsTime) {
		this.reLogisticsTime = reLogisticsTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGoodsStatus() {
		return goodsStatus;
	}

	public void setGoodsStatus(String goodsStatus) {
		this.goodsStatus = goodsStatus;
	}

	public String getReturnOrderReason() {
		return returnOrderReason;
	}

	public void setReturnOrderReason(String returnOrderReason) {
		this.returnOrderReason = returnOrderReason;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	public String getProductAllPrice() {
		return productAllPrice;
	}

	public void setProductAllPrice(String productAllPrice) {
		this.productAllPrice = productAllPrice;
	}

	public String getOriginalOrderstatus() {
		return originalOrderstatus;
	}

	public void setOriginalOrderstatus(String originalOrderstatus) {
		this.originalOrderstatus = originalOrderstatus;
	}

	public Map<String,String> getReturnOrderResonlist() {
		return returnOrderResonlist;
	}

	public void setReturnOrderResonlist(Map<String,String> returnOrderResonlist) {
		this.returnOrderResonlist = returnOrderResonlist;
	}
}
