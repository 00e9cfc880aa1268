/*
 * Stand-in for the map service's place search (com.baidu.mapapi), which no registry serves. The
 * places are kept by the app's server (the backend stand-in, on its own paths /mapapi/place/...,
 * reached through UrlConstants): each search asks it on a worker thread and hands the answer to
 * the listener on the main thread, as the service does. A search that can't reach the server gets
 * no answer.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.beltario.user.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class PoiSearch {

	private static final int PAGE_CAPACITY = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	/**
	 * Works without SDKInitializer.initialize, which the SDK needs before any search is created.
	 */
	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		try {
			ask("/mapapi/place/search?keyword=" + URLEncoder.encode(option.keyword, "UTF-8") + "&location="
					+ option.location.latitude + "," + option.location.longitude + "&radius=" + option.radius
					+ "&page_num=" + option.pageNum + "&page_size=" + PAGE_CAPACITY, false);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		try {
			ask("/mapapi/place/detail?uid=" + URLEncoder.encode(option.uid, "UTF-8"), true);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only the listener is dropped here, so later answers are ignored; the SDK's destroy releases
	 * the search, after which it must not be used.
	 */
	public void destroy() {
		listener = null;
	}

	private void ask(final String path, final boolean detail) {
		new Thread() {
			@Override
			public void run() {
				try {
					final JSONObject answer = new JSONObject(read(UrlConstants.getPropertyPrefixAndPortUrl() + path));
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener == null) {
								return;
							} else if (detail) {
								listener.onGetPoiDetailResult(detail(answer));
							} else {
								listener.onGetPoiResult(result(answer));
							}
						}
					});
				} catch (Exception e) {
					Log.e("PoiSearch", "no answer from " + path, e);
				}
			}
		}.start();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	private static PoiResult result(JSONObject answer) {
		PoiResult result = new PoiResult();
		result.error = SearchResult.ERRORNO.valueOf(answer.optString("status"));
		result.total = answer.optInt("total");
		JSONArray places = answer.optJSONArray("results");
		for (int i = 0; places != null && i < places.length(); i++) {
			JSONObject place = places.optJSONObject(i);
			PoiInfo info = new PoiInfo();
			info.uid = place.optString("uid");
			info.name = place.optString("name");
			info.address = place.optString("address");
			info.phoneNum = place.optString("telephone");
			info.location = new LatLng(place.optDouble("lat"), place.optDouble("lng"));
			result.pois.add(info);
		}
		JSONArray cities = answer.optJSONArray("cities");
		for (int i = 0; cities != null && i < cities.length(); i++) {
			CityInfo city = new CityInfo();
			city.city = cities.optString(i);
			result.cities.add(city);
		}
		return result;
	}

	private static PoiDetailResult detail(JSONObject answer) {
		PoiDetailResult result = new PoiDetailResult();
		result.error = SearchResult.ERRORNO.valueOf(answer.optString("status"));
		result.detailUrl = answer.optString("detail_url", null);
		return result;
	}
}
