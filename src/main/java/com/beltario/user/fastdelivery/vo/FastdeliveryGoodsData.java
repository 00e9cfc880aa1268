/*
 * Table row for the xUtils database layer that caches one goods page: catid keys the page and data
 * holds the raw response text.
 */
package com.beltario.user.fastdelivery.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 本地缓存的一页商品列表: 按类目 id 存服务器的应答原文
 */
@Table(name = "fastdelivery_goods")
public class FastdeliveryGoodsData {

	/**
	 * Local primary key in column "_id", separate from catid.
	 */
	@Id(column = "_id")
	private int _id;
	private String catid;
	private String data;

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
