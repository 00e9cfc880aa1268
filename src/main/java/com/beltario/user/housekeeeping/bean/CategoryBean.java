/*
 * Holds a service-category response: a status and message, a city ID, a list of category name/ID
 * pairs and a separate list of id/name entries.
 */
package com.beltario.user.housekeeeping.bean;

import java.util.List;

/**
 *服务类别 
 */
public class CategoryBean {
	public String result;//	0为成功，1为失败
	public String message;//	描述信息用于显示
	public String city_id;//	城市ID
	public List<CatListInfo> list;
	public class CatListInfo {
		public String cat;//	类型名称
		public String catid;//	类型ID
	}
	public List<NativeList> native_list;
	public class NativeList{
		public String id;
		public String name;
	}
}
