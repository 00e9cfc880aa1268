/*
 * Carries the worker filter as five strings passed in together, with setters so single conditions
 * can change later. An object built with all empty strings, as HouseMainListFragment starts with,
 * means no filter at all.
 */
package com.beltario.user.housekeeeping.bean;

/**
 * 家政人员筛选条件: 籍贯(省, 市), 服务区域, 年龄, 工作时间; 空串为不限
 */
public class SelectorBean {
	private String provinceid;
	private String cityid;
	private String areaid;
	private String age;
	private String worktime;

	/**
	 * Arguments go in field order: province, city, area, age, work time.
	 */
	public SelectorBean(String provinceid, String cityid, String areaid, String age, String worktime) {
		this.provinceid = provinceid;
		this.cityid = cityid;
		this.areaid = areaid;
		this.age = age;
		this.worktime = worktime;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getWorktime() {
		return worktime;
	}

	public void setWorktime(String worktime) {
		this.worktime = worktime;
	}
}
