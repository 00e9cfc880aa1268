/*
 * Stand-in for the map service's SDK (com.baidu.mapapi), which no registry serves: one page of
 * places found (see PoiSearch).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's result, this stub gives no current page number or page count, only
 * getTotalPoiNum.
 */
public class PoiResult extends SearchResult {

	final List<PoiInfo> pois = new ArrayList<PoiInfo>();
	final List<CityInfo> cities = new ArrayList<CityInfo>();
	int total;

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	/** All the places found, on every page. */
	public int getTotalPoiNum() {
		return total;
	}

	/** With AMBIGUOUS_KEYWORD: the cities that have places for the keyword. */
	public List<CityInfo> getSuggestCityList() {
		return cities;
	}
}
