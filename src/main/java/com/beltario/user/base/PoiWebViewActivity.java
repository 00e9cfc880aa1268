/*
 * Looks up a place by the intent's "uid" extra through the map SDK's PoiSearch. When the detail
 * search succeeds, it loads the returned detail URL into the WebView. A progress dialog is shown
 * before the search and is closed in the detail callback whatever the outcome. A failed search
 * shows a not-found toast instead of a page.
 */
package com.beltario.user.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.beltario.user.R;

/**
 * 周边地点详情: 按地点 uid 向地图服务查询详情页, 在网页中打开
 */
public class PoiWebViewActivity extends UserVolleyBaseActivity implements OnGetPoiSearchResultListener {

	private WebView webView;
	private PoiSearch poiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_webview);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		showprocessdialog();
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		poiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(getIntent().getStringExtra("uid")));
	}

	@Override
	protected void onDestroy() {
		// The search object created in onCreate is released here, before the base class tears
		// down.
		poiSearch.destroy();
		super.onDestroy();
	}

	/**
	 * Only detail searches are issued, so list results are ignored.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		dismissdialog();
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			webView.loadUrl(result.getDetailUrl());
		} else {
			showErrortoast(getString(R.string.poi_not_found));
		}
	}
}
