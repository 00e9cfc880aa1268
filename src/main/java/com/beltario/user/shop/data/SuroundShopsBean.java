/*
 * Plain holder for one nearby shop record, with a getter and setter per field and no other logic.
 * All values are Strings stored without validation, so any of them may be null.
 */
package com.beltario.user.shop.data;

/**
 * 周边商家 (本地缓存), 字段同服务器返回
 */
public class SuroundShopsBean {

	private String view_times;
	private String logo;
	private String sellerpoints;
	private String userid;
	private String addr;
	private String service_cell;
	private String area;
	/**
	 * start_time and end_time are separate strings; nothing here checks their format or that one
	 * comes before the other.
	 */
	private String end_time;
	private String company;
	private String start_time;
	private String grade;
	private String main_pro;
	/**
	 * catid is kept as text, like every other field here, and is never parsed.
	 */
	private String catid;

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

	public String getSellerpoints() {
		return sellerpoints;
	}

	public void setSellerpoints(String sellerpoints) {
		this.sellerpoints = sellerpoints;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getService_cell() {
		return service_cell;
	}

	public void setService_cell(String service_cell) {
		this.service_cell = service_cell;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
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

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}
}
