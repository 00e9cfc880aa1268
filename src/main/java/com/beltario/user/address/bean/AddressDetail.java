/*
 * Address record with public fields plus accessors, Serializable so that whole records can be put
 * into Intent extras. houseNo has only a setter and flag has no accessor, so they are reachable
 * only through the public fields.
 */
package com.beltario.user.address.bean;

import java.io.Serializable;

/**
 * 收货地址: 由 Gson 从地址列表解析, 存入本地数据库, 经 Intent 传递
 */
public class AddressDetail implements Serializable {

	/**
	 * Gson matches JSON keys by field name, so renaming a field changes what gets read.
	 */
	public String id;
	public String name;
	public String mobile;
	public String area;
	public String address;
	public String houseNo;
	// "Y" 可删除, "N" 物业地址
	public String flag;
	// 缓存所属的用户手机号和小区
	public String userPhone;
	public String smallComCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setHouseNo(String houseNo) {
		this.houseNo = houseNo;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getSmallComCode() {
		return smallComCode;
	}

	public void setSmallComCode(String smallComCode) {
		this.smallComCode = smallComCode;
	}
}
