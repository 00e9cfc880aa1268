/*
 * Loads a paged list of service items for one category from the shop server with Volley POST
 * requests, and shows them in a pull-to-refresh list through ServicesReservationAdapter. The host
 * calls setCateid if needed, and then InitViewAndData once onCreateView has produced the view;
 * InitViewAndData resets paging and sends the first request. The request builder, the response
 * listener and the refresh callbacks share page, totalpage and isFirst. When isFirst is true, a
 * response replaces the list and the adapter; when it is false, the response's rows are appended.
 * Pull-down restarts at page 1, pull-up advances only while totalpage exceeds page, and a failed
 * load-more moves page back.
 */
package com.beltario.user.servicesreservation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.common.vo.UidBean;
import com.beltario.user.servicesreservation.adapter.ServicesReservationAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesReservationFragment extends UserVolleyBaseFragment {
	private ServicesReservationAdapter myadapter;
	private int page = 1;
	private int totalpage = 0;
	private PullToRefreshListView pulltorefresh_fastdelivery;
	private View view;
	private boolean isFirst = true;
	
	private List<Map<String, Object>> list;
	private String cateid = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls so loaded rows survive. If it is
		// still attached to an earlier container, that container's children are cleared so the
		// view can be added again without already having a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_servicesreservation_listview, null);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return view;
	}
	
	public void setCateid(String cateid){
		this.cateid = cateid;
	}
	
	/**
	 * Requires view to be set by onCreateView first, because the list is looked up inside it.
	 */
	public void InitViewAndData() {
		this.page = 1;
		this.totalpage = 0;
		this.isFirst = true;
		pulltorefresh_fastdelivery = (PullToRefreshListView)view.findViewById(R.id.pulltorefresh_fastdelivery);
		// Image loading is paused while the list scrolls or flings, and resumes when it stops.
		pulltorefresh_fastdelivery.setOnScrollListener(new PauseOnScrollListener(PictureHelper.getImageLoader(), true, true));
		
		initadFastDeliveryGoods();
	}
	
	private void initadFastDeliveryGoods(){
		StringBuffer sbf = new StringBuffer();
		// The URL is server, a colon, the port, then the fixed endpoint path, for example
		// host:8080/apkInterface.php?m=service&s=fast_list.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
		   .append(UrlConstants.getShopServerPort()).append("/apkInterface.php?m=service&s=fast_list");
		
		// The base error handling is fetched once, and the wrapper below delegates to it after
		// adjusting the page.
		final Response.ErrorListener baseErrorListener = errorListener();
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(),
				this.getFastDeliveryGoodsdata(), FastDeliveryGoodsResponseListener(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed load-more gives its page number back so the next pull-up asks for it again.
						if (!isFirst && page > 1) {
							page--;
						}
						baseErrorListener.onErrorResponse(error);
					}
				}));
		
	}
	
	/**
	 * Builds the POST body from stored values and the current page number sent as a string; if
	 * building fails, the body is returned as null.
	 */
	private JSONObject getFastDeliveryGoodsdata(){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("action", "appointment");
			jsonObject.put("user", "S"+Tools.getValue("smallCommunityCode"));
			jsonObject.put("loginuser",Tools.getValue("registerMobile"));
			jsonObject.put("catid", cateid);
			jsonObject.put("page", String.valueOf(page));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	private Response.Listener<JSONObject> FastDeliveryGoodsResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// An empty JSON object is treated as a failure and only shows the error toast.
				if (jsonobject.length() > 0) {
					try {
						// The dialog and refresh indicator are closed first, and both pull
						// directions are enabled again before the page count decides whether
						// pull-up stays.
						dismissdialog();
						pulltorefresh_fastdelivery.onRefreshComplete();
						pulltorefresh_fastdelivery.setMode(PullToRefreshBase.Mode.BOTH);
						// Load-more branch: rows from this page are appended to the existing list.
						if (!isFirst) {
							totalpage = Integer.parseInt(jsonobject.get("page_num").toString());
							// Example: with page_num 3 and page 3 just loaded, 3 <= 3, so only
							// pull-down remains.
							if(totalpage <= page){
								pulltorefresh_fastdelivery.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							}
							
							JSONArray jsonarr = jsonobject.getJSONArray("list");
							Map<String, Object> map = null;
							JSONObject jsonObj = null;
							for (int i = 0; i < jsonarr.length(); i++) {
								map = new HashMap<String, Object>();
								jsonObj = jsonarr.getJSONObject(i);
								Iterator<String> it = jsonObj.keys();
								while (it.hasNext()) {
									String key = (String) it.next();
									// JSON nulls become empty strings and every other value is
									// stored as a string, so the adapter's toString calls always
									// see text.
									String value = jsonarr.getJSONObject(i).isNull(key) ? "": jsonObj.getString(key);
									map.put(key, value);
								}
								list.add(map);
							}
							myadapter.setList(list);
							myadapter.notifyDataSetChanged();
							
							pulltorefresh_fastdelivery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
		
								}
							});
							// The refresh listeners are installed again on every response; both
							// branches install the same behavior.
							pulltorefresh_fastdelivery.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

								@Override
								public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
									page = 1;
									totalpage = 0;
									isFirst = true;
									initadFastDeliveryGoods();
								}

								@Override
								public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
									// Pull-up does nothing on the last page, so page never passes
									// totalpage.
									if (totalpage > page) {
										page++;
										initadFastDeliveryGoods();
									}
								}
							});
						} else {
							//无内容时转向提示界面
							if(jsonobject.toString().length() == 0
									||jsonobject.getJSONArray("list").length()==0){
								pulltorefresh_fastdelivery.setVisibility(View.GONE);
								((TextView)view.findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
								// isFirst is cleared here too, because this return skips the
								// shared reset at the end.
								isFirst = false;
								return;
							}
							// Shows the list again in case an earlier empty result had hidden it.
							pulltorefresh_fastdelivery.setVisibility(View.VISIBLE);
							((TextView)view.findViewById(R.id.tx_message)).setVisibility(View.GONE);
							// A first-page load, including after pull-down, starts a new list, so
							// earlier rows are dropped rather than duplicated.
							list = new ArrayList<Map<String, Object>>();
							totalpage = Integer.parseInt(jsonobject.get("page_num").toString());
							// When present, the returned userid is saved through Tools and
							// UidBean.
							if(!jsonobject.isNull("userid")){
								Tools.putValue("shopUserId", jsonobject.getString("userid"));
								UidBean.getInstant().setUid(jsonobject.getString("userid")); 
							}
							
							
							if(totalpage <= page){
								pulltorefresh_fastdelivery.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							}
							JSONArray jsonarr = jsonobject.getJSONArray("list");
							Map<String, Object> map = null;
							JSONObject jsonObj = null;
							
							for (int i = 0; i < jsonarr.length(); i++) {
								map = new HashMap<String, Object>();
								jsonObj = jsonarr.getJSONObject(i);
								Iterator<String> it = jsonObj.keys();
								while (it.hasNext()) {
									String key = (String) it.next();
									String value = jsonarr.getJSONObject(i).isNull(key) ? "": jsonObj.getString(key);
									map.put(key, value);
								}
								list.add(map);
							}
							// A new adapter is created for every first page and is then reused by
							// later appends.
							myadapter = new ServicesReservationAdapter(getActivity(), list); 
							pulltorefresh_fastdelivery.setAdapter(myadapter);
							
							pulltorefresh_fastdelivery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
									
								}
							});
		
							pulltorefresh_fastdelivery.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		
								@Override
								public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
									
									page = 1;
									totalpage = 0;
									isFirst = true;
									initadFastDeliveryGoods();
								}
		
								@Override
								public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
									if (totalpage > page) {
										page++;
										initadFastDeliveryGoods();
									}
								}
							});
						}
						// After any handled response, later responses append until pull-down sets
						// isFirst again.
						isFirst = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showErrortoast();
				}
			}
		};
	}
	
}
