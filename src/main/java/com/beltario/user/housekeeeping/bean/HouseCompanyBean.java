/*
 * Holds a housekeeping-company response: a status and message, a list of person categories keyed
 * by catid, and a list of shop entries carrying logo, name, fixed phone, shop ID, address and
 * area.
 */
package com.beltario.user.housekeeeping.bean;

import java.util.List;

/**
 * 家政公司 bean
 */
public class HouseCompanyBean {
	public String result;//	0为成功，1为失败
	public String message;//	描述信息用于显示
	
	//分类
	public List<PersonClassData> person_class;
	public class PersonClassData{
		public String catid;//分类ID
		public String cat;//分类名称
	}
	
	//公司信息
	public List<ShopInfo> shop_info;
	public class ShopInfo{
		public String logo;
		public String company;
		public String tel_fixed;
		public String shopid;
		public String addr;//地址
		public String area;//区域
	}
}
