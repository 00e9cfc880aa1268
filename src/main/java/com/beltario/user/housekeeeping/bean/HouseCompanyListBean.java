package com.beltario.user.housekeeeping.bean;

import java.util.List;

/**
 * 家政公司列表 bean
 */
public class HouseCompanyListBean {
	public String result;//	0为成功，1为失败
	public String message;//	描述信息用于显示
	/**
	 * An int here, because the list fragment compares it directly with its page counter.
	 */
	public int total_pages;//总页数
	
	public List<PersonData> product_list;
	public class PersonData{
		public String id;// 人员ID
		public String name;//姓名
		public String pic;//照片
		public String age;//年龄
		public String worktime;//工作年限
		public String price;//月薪
		public String area;//家庭住址
	}
}
