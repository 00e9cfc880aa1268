/*
 * Holds one collected product for xUtils table my_collect_commodity; every field is a plain
 * string, set and read without checks.
 */
package com.beltario.user.mycollect.Vo;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 收藏的商品 (本地缓存一份)
 */
@Table(name = "my_collect_commodity")
public class MyCollectCommodityVo {

	/**
	 * goodFlag and flag are separate fields with separate accessors; nothing here relates one to
	 * the other.
	 */
	private String goodFlag;
	private String shopId;
	private String addTime;
	private String groupPid;
	private String flag;
	/**
	 * price is text, so sorting or totaling collected items needs it parsed; as strings "9.9"
	 * sorts after "10".
	 */
	private String price;
	private String company;
	private String pname;
	private String image;
	private String pid;
	private String userPhone;

	public String getGoodFlag() {
		return goodFlag;
	}

	public void setGoodFlag(String goodFlag) {
		this.goodFlag = goodFlag;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getGroupPid() {
		return groupPid;
	}

	public void setGroupPid(String groupPid) {
		this.groupPid = groupPid;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
}
