/*
 * Holds the options for the filter boxes that come back from a network request. There are four
 * lists (native-place cities, provinces, service times and age requirements), and each entry pairs
 * one key field with a name.
 */
package com.beltario.user.housekeeeping.bean;

import java.util.List;

/**
 * 网络请求，筛选框内容
 *
 */
public class NetSelectDataBean {
	
	public String result;//	0为成功，1为失败
	public String message;//	描述信息用于显示
	
	//籍贯数据
	public List<NetSelectDataBean.CityData> native_city;
	public class CityData{
		public String id;
		public String name;
	}
	
	//省市数据
	public List<NetSelectDataBean.ProvinceData> province;
	public class ProvinceData{
		public String id;
		public String name;
	}
	
	//服务时间
	public List<NetSelectDataBean.WorkTimeData> work_time;
	public class WorkTimeData{
		public String time;
		public String name;
	}
	
	//年龄要求
	public List<NetSelectDataBean.AgeData> select_age;
	public class AgeData{
		public String age;
		public String name;
		
	}
}
