/*
 * Row type for the xUtils table transact_JSON. Its only readable and writable value is a JSON
 * string kept whole and never parsed here.
 */
package com.beltario.user.wallet.vo;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 交易列表第一页的 json 串 (本地缓存)
 */
@Table(name = "transact_JSON")
public class TransactJSON {

	private int id;

	private String transactJSON;

	public String getTransactJSON() {
		return transactJSON;
	}

	public void setTransactJSON(String transactJSON) {
		this.transactJSON = transactJSON;
	}
}
