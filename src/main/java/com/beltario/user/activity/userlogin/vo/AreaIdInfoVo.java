/*
 * Read-only holder for the province, city and town ids; the class has getters and no setters.
 */
package com.beltario.user.activity.userlogin.vo;

/**
 * 省, 市, 区名称对应的 id
 */
public class AreaIdInfoVo {

	private String provinceId;
	private String cityId;
	private String townId;

	public String getProvinceId() {
		return provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getTownId() {
		return townId;
	}
}
