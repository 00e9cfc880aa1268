/*
 * Row of the cache_version table keyed by cache name. The private no-arg constructor lets the
 * xUtils database layer build instances when it reads rows.
 */
package com.beltario.user.common.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 本地缓存的版本: 按缓存名 (_id) 记下上次处理的返回的 hashCode, 相同的返回不再处理
 */
@Table(name = "cache_version")
public class CacheVersion {

	@Id(column = "_id")
	private String id;
	private int hashCode;

	private CacheVersion() {
	}

	public CacheVersion(String id, int hashCode) {
		this.id = id;
		this.hashCode = hashCode;
	}

	public int getHashCode() {
		return hashCode;
	}
}
