/*
 * Loads the user's invitation list, filtered with isCheck "1", from the server page by page and
 * shows it in a pull-to-refresh list. initViewAndData is called after onCreateView; it resets the
 * page counter, the total and the row cache, then requests page 1. The response listener creates
 * the adapter on page 1 and appends and notifies on later pages. The pull-up listener is
 * registered again with each non-empty response and asks for the next page while page_success
 * times 10 is below totalnum_success, so these fields and list_cache_success are shared between
 * the listener and the requests.
 */
package com.beltario.user.invitation.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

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

public class SuccessFragment extends UserVolleyBaseFragment {
	/**
	 * 签收成功列表
	 */
	private List<Map<String, Object>> list_cache_success;
	private MyInvitationMainAdapter myadapter;
	private PullToRefreshListView list_my_invitation_list;
	/**
	 * Inflated once and kept. onCreateView detaches it from any earlier parent before returning
	 * it, because a view can have only one parent.
	 */
	private View view;
	/**
	 * Set from the server's "totalNumber", and 0 until the first non-empty response arrives.
	 */
	private int totalnum_success = 0;
	private int page_success = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_success, null);
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return view;
	}

	public void initViewAndData() {
		list_my_invitation_list = (PullToRefreshListView) view
				.findViewById(R.id.list_my_invitation_list);
		totalnum_success = 0;
		page_success = 1;
		list_cache_success = new ArrayList<Map<String, Object>>();
		initdata(page_success);
	}

	private void initdata(int page) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/invite/list");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, sbf.toString(), getinvitationlistparams(page),
				invitationResponseListener(), errorListener());
		executeRequest(jsonObjectRequest);
	}

	/**
	 * 
	 * @param page
	 * @return 要传递的参数。获取邀请信息
	 */
	private JSONObject getinvitationlistparams(int page) {
		// Sends userId, isCheck "1" and the page index as strings, with no page size, so the
		// paging checks assume 10 rows per page. On failure the method returns null and the
		// request is posted without a body.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId",
					String.valueOf(Tools.getValue("userId")));
			jsonObject.put("isCheck", "1");			
			jsonObject.put("pageIndex", String.valueOf(page));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 我的邀请成功返回地方法
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> invitationResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					list_my_invitation_list.onRefreshComplete();
					list_my_invitation_list.setVisibility(View.VISIBLE);
					// page_success picks the branch: page 1 builds a new adapter, and later pages
					// append to list_cache_success. An empty response object goes to the message
					// toast instead.
					if (jsonobject.length() > 0 && page_success == 1) {
						try {
							JSONArray jsonarr = jsonobject.getJSONArray("list");
							if (jsonarr.length() != 0) {
								list_my_invitation_list
										.setVisibility(View.VISIBLE);
								// Pull-up starts off and is switched on only while rows remain.
								// For example, with a totalNumber of 23, 10 < 23 after page 1 and
								// 20 < 23 after page 2 keep it on, and 30 < 23 fails after page 3,
								// so it stays off.
								list_my_invitation_list
										.setMode(PullToRefreshBase.Mode.DISABLED);
								totalnum_success = Integer.parseInt(jsonobject
										.get("totalNumber").toString());
								// 验证是否有分页
								if ((page_success * 10) < totalnum_success) {
									list_my_invitation_list
											.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
								}
								for (int i = 0; i < jsonarr.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject jsonObj = jsonarr
											.getJSONObject(i);
									Iterator<String> it = jsonObj.keys();
									while (it.hasNext()) {
										String key = it.next();
										String value = jsonObj.getString(key);
										map.put(key, value);
									}
									list_cache_success.add(map);
								}
								myadapter = new MyInvitationMainAdapter(
										getActivity(), list_cache_success);
								list_my_invitation_list.setAdapter(myadapter);
								list_my_invitation_list
										.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
											@Override
											public void onPullDownToRefresh(
													PullToRefreshBase<ListView> refreshView) {
											}

											@Override
											public void onPullUpToRefresh(
													PullToRefreshBase<ListView> refreshView) {
												// The counter is raised before the request, and the
												// response then reads page_success to choose the
												// append branch.
												if ((page_success * 10) < totalnum_success) {
													page_success += 1;
													initdata(page_success);
												}
											}
										});
							} else {
								list_my_invitation_list.setVisibility(View.GONE);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else if (jsonobject.length() > 0 && page_success > 1) {
						try {
							// Pull-up is switched off before parsing, so a failed parse leaves it
							// off.
							list_my_invitation_list.setMode(PullToRefreshBase.Mode.DISABLED);
							JSONArray jsonarr = jsonobject.getJSONArray("list");
							if (jsonarr.length() != 0) {
								list_my_invitation_list
										.setVisibility(View.VISIBLE);
								totalnum_success = Integer.parseInt(jsonobject
										.get("totalNumber").toString());
								// 验证是否有分页
								if ((page_success * 10) < totalnum_success) {
									list_my_invitation_list
											.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
								}
								for (int i = 0; i < jsonarr.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject jsonObj = jsonarr
											.getJSONObject(i);
									Iterator<String> it = jsonObj.keys();
									while (it.hasNext()) {
										String key = it.next();
										String value = jsonObj.getString(key);
										map.put(key, value);
									}
									list_cache_success.add(map);
								}
								myadapter.setlist(list_cache_success);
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
												if ((page_success * 10) < totalnum_success) {
													page_success += 1;
													initdata(page_success);
												}
											}
										});
							} else {
								// An empty later page keeps the list visible with the rows already
								// shown.
								list_my_invitation_list.setVisibility(View.VISIBLE);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						if (jsonobject.has("message")){
							Toast.makeText(getActivity(),
									jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
						}
						dismissdialog();
					}
				} catch (Exception ex) {
					// A failure outside the inner catches logs the raw response. dismissdialog
					// below still runs for every response.
					Log.i("MyInvitationMainActivity", jsonobject.toString());
					ex.printStackTrace();
				}
				dismissdialog();
			}
		};
	}
}
