/*
 * Stand-in for the map service's SDK (com.baidu.mapapi), which no registry serves: the details of
 * one place, by its uid.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {

	String uid;

	public PoiDetailSearchOption poiUid(String uid) {
		this.uid = uid;
		return this;
	}
}
