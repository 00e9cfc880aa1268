package com.beltario.user.housekeeeping.bean;

import java.util.List;

/**
 * 
 *  获取家政人员详细信息 数据Bean
 */
public class PersonDetailBean {
	public String result;//	0为成功，1为失败
	public String message;//	描述信息用于显示
	/**
	 * A list is used even though the request is for one person's details.
	 */
	public List<PersonInfo> list;
	public class PersonInfo{
		public  String  shop_id	;//	商家id
		public  String  company	;//	商家名称
		public  String  tel_fixed	;//   电话
		public  String  catid	;//人员服务类别ID
		public  String  cat	;//人员服务类别名称
		public  String  pic	;//人员照片
		public  String  place	;//人员籍贯
		public  String  name	;//	人员姓名
		public  String  age	;//  人员年龄
		public  String  worktime	;//人员工作年限
		public  String  price	;//人员月薪
		public  String  introduce	;//介绍
		/**
		 * Read price together with this type, because price is not always monthly pay.
		 */
		public  String  salary_type	;// 工资类型     月薪，时薪，日薪
	}
	
}
