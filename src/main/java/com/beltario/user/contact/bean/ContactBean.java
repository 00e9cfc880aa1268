/*
 * Holds one shared cache of contacts as a list of key-value maps, reached through getInstance. The
 * getter returns whatever reference the setter last stored, or null before the first set.
 */
package com.beltario.user.contact.bean;

import java.util.List;
import java.util.Map;

//联系人列表
public class ContactBean {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ContactBean contact_bean;
	//缓存的联系人列表
	private List<Map<String,Object>> list_contact;
	
	public static ContactBean getInstance(){
		if(contact_bean == null){
			contact_bean = new ContactBean();
		}
		return contact_bean;
	}

	public List<Map<String, Object>> getList_contact() {
		return list_contact;
	}

	public void setList_contact(List<Map<String, Object>> list_contact) {
		this.list_contact = list_contact;
	}
}
