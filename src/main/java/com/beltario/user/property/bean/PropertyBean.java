/*
 * Maps one row of the xUtils table property_list_table: a phone number and a JSON string, keyed by
 * the integer column _id.
 */
package com.beltario.user.property.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 
 * 物业信息列表的bean
 *
 */
@Table(name = "property_list_table")
public class PropertyBean {
	
	/**
	 * Mapped to the column _id and used as the row's primary key.
	 */
	@Id(column = "_id")
	public int _id;
	public String userPhone;//用户手机号码--用户表示与当前登陆的用户是否一致
	public String jsonStr;//PropertyBean类在json字符串中所转化的对象
	
	public PropertyBean(){}
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}
}
