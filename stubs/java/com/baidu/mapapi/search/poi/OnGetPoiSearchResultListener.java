/*
 * Stand-in for the map service's SDK (com.baidu.mapapi), which no registry serves (see PoiSearch).
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
