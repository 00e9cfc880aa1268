/*
 * Loads the user's authorization records from the server ten to a page and shows them in a
 * pull-to-refresh list. initViewAndData must run after onCreateView has inflated the view; it
 * resets the page counter, total and row list, then requests page 1, posting userId and pageIndex.
 * The response listener flattens each item into a string map and appends it to list_anthorization,
 * building the adapter on page 1 and refreshing it on later pages. The pull-up listener it
 * installs advances anthorizationpage and requests again, so the counter, total and row list are
 * shared between listener and requests.
 */
package com.beltario.user.invitation.fragment;

import android.os.Bundle;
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
import com.beltario.user.invitation.adapter.MyAnthorizationMainAdapter;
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

public class AnthorizationFragment extends UserVolleyBaseFragment{
	private View view;
	private PullToRefreshListView list_my_invitation_list;
	private MyAnthorizationMainAdapter myanthorizationadapter;
	private int anthorizationtotalnum = 0;
	private int anthorizationpage = 1;
	private List<Map<String, Object>> list_anthorization;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// The inflated view is kept in the field and reused when the fragment's view is
			// recreated.
			if (view == null) {
				view = inflater.inflate(R.layout.fragment_anthorization, null);
				
			}
			// A reused view may still be attached to its old container; clearing all children of
			// that parent frees it so it can be returned again.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
			return view;
	}
	/**
	 * Called from outside after onCreateView, since it looks up the list in the cached view;
	 * calling it again restarts at page 1 with an empty row list.
	 */
	public void initViewAndData(){
		list_my_invitation_list = (PullToRefreshListView) view
				.findViewById(R.id.list_my_invitation_list);
		anthorizationtotalnum = 0;
		anthorizationpage = 1;
		list_anthorization = new ArrayList<Map<String, Object>>();
		
		initanthorizationdata(anthorizationpage);
	}
	private void initanthorizationdata(int page) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/authorize/list");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(),
		 getanthorizationlistparams(page),
				anthorizationResponseListener(), errorListener()));
	}
	private JSONObject getanthorizationlistparams(int page) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId",
					String.valueOf(Tools.getValue("userId")));

			jsonObject.put("pageIndex", String.valueOf(page));

		} catch (Exception e) {
			e.printStackTrace();
			// If building the body throws, null is returned and handed to the request as its body.
			jsonObject = null;
		}
		return jsonObject;
	}
	private Response.Listener<JSONObject> anthorizationResponseListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject jsonobject) {
				try {
					// Only a "result" of "0" takes the data path; any other value, or a missing
					// key, goes to the message toast below.
					if(jsonobject.has("result")&&"0".equals(jsonobject.getString("result"))){ //成功
							list_my_invitation_list.setVisibility(View.VISIBLE);
							list_my_invitation_list.onRefreshComplete();
							list_my_invitation_list
									.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							// The object holds at least "result" here, so length() > 0 always
							// holds and the branch is picked by the page number alone.
							if (jsonobject.length() > 0 && anthorizationpage == 1) {
								try {
									anthorizationtotalnum = Integer.parseInt(jsonobject
											.get("totalNumber").toString());
									// Pulling is turned off once the first page covers the total:
									// with 8 records, 8 <= 10 disables it; with 25 it stays on.
									if (anthorizationtotalnum <= anthorizationpage * 10) {
										list_my_invitation_list
												.setMode(PullToRefreshBase.Mode.DISABLED);
									}
									JSONArray jsonarr = jsonobject
											.getJSONArray("list");
									if (jsonarr.length() != 0) {
										list_my_invitation_list.setVisibility(View.VISIBLE);
									for (int i = 0; i < jsonarr.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										JSONObject jsonObj = jsonarr
												.getJSONObject(i);
										Iterator<?> jsonobje = jsonObj
												.keys();
										// Every field of an item is stored in its string form, so
										// numbers arrive in the map as text.
										while (jsonobje.hasNext()) {
											String key = (String) jsonobje
													.next();
											String value = jsonObj
													.getString(key);
											map.put(key, value);
										}
										list_anthorization.add(map);
									}
									// A new adapter is created only for page 1; later pages reuse
									// it through setlist.
									myanthorizationadapter = new MyAnthorizationMainAdapter(
											getActivity(),
											list_anthorization );
									list_my_invitation_list
											.setAdapter(myanthorizationadapter);
									list_my_invitation_list
											.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
												@Override
												public void onPullDownToRefresh(
														PullToRefreshBase<ListView> refreshView) {
												}

												@Override
												public void onPullUpToRefresh(
														PullToRefreshBase<ListView> refreshView) {
													// From page 1 this can only move to page 2; the
													// listener registered when page 2 arrives with rows
													// replaces this one.
													if (anthorizationtotalnum>10 && anthorizationpage == 1) {
														anthorizationpage++;
														initanthorizationdata(anthorizationpage);
													}

												}
											});
									}else{
										// An empty first page hides the list instead of showing it
										// empty.
										list_my_invitation_list.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (jsonobject.length() > 0
									&& anthorizationpage > 1) {
								try {
									anthorizationtotalnum = Integer.parseInt(jsonobject
											.get("totalNumber").toString());
									if (anthorizationtotalnum <= anthorizationpage * 10) {
										list_my_invitation_list
												.setMode(PullToRefreshBase.Mode.DISABLED);
									}
									JSONArray jsonarr = jsonobject
											.getJSONArray("list");
									if(jsonarr.length() != 0){
										list_my_invitation_list.setVisibility(View.VISIBLE);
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
										list_anthorization.add(map);
									}
									// The same list object is handed back to the adapter, which
									// then redraws with the appended rows.
									myanthorizationadapter.setlist(list_anthorization);
									myanthorizationadapter.notifyDataSetChanged();
									list_my_invitation_list
											.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
												@Override
												public void onPullDownToRefresh(
														PullToRefreshBase<ListView> refreshView) {
												}

												@Override
												public void onPullUpToRefresh(
														PullToRefreshBase<ListView> refreshView) {
													// With 25 rows, page 2 covers 20 and 25 > 20,
													// so page 3 is fetched. A total of 30 also fetches
													// page 3; a total of 20 loads nothing more.
													if (anthorizationtotalnum
															> anthorizationpage * 10) {
														anthorizationpage++;
														initanthorizationdata(anthorizationpage);
													}

												}
											});
									
								} else{
									// An empty later page leaves the list visible and keeps the
									// listener set by the previous page.
									list_my_invitation_list.setVisibility(View.VISIBLE);
								}
								}  catch (Exception e) {
									e.printStackTrace();
								}
							}
					}else {
						// The server's message, when present, is shown as a short toast.
						if(jsonobject.has("message")){
							Toast.makeText(getActivity(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
						}
						dismissdialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on every path, including after a caught exception; on the failure branch
				// dismissdialog is therefore called twice.
				dismissdialog();
			}
		};
	}
}
