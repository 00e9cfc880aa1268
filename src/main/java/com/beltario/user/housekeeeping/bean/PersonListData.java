/*
 * One housekeeping worker row as strings, stored by xUtils in table house_person; catid records
 * which category list the row belongs to.
 */
package com.beltario.user.housekeeeping.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 家政人员列表的一行; 按类别 id (catid) 缓存在本地数据库
 */
@Table(name = "house_person")
public class PersonListData {
	public String id;// 人员ID
	public String name;// 姓名
	public String pic;// 照片
	public String age;// 年龄
	public String worktime;// 工作年限
	public String price;// 月薪
	public String area;// 家庭住址
	private String catid;

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}
}
