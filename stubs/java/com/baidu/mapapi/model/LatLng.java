/*
 * Stand-in for the map service's SDK (com.baidu.mapapi), which no registry serves: a point by
 * latitude and longitude (degrees).
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
