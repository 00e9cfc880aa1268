/*
 * Stand-in for the map service's SDK (com.baidu.mapapi), which no registry serves: the distance
 * between two points over the earth's surface.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {

	private static final double EARTH_RADIUS = 6378137;

	/** Metres along the great circle (haversine). */
	public static double getDistance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
