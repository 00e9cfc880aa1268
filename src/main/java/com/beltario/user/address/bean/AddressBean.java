/*
 * Holds a result string, a list of AddressDetail entries, a message and a page number.
 */
package com.beltario.user.address.bean;

import java.util.List;

public class AddressBean {

	public String result;

	public List<AddressDetail> list;

	public String message;
	
	public String pageNum;

}
