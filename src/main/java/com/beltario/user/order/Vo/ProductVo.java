/*
 * Holds one product line of an order as a serializable record that xUtils maps to the table
 * "product_order", keyed by the integer column "_id". Every other value, including price,
 * quantity, total and refund fields, is kept as a String, so callers must parse any numbers
 * themselves. getInstance lazily creates one object in the static field vo and then returns that
 * same object on every later call, so values set through it are seen by every caller of
 * getInstance.
 */
package com.beltario.user.order.Vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 订单里面的商品类
 */
@Table(name = "product_order")
public class ProductVo implements Serializable {
	/**
	 * Integer primary key mapped to column "_id" by the xUtils annotation; the other fields carry
	 * no column annotation here.
	 */
	@Id(column = "_id")
	private int _id;
	/**
	 * Shared object returned by getInstance; it stays null until the first call.
	 */
	private static ProductVo vo;
	/**
	 * The capitalized name is the one getPrice and setPrice read and write.
	 */
	private String Price;
	private String ApplyTime;
	private String productName;
	private String pic;
	private String proId;
	private String setmeal;
	private String productNum;
	private String setmealName;
	private String catName;
	private String refundId;
	private String pcatid;
	private String overSevenDay;
	private String overTenDay;
	private String productAllPrice;
	private String reStatus;

	private String propertyValueId;

	/**
	 * Creates the shared object only when vo is null, so the first caller creates it and all later
	 * callers get that same object.
	 */
	public static ProductVo getInstance() {
		if (vo == null) {
			vo = new ProductVo();
		}
		return vo;
	}
	
	public String getProductAllPrice() {
		return productAllPrice;
	}
	public void setProductAllPrice(String productAllPrice) {
		this.productAllPrice = productAllPrice;
	}

	public String getRefundId() {
		return refundId;
	}

	public void setRefundId(String refundId) {
		this.refundId = refundId;
	}

	public String getPropertyValueId() {
		return propertyValueId;
	}

	public void setPropertyValueId(String propertyValueId) {
		this.propertyValueId = propertyValueId;
	}

	public String getProId() {
		return proId;
	}

	/**
	 * The parameter is named porId, so no this. prefix is needed to reach the field proId.
	 */
	public void setProId(String porId) {
		proId = porId;
	}
	
	public String getProductNum() {
		return productNum;
	}
	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		this.Price = price;
	}
	
	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSetmeal() {
		return setmeal;
	}

	public void setSetmeal(String setmeal) {
		this.setmeal = setmeal;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSetmealName() {
		return setmealName;
	}

	public void setSetmealName(String setmealName) {
		this.setmealName = setmealName;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getPcatid() {
		return pcatid;
	}

	public void setPcatid(String pcatid) {
		this.pcatid = pcatid;
	}

	public String getReStatus() {
		return reStatus;
	}

	public void setReStatus(String reStatus) {
		this.reStatus = reStatus;
	}

	public String getApplyTime() {
		return ApplyTime;
	}

	/**
	 * The field ApplyTime differs from the parameter applyTime only by case, so the plain
	 * assignment writes the field.
	 */
	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}

	public String getOverSevenDay() {
		return overSevenDay;
	}

	public void setOverSevenDay(String overSevenDay) {
		this.overSevenDay = overSevenDay;
	}

	public String getOverTenDay() {
		return overTenDay;
	}

	public void setOverTenDay(String overTenDay) {
		this.overTenDay = overTenDay;
	}
	
}
