/*
 * Stand-in for the map service's SDK (com.baidu.mapapi), which no registry serves: the details of
 * one place (see PoiSearch).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Only the page address is kept; the SDK's detail result also gives the place's name, address and
 * location.
 */
public class PoiDetailResult extends SearchResult {

	String detailUrl;

	/** The address of the place's page. */
	public String getDetailUrl() {
		return detailUrl;
	}
}
