/*
 * Shows the user's wallet transactions in an expandable list grouped by month, with pull-down
 * reloading page 1 and pull-up asking for the next page. On create it first draws the page-1 JSON
 * array cached in a local database table, then requests page 1 from the server. Each successful
 * response hands its "lists" array to refreshListUI, which resets or extends transactTimeList
 * (group headers) and transactMap (month key to rows) and gives both to TransactListAdapter.
 * curPage holds the last page merged. Tapping a row opens TransactDetailsActivity with that row's
 * value object.
 */
package com.beltario.user.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.wallet.adapter.TransactListAdapter;
import com.beltario.user.wallet.vo.TransactDetailsVo;
import com.beltario.user.wallet.vo.TransactJSON;
import com.beltario.user.wallet.vo.TransactTimeVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactListActivity extends UserVolleyBaseActivity implements View.OnClickListener{
	/**
	 * Pull-to-refresh wrapper; the ExpandableListView it contains is kept in actualListview.
	 */
	PullToRefreshExpandableListView elv_transact_list;
	/**
	 * Never reassigned, only cleared, so the adapter keeps seeing this same list instance.
	 */
	ArrayList<TransactTimeVo> transactTimeList = new ArrayList<TransactTimeVo>();
	/**
	 * Replaced by a new map on every page-1 reset, which is why the adapter must be handed it
	 * again after each refresh.
	 */
	Map<String, List<TransactDetailsVo>> transactMap;
	TransactListAdapter listAdapter;
	ExpandableListView actualListview;
	/**
	 * Compared against the page of each response to decide between resetting, advancing or only
	 * appending rows.
	 */
	int curPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transact_list);
		initView();
		initData();
	}

	public void initView(){
		findViewById(R.id.img_back).setOnClickListener(this);
		elv_transact_list = (PullToRefreshExpandableListView) this.findViewById(R.id.elv_transact_list);
		actualListview = elv_transact_list.getRefreshableView();
		elv_transact_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Setting curPage to 1 before the request makes the page-1 response match the
				// reset branch in refreshListUI, so old rows are dropped.
				TransactListActivity.this.curPage = 1;
				loadTransactList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// refreshListUI moves curPage forward only when the response is exactly one page
				// past it.
				loadTransactList(curPage + 1);
			}
		});
		actualListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The adapter finds the row by the group's month key, then by its index in that
				// month's list.
				TransactDetailsVo detailsVo = listAdapter.getChild(groupPosition, childPosition) ;
                Intent intent = new Intent(TransactListActivity.this,TransactDetailsActivity.class);
                intent.putExtra("transactDetailsVo", detailsVo);
                startActivityForResult(intent, 10010);
				// Returning false reports the click as not handled.
				return false;
			}
		});
	}
	public void initData(){
		// Starts empty so the cached render and the first response have a map to fill.
		transactMap = new HashMap<String, List<TransactDetailsVo>>();
        List<TransactJSON> tempList = null;
        try {
            // refreshListUI deletes every row before saving one, so the first row found is the
            // latest cached page-1 array.
            tempList = DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(TransactJSON.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (tempList !=null && tempList.size() >0){
			JSONArray array = null;
			try {
				// If parsing fails, array stays null and refreshListUI with page 1 shows the
				// empty-message view.
				array = new JSONArray(tempList.get(0).getTransactJSON().toString());
			} catch (JSONException e) {
			}
			// With curPage equal to 1, the cached array goes through the reset branch, which also
			// writes it back to the cache.
			curPage = 1;
			refreshListUI(1,array);
		}
		curPage = 1;
		// The network load runs even after a cached render; its page-1 response replaces the
		// cached rows.
		loadTransactList(1);
	}
	private void loadTransactList(final int page){
		StringBuffer sbf = new StringBuffer(UrlConstants.getPropertyPrefixAndPortUrl());
		sbf.append("/mobileInterface/user/mywallet/pdl");
		// The page is captured by the response listener, so the reply is merged as that page
		// whatever curPage is by then.
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getGoodsParams(page),goodsResponseListener(page), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrortoast();
                ((TextView) findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
                elv_transact_list.setVisibility(View.GONE);
				elv_transact_list.onRefreshComplete();
                elv_transact_list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

            }
		}));
	}
	
	/**
	 * Builds the POST body: the stored registered mobile number, the page number and a fixed page
	 * size of 10, all as strings. If any put throws, null is returned.
	 */
	private JSONObject getGoodsParams(int page) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobileNum", Tools.getValue("registerMobile"));
			jsonObject.put("pageNum", String.valueOf(page));
			jsonObject.put("pageSize", String.valueOf(10));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	private Response.Listener<JSONObject> goodsResponseListener(final int page) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					elv_transact_list.onRefreshComplete();
					// Restores pull-up paging, which the error listener turns off.
					elv_transact_list.setMode(PullToRefreshBase.Mode.BOTH);
					elv_transact_list.setVisibility(View.VISIBLE);
					// A result of "0" means success; any other value shows the server's message
					// and leaves the list unchanged.
					if ("0".equals(jsonobject.optString("result"))) {
						Log.d("请求返回", jsonobject.toString());
						JSONArray jsonArray = jsonobject.optJSONArray("lists");
						if (transactMap == null) {
							transactMap = new HashMap<String, List<TransactDetailsVo>>();
						}
						refreshListUI(page,jsonArray);
					} else {
						ToastUtils.showToast(TransactListActivity.this, jsonobject.optString("message"));
					}
				} catch (Exception ex) {
					showErrortoast();
					ex.printStackTrace();
				}
			}
		};
	}
	public void refreshListUI(int page,JSONArray jsonArray){
		TextView tx_message = (TextView) this.findViewById(R.id.tx_message);
		tx_message.setVisibility(View.GONE);
		elv_transact_list.setVisibility(View.VISIBLE);
		// Reset case: e.g. after pull-down sets curPage to 1, the page-1 reply clears groups and
		// rows and replaces the cache; page 0 is handled like page 1.
		if (curPage ==  page && (page == 1 || page == 0)){
			curPage = 1;
			this.transactMap = new HashMap<String, List<TransactDetailsVo>>();
			this.transactTimeList.clear();
			if (jsonArray !=null){
				try{
					// deleteAll then save keeps the cache table at one row. A non-null but empty
					// array is cached too.
					DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(TransactJSON.class);
					TransactJSON json = new TransactJSON();
					json.setTransactJSON(jsonArray.toString());
					DataBaseHelper.getInstance().getDbUtilsInstance(mContext).save(json);
				}catch (DbException e){
					e.printStackTrace();
				}
			}
		}else if (curPage == page-1){
			curPage = page;
		}
		if(jsonArray!=null&&jsonArray.length()>0){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				TransactDetailsVo detailsVo = new TransactDetailsVo();
				// The month key is the first two "-"-separated parts of the time, e.g. "YYYY-MM-DD
				// hh:mm" gives "YYYY-MM".
				String[] date = jsonObj.optString("time").split("-");
				String dateKey = date[0]+"-"+date[1];
				detailsVo.setDateKey(dateKey);
				detailsVo.setTranAmount(jsonObj.optString("price"));
				detailsVo.setTranId(jsonObj.optString("id"));
				detailsVo.setTranPic(jsonObj.optString(""));
				detailsVo.setFlowwID(jsonObj.optString("flowwID"));
				// Every row gets the same fixed status text.
				detailsVo.setTranStatus("交易成功");
				detailsVo.setTranTime(jsonObj.optString("time"));
				detailsVo.setTranTitle(jsonObj.optString("note"));
				detailsVo.setTranType(jsonObj.optString("mold"));

				// A month already seen gets the row appended to its existing list.
				if (transactMap.containsKey(dateKey)){
					List<TransactDetailsVo> detailsVos = transactMap.get(dateKey);
					detailsVos.add(detailsVo);
					transactMap.put(dateKey, detailsVos);
				}else{
					List<TransactDetailsVo> detailsVos = new ArrayList<TransactDetailsVo>();
					TransactTimeVo timeVo = new TransactTimeVo();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
					// Formatted with the device clock and default time zone, in the same "yyyy-MM"
					// shape as dateKey.
					String curMonth = dateFormat.format(new Date());
					if (curMonth.equals(dateKey)){
						timeVo.setTranMonth("本月");
						// tranTime holds the month key that the adapter uses to find this group's
						// rows.
						timeVo.setTranTime(dateKey);
					}else{
						// December headers include the year; other months show the month part
						// only, e.g. "05" gives "05月" with its leading zero.
						if ("12".equals(date[1])){
							timeVo.setTranMonth(date[0]+"年"+date[1]+"月");
						}else{
							timeVo.setTranMonth(date[1]+"月");
						}
						timeVo.setTranTime(dateKey);
					}
					transactTimeList.add(timeVo);
					detailsVos.add(detailsVo);
					transactMap.put(dateKey, detailsVos);
				}
			}
		}else{
			// An empty or null page 1 shows the message view; an empty later page leaves the
			// current list in place.
			if (page ==1){
				tx_message.setVisibility(View.VISIBLE);
				elv_transact_list.setVisibility(View.GONE);
			}
		}

		// The first call builds the adapter and styles the list once; later calls pass the current
		// collections to the same adapter.
		if (listAdapter == null){
			listAdapter = new TransactListAdapter(this, transactTimeList, transactMap);
			actualListview = elv_transact_list.getRefreshableView();
			actualListview.setGroupIndicator(null);
			actualListview.setDividerHeight(0);
			actualListview.setDivider(getResources().getDrawable(android.R.color.transparent));
			actualListview.setChildDivider(getResources().getDrawable(android.R.color.transparent));
			actualListview.setAdapter(listAdapter);
			for (int i = 0; i < transactTimeList.size(); i++) {
				actualListview.expandGroup(i);
			}
			// groups stay expanded; swallow clicks on headers
			actualListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
		}else{
			listAdapter.setTranTimeList(transactTimeList);
			// Needed because a reset puts a new map in transactMap while the adapter still holds
			// the old one.
			listAdapter.setTranDetMap(transactMap);
			listAdapter.notifyDataSetChanged();
			// Groups added by this page must be expanded too, since header clicks cannot expand
			// them.
			for (int i = 0; i < transactTimeList.size(); i++) {
				actualListview.expandGroup(i);
			}
			actualListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener; it closes the screen.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
