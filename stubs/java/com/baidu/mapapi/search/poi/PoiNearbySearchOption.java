/*
 * Stand-in for the map service's SDK (com.baidu.mapapi), which no registry serves: a search for a
 * keyword within a radius (metres) of a point, one page of ten places (pages count from 0).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * The SDK's option also has pageCapacity; this stub has none, and PoiSearch always asks for ten.
 */
public class PoiNearbySearchOption {

	String keyword;
	LatLng location;
	int radius;
	int pageNum;

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	public PoiNearbySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
