/*
 * Maps one row of the orderTransact_JSON table through xUtils database annotations: an integer _id
 * key column and one stored JSON string.
 */
package com.beltario.user.order;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 创建订单时的流水号+json串
 */

@Table(name = "orderTransact_JSON")
public class OrderTransactJSON {
	@Id(column = "_id")
	private int _id;
	 
	private String transactJSON;


	public String getTransactJSON() {
		return transactJSON;
	}

	public void setTransactJSON(String transactJSON) {
		this.transactJSON = transactJSON;
	} 
	
	
}
