/*
 * Loads the user's invitation list, requested with isCheck "0", ten records per page into a
 * pull-to-refresh list. initViewAndData, which needs the view inflated by onCreateView, resets
 * page_fail, totalnum_fail and list_cache_fail and requests page 1 through initdata. The response
 * listener turns each item into a string map and appends it to list_cache_fail, creating the
 * adapter on page 1 and refreshing it afterwards; the pull-up listener it installs advances
 * page_fail and calls initdata again.
 */
package com.beltario.user.invitation.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.invitation.adapter.MyInvitationMainAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FailedFragment extends UserVolleyBaseFragment{

	private View view;
	private PullToRefreshListView list_my_invitation_list;
	private int totalnum_fail = 0;
	private int page_fail = 1;
	private List<Map<String, Object>> list_cache_fail;
	private MyInvitationMainAdapter myadapter;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Reused across view recreation; a still-attached copy is freed by clearing its old
			// parent below.
			if (view == null) {
				view = inflater.inflate(R.layout.fragment_failed, null);
				
			}
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
			return view;
	}
	/**
	 * Calling it again drops the loaded rows and starts over at page 1.
	 */
	public void initViewAndData(){
		list_my_invitation_list = (PullToRefreshListView) view
				.findViewById(R.id.list_my_invitation_list);
		totalnum_fail = 0;
		page_fail = 1;
		list_cache_fail = new ArrayList<Map<String, Object>>();
		
		initdata(page_fail);
	}
	private void initdata(int page) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/invite/list");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(),
				getinvitationlistparams(page),
				invitationResponseListener(), errorListener()));
	}
	private JSONObject getinvitationlistparams(int page) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId",
					String.valueOf(Tools.getValue("userId")));

			jsonObject.put("isCheck", "0");
			jsonObject.put("pageIndex", String.valueOf(page));

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while filling the body yields a null body for the request.
			jsonObject = null;
		}
		return jsonObject;
	}
	private Response.Listener<JSONObject> invitationResponseListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject jsonobject) {
				try {
					// Unlike the authorization list there is no "result" check: every response
					// goes straight to parsing.
					list_my_invitation_list.onRefreshComplete();
							// Pulling starts disabled and is turned back on only when more records
							// remain than the loaded pages cover.
							list_my_invitation_list
									.setMode(PullToRefreshBase.Mode.DISABLED);
							// The branch is picked by page_fail: page 1 builds the adapter, later
							// pages append to it; an empty JSON object matches neither.
							if (jsonobject.length() > 0 && page_fail == 1) {
								try {
									JSONArray jsonarr = jsonobject
											.getJSONArray("list");
									totalnum_fail = Integer.parseInt(jsonobject
											.get("totalNumber").toString());

									// With 25 records, 1 * 10 < 25, so pull-up is enabled; with 10
									// records it stays disabled.
									if (page_fail * 10 < totalnum_fail) {
										list_my_invitation_list
												.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
									}

									for (int i = 0; i < jsonarr.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										JSONObject jsonObj = jsonarr
												.getJSONObject(i);
										Iterator<?> jsonobje = jsonObj
												.keys();
										// Each value is read with getString, so non-string JSON
										// values become text in the map.
										while (jsonobje.hasNext()) {
											String key = (String) jsonobje
													.next();
											String value = jsonObj
													.getString(key);
											map.put(key, value);
										}
										list_cache_fail.add(map);
									}
									// The adapter is created once, on page 1, from
									// list_cache_fail; later pages hand it the grown list through
									// setlist.
									myadapter = new MyInvitationMainAdapter(
											getActivity(),
											list_cache_fail);
									list_my_invitation_list
											.setAdapter(myadapter);
									list_my_invitation_list
											.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
												@Override
												public void onPullDownToRefresh(
														PullToRefreshBase<ListView> refreshView) {
												}

												@Override
												public void onPullUpToRefresh(
														PullToRefreshBase<ListView> refreshView) {
													// With 25 or 20 rows on page 1, 10 is below the total
													// and page 2 is fetched. With 10 rows, nothing is
													// fetched.
													if (page_fail * 10 < totalnum_fail) {
														page_fail ++;
														initdata(page_fail);
													}

												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}
								myadapter.notifyDataSetChanged();
							} else if (jsonobject.length() > 0
									&& page_fail > 1) {
								try {
									JSONArray jsonarr = jsonobject
											.getJSONArray("list");
									totalnum_fail = Integer.parseInt(jsonobject
											.get("totalNumber").toString());

									// On page 3 with 25 records, 30 < 25 is false, so pull-up
									// stays disabled after this page.
									if (page_fail * 10 < totalnum_fail) {
										list_my_invitation_list
												.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
									}

									for (int i = 0; i < jsonarr.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										JSONObject jsonObj = jsonarr
												.getJSONObject(i);
										Iterator<?> jsonobje = jsonObj
												.keys();
										while (jsonobje.hasNext()) {
											String key = (String) jsonobje
													.next();
											String value = jsonObj
													.getString(key);
											map.put(key, value);
										}
										list_cache_fail.add(map);
									}
									myadapter.setlist(list_cache_fail);
									myadapter.notifyDataSetChanged();
									list_my_invitation_list
											.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
												@Override
												public void onPullDownToRefresh(
														PullToRefreshBase<ListView> refreshView) {
												}

												@Override
												public void onPullUpToRefresh(
														PullToRefreshBase<ListView> refreshView) {
													// Same rule as on page 1: with 25 records, page 2
													// gives 20 < 25 and loads page 3; page 3 gives 30
													// and stops.
													if (page_fail * 10 < totalnum_fail) {
														page_fail ++;
														initdata(page_fail);
													}

												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}
							
								// Later pages close the dialog here and again after the outer try
								// block.
								dismissdialog();
							}
				} catch (Exception e) {
					// A parse error not caught inside logs the raw response at info level before
					// the stack trace.
					Log.i("MyInvitationMainActivity", jsonobject.toString());
					e.printStackTrace();
				}
				dismissdialog();
			}
		};
	}
}
