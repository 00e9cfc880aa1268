/*
 * Searches goods by keyword with paged POST requests and lists the results in a pull-to-refresh
 * list. keywordSearch(String) starts at page 1, pulling down reloads page 1, and pulling up asks
 * for curPage + 1. Each response goes through goodsResponseListener into refreshListUI, which
 * replaces or extends goodsList depending on how the page compares with curPage. Tapping a row
 * first asks the server for the item's shop and then opens the goods detail screen with the
 * product and shop ids. keyword and curPage are shared state that every request path reads and
 * updates.
 */
package com.beltario.user.activity.userlogin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.adapter.GoodsListAdapter;
import com.beltario.user.activity.userlogin.vo.SearchGoodsVo;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.shop.activity.ShopGoodsDetailActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsFragment extends UserVolleyBaseFragment implements View.OnClickListener {
	List<SearchGoodsVo> goodsList;
	private GoodsListAdapter goodsListAdapter;
	private PullToRefreshListView pullToRefreshListView;

	/**
	 * Last searched keyword, reused when the list is pulled to refresh or to load more.
	 */
	private String keyword;
	/**
	 * Highest page merged into goodsList; it moves forward only when the next page in sequence
	 * arrives.
	 */
	private int curPage;
	
	private LayoutInflater inflater;
	private View view;
	TextView tv_no_accord_data;
	/**
	 * Set this before the first onCreateView: initViews runs once, and only a value above 0
	 * overrides the list height.
	 */
	public int listViewHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_search, null);
			initViews();
			initData();
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		// Runs on every call, even when the cached view is reused, so paging and keyword restart
		// each time the view is created.
		curPage = 1;
		keyword = "";
		return view;
	}

	private void initViews() {
		tv_no_accord_data = (TextView) view.findViewById(R.id.tv_no_accord_data);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		if (listViewHeight > 0) {
			ViewGroup.LayoutParams layoutParams = pullToRefreshListView.getLayoutParams();
			layoutParams.height = listViewHeight;
			pullToRefreshListView.setLayoutParams(layoutParams);
		}
		pullToRefreshListView.onRefreshComplete();
		// At first only pull-down works; loading more is enabled once a response arrives.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				curPage = 1;
				keywordSearch(1, keyword);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				keywordSearch(curPage + 1, keyword);
			}
		});
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions are one ahead of the adapter's items, so the row at position 1
				// is item 0.
				SearchGoodsVo goodsVo = (SearchGoodsVo) goodsListAdapter.getItem(position - 1);
				findShopId(goodsVo.getGoodsId());
			}

		});
	}

	/**
	 * POSTs the product id as "pid"; on result "0" it opens ShopGoodsDetailActivity with the
	 * product id and the returned "shopCode" as "shopId", otherwise it toasts the server message.
	 */
	private void findShopId(final String productId) {
		StringBuffer sbf = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
		JSONObjectUtil param = new JSONObjectUtil();
		try {
			param.put("pid", productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sbf.append("/appInterface.php?m=product&s=getShopByPid&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// 处理返回
				if ("0".equals(jsonobject.optString("result"))) {
					Intent intent = new Intent(getActivity(), ShopGoodsDetailActivity.class);
					intent.putExtra("productId", productId);
					intent.putExtra("shopId", jsonobject.optString("shopCode"));
					SearchGoodsFragment.this.startActivity(intent);
				} else {
					ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				showErrortoast();
			}
		}));

	}

	/**
	 * Builds ten fixed sample items with ids "0" to "9" and the same prices, stock and status.
	 */
	private List<SearchGoodsVo> initTestData() {
		List<SearchGoodsVo> shopList = new ArrayList<SearchGoodsVo>();
		for (int i = 0; i < 10; i++) {
			SearchGoodsVo shopVo = new SearchGoodsVo();
			shopVo.setGoodsId(String.valueOf(i));
			shopVo.setGoodsMarketPrice("13.6");
			shopVo.setGoodsName("吊炸天");
			shopVo.setGoodsPic("http://img4.duitang.com/uploads/item/201407/18/20140718193511_XauHR.thumb.700_0.jpeg");
			shopVo.setGoodsPrice("12");
			shopVo.setGoodsPromotePrice("11");
			shopVo.setGoodsRestrictPrice("10");
			shopVo.setGoodsStatus("1");
			shopVo.setGoodsStock("88");
			shopList.add(shopVo);
		}
		return shopList;
	}

	/** 关键词查找 */
	public void keywordSearch(String keyword) {
		curPage = 1;
		keywordSearch(1, keyword);
	}

	/** 关键词查找 */
	private void keywordSearch(int page, String keyword) {
		// Saved here so later pull gestures repeat the same search.
		this.keyword = keyword;
		StringBuffer sbf = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
		sbf.append("/appInterface.php?m=home&s=home_search&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getGoodsParams(page, keyword),
				goodsResponseListener(page), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On network failure the refresh spinner stops and load-more is turned off
						// again.
						showErrortoast();
						pullToRefreshListView.onRefreshComplete();
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					}
				}));
	}

	/** 获取商品参数 */
	private JSONObject getGoodsParams(int page, String keyword) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("search_type", "2");
			jsonObject.put("keywords", keyword);
			jsonObject.put("page", String.valueOf(page));
		} catch (Exception ex) {
			ex.printStackTrace();
			// If a put throws, null is returned and the request goes out without a body.
			jsonObject = null;
		}
		return jsonObject;
	}

	/** 商品列表请求的回调函数 */
	private Response.Listener<JSONObject> goodsResponseListener(final int page) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					pullToRefreshListView.onRefreshComplete();
					// Once any reply arrives, both pull directions are enabled so more pages can
					// be requested.
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					pullToRefreshListView.setVisibility(View.VISIBLE);
					// 处理返回
					if ("0".equals(jsonobject.optString("result"))) {
						Log.d("请求返回", jsonobject.toString());
						JSONArray jsonArray = jsonobject.optJSONArray("list");
						List<SearchGoodsVo> tempList = new ArrayList<SearchGoodsVo>();
						// A missing or empty "list" leaves tempList empty, which still goes to
						// refreshListUI.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.optJSONObject(i);
								SearchGoodsVo goodsVo = new SearchGoodsVo();
								goodsVo.setGoodsId(jsonObj.optString("id"));
								goodsVo.setGoodsMarketPrice(jsonObj.optString("market_price"));
								goodsVo.setGoodsName(jsonObj.optString("name"));
								goodsVo.setGoodsPic(jsonObj.optString("pic"));
								goodsVo.setGoodsPrice(jsonObj.optString("price"));
								goodsVo.setGoodsPromotePrice(jsonObj.optString(""));
								goodsVo.setGoodsStock(jsonObj.optString("stock"));
								tempList.add(goodsVo);
							}
						}
						refreshListUI(page, tempList);
					} else {
						// A failed first page clears the list; a failed later page keeps the rows
						// already shown.
						if (page == 1)
							refreshListUI(page, null);
						ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
					}
				} catch (Exception ex) {
					showErrortoast();
					ex.printStackTrace();
				}
			}
		};
	}

	public void refreshListUI(int page, List<SearchGoodsVo> tempList) {
		// Example: curPage 1 and page 1 replaces the list. Pulling up sends page 2; since curPage
		// equals page - 1, curPage becomes 2 and the rows are appended. A repeated page-2 reply
		// then matches neither branch and adds nothing.
		if (curPage == page && (page == 1 || page == 0)) {
			goodsList = tempList;
		} else if (curPage == page - 1) {
			curPage = page;
			goodsList.addAll(tempList);
		}
		// The adapter is created on the first reply; after that it only gets the new list and a
		// change notice.
		if (goodsListAdapter == null) {
			goodsListAdapter = new GoodsListAdapter(getActivity(), goodsList);
			pullToRefreshListView.setAdapter(goodsListAdapter);
		} else {
			goodsListAdapter.setGoodsList(goodsList);
			goodsListAdapter.notifyDataSetChanged();
		}
		// An empty or null list hides the list and shows the no-results text instead.
		if (goodsList == null || goodsList.size() <= 0) {
			pullToRefreshListView.setVisibility(View.GONE);
			tv_no_accord_data.setVisibility(View.VISIBLE);
		} else {
			pullToRefreshListView.setVisibility(View.VISIBLE);
			tv_no_accord_data.setVisibility(View.GONE);
		}
	}

	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// No clicks are handled; every id falls to default and nothing happens.
		switch (v.getId()) {
		default:
			break;
		}
	}
}
