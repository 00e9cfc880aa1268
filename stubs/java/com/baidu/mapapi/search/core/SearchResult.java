/*
 * Stand-in for the map service's SDK (com.baidu.mapapi), which no registry serves: what a search
 * found (see PoiSearch).
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * Only three values here; the SDK's enum has more, such as NETWORK_ERROR and KEY_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	public ERRORNO error;
}
