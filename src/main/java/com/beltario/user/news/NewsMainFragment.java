/*
 * Shows a paged list of news items for one of five categories, loaded from the server in pages of
 * rp items. onCreateView reuses one inflated view, and initView resets the paging state and
 * fetches page 1. getNewsList posts page, rp and sort, and the response listener hands the JSON to
 * refreshUI, which appends rows to list and then builds or updates the adapter. Radio clicks and
 * pull-down clear list, page, totalpage and isFirst before fetching again, while pull-up moves to
 * the next page only while totalpage exceeds page.
 */
package com.beltario.user.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.news.adapter.NewsListAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻主界面
 */
public class NewsMainFragment extends UserVolleyBaseFragment implements  View.OnClickListener {
	private View view;
	private RadioButton radio_topline,radio_amusement,radio_science,radio_sports,radio_fashion;
	private PullToRefreshListView pull_news;
	private TextView tx_message;
	/**
	 * Sent to the server as "newstype"; the radio buttons set it to a value from "1" to "5".
	 */
	private String sort = "1";//新闻类别
	private int page = 1;//第几页
	private int rp = 5;//每页条数
	/**
	 * Read from the response's "total" field; it is 0 until the first successful response arrives.
	 */
	private int totalpage = 0;
	/**
	 * Holds rows from every page loaded so far; each row maps a JSON field name to its string
	 * value.
	 */
	private List<Map<String, Object>> list;
	/**
	 * When true, the next refreshUI builds a new adapter; when false, it hands list to the
	 * existing adapter.
	 */
	private boolean isFirst = true;
	private NewsListAdapter newsListAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept in the field and reused each time the view is created again.
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_mallmain, null);
		}
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned.
		ViewGroup p = (ViewGroup)view.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
		initView();
		return view;
	}
	
	/**
	 * Called from every onCreateView, so recreating the view always starts again at page 1 of the
	 * current category.
	 */
	public void initView () {
		list = new ArrayList<Map<String,Object>>();
		page = 1;
		totalpage = 0;
		isFirst = true;
		pull_news = (PullToRefreshListView) view.findViewById(R.id.pull_news);
		radio_sports = (RadioButton) view.findViewById(R.id.radio_sports);
		radio_sports.setOnClickListener(this);
		radio_amusement = (RadioButton) view.findViewById(R.id.radio_amusement);
		radio_amusement.setOnClickListener(this);
		radio_fashion = (RadioButton) view.findViewById(R.id.radio_fashion);
		radio_fashion.setOnClickListener(this);
		radio_science = (RadioButton) view.findViewById(R.id.radio_science);
		radio_science.setOnClickListener(this);
		radio_topline = (RadioButton) view.findViewById(R.id.radio_topline);
		radio_topline.setOnClickListener(this);
		tx_message = (TextView) view.findViewById(R.id.tx_message);
		getNewsList();
	}

	@Override
	public void onClick(View v) {
		// Every case repeats the same reset and differs only in sort, so old rows are dropped and
		// page 1 of the new category is fetched.
		switch(v.getId()) {
		case R.id.radio_topline:
			sort = "1";
			page = 1;
			totalpage = 0;
			isFirst = true;
			list = new ArrayList<Map<String,Object>>();
			getNewsList();
			break;
		case R.id.radio_amusement:
			sort = "2";
			page = 1;
			totalpage = 0;
			isFirst = true;
			list = new ArrayList<Map<String,Object>>();
			getNewsList();
			break;
		case R.id.radio_science:
			sort = "3";
			page = 1;
			totalpage = 0;
			isFirst = true;
			list = new ArrayList<Map<String,Object>>();
			getNewsList();
			break;
		case R.id.radio_sports:
			sort = "4";
			page = 1;
			totalpage = 0;
			isFirst = true;
			list = new ArrayList<Map<String,Object>>();
			getNewsList();
			break;
		case R.id.radio_fashion:
			sort = "5";
			page = 1;
			totalpage = 0;
			isFirst = true;
			list = new ArrayList<Map<String,Object>>();
			getNewsList();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void refreshUI(JSONObject jsonObject) {
		// Success means "result" equals "0" and a "newsList" field is present; anything else hides
		// the list and shows tx_message.
		if (jsonObject.has("result") && "0".equals(jsonObject.optString("result")) && jsonObject.has("newsList")) {
			pull_news.onRefreshComplete();
			// BOTH turns on pull-up paging, and the check below narrows it when no further page
			// exists.
			pull_news.setMode(PullToRefreshBase.Mode.BOTH);
			if(jsonObject.length() > 0 && "0".equals(jsonObject.optString("result"))) {
				if (jsonObject.toString().length() != 0 && jsonObject.optJSONArray("newsList").length() != 0) {
					pull_news.setVisibility(View.VISIBLE);
					tx_message.setVisibility(View.GONE);
					JSONArray jsonarr = jsonObject.optJSONArray("newsList");
					totalpage = Integer.parseInt(jsonObject.optString("total"));
					// Example: with rp 5 and 3 items returned, 3 < 5 marks the last page, so only
					// pull-down stays on.
					if(jsonarr.length() == totalpage || jsonarr.length() < rp) {
						pull_news.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					}
					for (int i = 0; i < jsonarr.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObj = jsonarr.optJSONObject(i);
						Iterator<String> it = jsonObj.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value = "";
							// Checking for a JSON null stores an empty string for it instead of
							// the text that optString would give.
							if (!jsonarr.optJSONObject(i).isNull(key)) {
								value = jsonObj.optString(key);
							}
							map.put(key, value);
						}
						list.add(map);
					}
					pull_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						}
					});
					// The listeners are registered again after every successful response;
					// pull-down clears the list and reloads page 1.
					pull_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
							list = new ArrayList<Map<String,Object>>();
							page = 1;
							totalpage = 0;
							isFirst = true;
							getNewsList();
						}
						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
							// Example: with totalpage 3 and page 3 no request is sent; with page 2
							// it moves to page 3.
							if (totalpage > page) {
								page = page + 1;
								getNewsList();
							}
						}
					});
				}else if (list.isEmpty()) {
					pull_news.setVisibility(View.GONE);
					tx_message.setVisibility(View.VISIBLE);
				}
			}else {
				pull_news.setVisibility(View.GONE);
				tx_message.setVisibility(View.VISIBLE);
			}
		}else {
			pull_news.setVisibility(View.GONE);
			tx_message.setVisibility(View.VISIBLE);
		}
		// After a reset, a new adapter is created over the new list; otherwise the list is passed
		// in and the view is told to redraw.
		if(isFirst) {
			newsListAdapter = new NewsListAdapter(getActivity(),list);
			pull_news.setAdapter(newsListAdapter);
			isFirst = false;
		}else{
			newsListAdapter.setList(list);
			newsListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取新闻列表
	 */
	public void getNewsList() {
		// Requests queued under this fragment are cancelled before the new one is sent.
		VolleyRequestManager.cancelAll(this);
		final StringBuffer sbf = new StringBuffer();
		UrlConstants constants = new UrlConstants();
		sbf.append(constants.getPropertyPrefixAndPortUrl());
		sbf.append("/ivchatpysm/newsPhone/newsList.action");
		// The POST body comes from getNewsListParams, and the reply goes to getNewsListListener
		// and then on to refreshUI.
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getNewsListParams(), getNewsListListener(),errorListener()));
	}

	/**
	 * 获取新闻列表参数
	 * @return
	 */
	public JSONObject getNewsListParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("page", page);
			jsonObject.put("rp", rp);//每页条数
			jsonObject.put("newstype", sort);//新闻类别
		} catch (Exception ex) {
			// If building the body fails, null is returned as the request body.
			jsonObject = null;
			ex.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * 获取用户新闻监听响应
	 * 
	 */
	private Response.Listener<JSONObject> getNewsListListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// An exception thrown inside refreshUI is printed and dropped, so the screen keeps
				// whatever state it reached.
				try {
					refreshUI(jsonObject);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}
}
