/*
 * Stand-in for the map service's SDK (com.baidu.mapapi), which no registry serves: a city that has
 * places for a keyword found nowhere near.
 */
package com.baidu.mapapi.search.core;

/**
 * The SDK's class also has num, the count of places in the city; this stub has only the name.
 */
public class CityInfo {

	public String city;
}
