/*
 * Shows a paged list of point-exchange order records loaded by POST requests, filtered by the
 * status chosen with four radio buttons. Checking a button stores its filter code in search and
 * reloads page 1. Pulling down reloads from the start, and pulling up asks for the page after
 * curPage. Each response is parsed into maps of string values and passed to refreshUI, which
 * replaces or extends the shared list. Tapping a row opens the detail screen with that row's id.
 */
package com.beltario.user.integral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.integral.adapter.IntegralChangeRecordsAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分兑换记录
 */
public class IntegralChangeRecordsActivity extends UserVolleyBaseActivity
		implements OnClickListener, OnCheckedChangeListener {
	private ImageView img_back;
	/**
	 * curPage is the last page merged into list. Requests and refreshUI both read it, and
	 * refreshUI updates it.
	 */
	private int curPage = 1, totalpage = 0;
	private List<Map<String, Object>> list;
	private IntegralChangeRecordsAdapter myadapter;
	private PullToRefreshListView pull_records;
	RadioButton radio_all, radio_beship, radio_receivegoods, radio_complete;
	/**
	 * Status filter code ("0" to "3") sent with every request; null until a radio button is first
	 * checked.
	 */
	String search;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralchangerecords);
		pull_records = (PullToRefreshListView) findViewById(R.id.pull_records);

		pull_records.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The pull-to-refresh list puts a header row at position 0, so the first record
				// arrives as position 1 and needs the minus one.
				String orderId = (String) list.get(position - 1).get("id");
				Intent intent = new Intent(IntegralChangeRecordsActivity.this,
						IntegralChangeRecordsDetailActivity.class);
				intent.putExtra("orderId", orderId);
				startActivityForResult(intent, 1001);
			}
		});

		pull_records
				.setOnRefreshListener(new OnRefreshListener2()
				{
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView)
					{
						// Page 0 is handled like page 1 by refreshUI, which replaces the list and
						// sets curPage back to 1.
						curPage = 0;
						initdata(curPage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView)
					{
						// For example, with curPage 2 this requests page 3, which is appended only
						// if curPage is still 2 when the response arrives.
						initdata(curPage + 1);
					}
				});
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		radio_all = (RadioButton) findViewById(R.id.radio_all);
		radio_beship = (RadioButton) findViewById(R.id.radio_beship);
		radio_receivegoods = (RadioButton) findViewById(R.id.radio_receivegoods);
		radio_complete = (RadioButton) findViewById(R.id.radio_complete);
		radio_all.setOnCheckedChangeListener(this);
		radio_beship.setOnCheckedChangeListener(this);
		radio_receivegoods.setOnCheckedChangeListener(this);
		radio_complete.setOnCheckedChangeListener(this);
		// Checking this button calls onCheckedChanged, which makes the first load with filter "0".
		radio_all.setChecked(true);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The button being unchecked also fires this listener, so only the newly checked one acts
		// and a switch sends one request.
		if(isChecked) {
			switch (buttonView.getId()) {
				case R.id.radio_all:
					search = "0";
					curPage = 1;
					initdata(1);
					break;
				case R.id.radio_beship:
					search = "1";
					curPage = 1;
					initdata(1);
					break;
				case R.id.radio_receivegoods:
					search = "2";
					curPage = 1;
					initdata(1);
					break;
				case R.id.radio_complete:
					search = "3";
					curPage = 1;
					initdata(1);
					break;
				default:
					break;
			}
		}
	}

	/** 初始化数据 */
	private void initdata(final int page) {
		StringBuffer sbf = new StringBuffer();
		// Only the URL text is used; calling toString here has no effect.
		sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append(
				"/appInterface.php?m=points&s=points_order_list&version=3.0").toString();
		
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				getSystemMessageParams(page),
				LawmessageResponseListener(page),
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pull_records.onRefreshComplete();
						// Both pull directions are turned on again after a failure so the user can
						// retry.
						pull_records.setMode(Mode.BOTH);
						String errorInfo = VolleyErrorHelper.getMessage(
								error, mContext);
						showErrortoast(errorInfo);
						dismissdialog();
					}
				}));
	}

	/** 传递参数 */
	private JSONObject getSystemMessageParams(int page) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("uname",
					String.valueOf(Tools.getValue("registerMobile")));
			jsonObject.put("search", search);
			jsonObject.put("page", String.valueOf(page));
		} catch (Exception ex) {
			ex.printStackTrace();
			// If building fails, the request is sent with no body.
			jsonObject = null;
		}
		return jsonObject;
	}

	/** 返回的结果 */
	private Response.Listener<JSONObject> LawmessageResponseListener(
			final int page) {
		// The filter is captured when the request is made so that a response for an earlier filter
		// can be told apart from the current one.
		final String reqSearch = search;
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					dismissdialog();
					pull_records.onRefreshComplete();
					pull_records.setMode(Mode.BOTH);
					// A result of "0" means success; any other value, or a missing result, goes to
					// the else branch.
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result"))) {
						pull_records.setVisibility(View.VISIBLE);
						findViewById(R.id.tx_message).setVisibility(View.GONE);
						totalpage = Integer.parseInt(jsonobject.get("page")
								.toString());
						JSONArray jsonarr = jsonobject.getJSONArray("list");
						List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
						// Every field of every record is stored as a string via getString,
						// whatever its JSON type.
						for (int i = 0; i < jsonarr.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObj = jsonarr.getJSONObject(i);
							Iterator<?> it = jsonObj.keys();
							while (it.hasNext()) {
								String key = (String) it.next();
								String value = jsonObj.getString(key);
								map.put(key, value);
							}
							tempList.add(map);
						}
						// A response is dropped if the user picked another filter while it was in
						// flight, so it can't mix into the new list.
						if (reqSearch != null && reqSearch.equals(search)) {
							refreshUI(page, tempList);
						}
					} else {
						// Failure on the first page hides the list and shows the message; failure
						// on a later page leaves the loaded records visible.
						if (page == 1 || page == 0) {
							pull_records.setVisibility(View.GONE);
							TextView tx_message = (TextView) findViewById(R.id.tx_message);
							tx_message.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception ex) {
					// A parse error hides the list whatever page was requested.
					ex.printStackTrace();
					pull_records.setVisibility(View.GONE);
					TextView tx_message = (TextView) findViewById(R.id.tx_message);
					tx_message.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/** 更新界面 */
	public void refreshUI(int page, List<Map<String, Object>> tempList) {
		// For page 0 or 1 the list is replaced outright by the fetched records, and the empty list
		// made just before is overwritten.
		if (page == 0 || page == 1) {
			curPage = 1;
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			list = tempList;
		} else if (curPage == page - 1) {
			curPage = page;
			list.addAll(tempList);
		}
		// The adapter is created on the first result; later results swap the list in and redraw.
		if (myadapter == null) {
			myadapter = new IntegralChangeRecordsAdapter(mContext, list);
			pull_records.setAdapter(myadapter);
		} else {
			myadapter.setlist(list);
			myadapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		default:
			break;
		}
	}

}
