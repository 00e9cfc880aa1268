package com.beltario.user.housekeeeping.bean;

import java.util.List;

/**
 * 家政人员列表
 *  PersonListItem 数据Bean
 */
public class PersonItemBean {
	public String result;//	0为成功，1为失败
	public String message;//	描述信息用于显示
	public String city_id;//	城市ID
	/**
	 * Kept as a string, so parse it before comparing it with a page number.
	 */
	public String total_pages;//	总页数
	public List<PersonListData> list;
}
