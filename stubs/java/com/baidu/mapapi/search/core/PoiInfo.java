/*
 * Stand-in for the map service's SDK (com.baidu.mapapi), which no registry serves: one place found.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String uid;
	public String name;
	public String address;
	public String phoneNum;
	public LatLng location;
}
