/*
 * Plain holder for one sale shop record, with a getter and setter for each field and no other
 * logic. Every value is stored as a String exactly as passed in, with no checks, so null is
 * allowed.
 */
package com.beltario.user.shop.data;

/**
 * 特卖商家 (本地缓存), 字段同服务器返回
 */
public class SalesShopsBean {

	/**
	 * view_times, favorablerate, sellerpoints and grade are held as text; a caller needing numbers
	 * must parse them and handle null or non-numeric values.
	 */
	private String view_times;
	private String logo;
	private String favorablerate;
	private String sellerpoints;
	private String company;
	/**
	 * uptime is kept as a raw string and is not parsed or checked here.
	 */
	private String uptime;
	private String userid;
	private String grade;
	private String main_pro;
	private String shop_title;
	private String addr;
	/**
	 * logo, shop_logo and shop_banner are independent fields; setting one never changes another.
	 */
	private String shop_logo;
	private String shop_banner;

	public String getView_times() {
		return view_times;
	}

	public void setView_times(String view_times) {
		this.view_times = view_times;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getFavorablerate() {
		return favorablerate;
	}

	public void setFavorablerate(String favorablerate) {
		this.favorablerate = favorablerate;
	}

	public String getSellerpoints() {
		return sellerpoints;
	}

	public void setSellerpoints(String sellerpoints) {
		this.sellerpoints = sellerpoints;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getMain_pro() {
		return main_pro;
	}

	public void setMain_pro(String main_pro) {
		this.main_pro = main_pro;
	}

	public String getShop_title() {
		return shop_title;
	}

	public void setShop_title(String shop_title) {
		this.shop_title = shop_title;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getShop_logo() {
		return shop_logo;
	}

	public void setShop_logo(String shop_logo) {
		this.shop_logo = shop_logo;
	}

	public String getShop_banner() {
		return shop_banner;
	}

	public void setShop_banner(String shop_banner) {
		this.shop_banner = shop_banner;
	}
}
