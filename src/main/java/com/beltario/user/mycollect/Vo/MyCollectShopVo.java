/*
 * Describes one row of a local xUtils table. The @Table annotation names the table, and each
 * String field maps to a column of the same name through its getter and setter.
 */
package com.beltario.user.mycollect.Vo;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 收藏的店铺 (本地缓存一份)
 */
@Table(name = "my_collect_shop")
public class MyCollectShopVo {

	/**
	 * With no key annotation present, xUtils takes the field named id as the table key, so
	 * renaming this field changes which column identifies a row.
	 */
	private String id;
	private String company;
	private String area;
	private String mainPro;
	private String logo;
	/**
	 * startTime and endTime stay raw strings; nothing here parses, checks or orders them.
	 */
	private String startTime;
	private String endTime;
	private String shopCollect;
	private String shopFlag;
	private String flag;
	/**
	 * userPhone is stored like any other column; this class does not itself tie a row to the
	 * signed-in account.
	 */
	private String userPhone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getMainPro() {
		return mainPro;
	}

	public void setMainPro(String mainPro) {
		this.mainPro = mainPro;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getShopCollect() {
		return shopCollect;
	}

	public void setShopCollect(String shopCollect) {
		this.shopCollect = shopCollect;
	}

	public void setShopFlag(String shopFlag) {
		this.shopFlag = shopFlag;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
}
