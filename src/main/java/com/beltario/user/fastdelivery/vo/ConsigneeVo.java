/*
 * Holds one delivery address as plain strings, including the province, city and district ids, so
 * every value stays exactly as set with no parsing or checks. Because all fields are Strings, the
 * whole object can go into an Intent extra through Java serialization.
 */
package com.beltario.user.fastdelivery.vo;

import java.io.Serializable;

/**
 * 收货地址, 由接口返回的 JSON 逐项填入, 经 Intent 传递
 */
public class ConsigneeVo implements Serializable {

	/**
	 * Every field starts null and stays null until its setter runs, so readers must allow for
	 * unset parts of an address.
	 */
	private String id;
	private String name;
	private String mobile;
	private String tel;
	private String provinceId;
	private String cityId;
	private String districtId;
	private String area;
	private String address;
	private String houseNo;
	private String isDefault;
	private String userid;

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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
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

	public String getHouseNo() {
		return houseNo;
	}

	public void setHouseNo(String houseNo) {
		this.houseNo = houseNo;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
