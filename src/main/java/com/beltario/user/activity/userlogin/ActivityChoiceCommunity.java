/*
 * Lets the user search for a community by name and pick one. Each text change clears the shown
 * list and POSTs the typed text to communityInfo/list. The reply handler keeps only rows in which
 * some field contains that text, and MyAdapter shows them by reading SmallCommunityList directly.
 * Tapping a row stores its smallCommunityName and POSTs it to findArea; a non-empty reply is put
 * into the next screen's extras along with the incoming visitor extra. The back image and the
 * hardware back key both clear the shown list before leaving.
 */
package com.beltario.user.activity.userlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityChoiceCommunity extends UserVolleyBaseActivity implements View.OnClickListener {

	private static final String TAG = "Activity_Choice_Community";

	private ImageView community_back;// activity退出
	private EditText choice_community_edt; // 输入框
	private ListView mlistView;
	private MyAdapter mAdapter;

	private String name;

	/**
	 * Holds the latest input text and is read both when building the search body and when
	 * filtering a reply, so each reply is filtered against whatever was typed when it arrives.
	 */
	private CharSequence edtName;
	private boolean type = true;

	/**
	 * Rows from the findArea reply, passed on to ActivityChoiceCommunitySecond; onCreate replaces
	 * this initial instance.
	 */
	private ArrayList<Map<String, String>> communitylist = new ArrayList<Map<String, String>>();
	/**
	 * Rows currently shown; MyAdapter indexes it by position, so each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> SmallCommunityList = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_search_community);
		communitylist = new ArrayList<Map<String, String>>();
		init();
	}

	private void init() {
		community_back = (ImageView) findViewById(R.id.community_back);
		community_back.setOnClickListener(this);

		choice_community_edt = (EditText) findViewById(R.id.choice_community_edt);

		/**
		 * 输入框监听，从服务器请求数据
		 */
		choice_community_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				edtName = s;
				if (type) {
					// Cleared before each request; each successful response also replaces it.
					SmallCommunityList.clear();
					mAdapter.notifyDataSetChanged();
					inquireCityFromServer();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mlistView = (ListView) findViewById(R.id.list_show_community);
		mAdapter = new MyAdapter(this);
		mlistView.setAdapter(mAdapter);

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes SmallCommunityList because the adapter reports that list's
				// size; the name is kept in a field for getCommunityInfo to read.
				name = SmallCommunityList.get(position).get("smallCommunityName").toString();

				request_server();

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 退出activity
		case R.id.community_back:
			SmallCommunityList.clear();
			finish();
			break;
		}

	}

	/**
	 * 接收输入框输入的小区名称，向服务器请求数据
	 */
	private void inquireCityFromServer() {
		// 请求数据路径
		StringBuffer sbf = new StringBuffer();

		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/communityInfo/list");

		// The request body is built by inputCityInfo, which reads edtName at this moment.
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), inputCityInfo(),
				returnCommunityListener(), errorListener()));
	}

	/**
	 * 封装一个请求json
	 */
	private JSONObject inputCityInfo() {
		// 键值对
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallCommunityName", edtName);
		} catch (Exception e) {
			e.printStackTrace();
			// If put fails, the method returns null and the request is built with a null body.
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 处理服务器返回获取小区数据
	 */
	private Response.Listener<JSONObject> returnCommunityListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// Only a result of "0" is handled; otherwise the list stays as it was, already
					// cleared when the text changed.
					if ("0".equals(jsonobject.getString("result"))) {
						JSONArray jsonarr = jsonobject.getJSONArray("list");

						// Cleared again so that when replies for several keystrokes arrive, only
						// the matches of the last processed reply remain instead of piling up.
						SmallCommunityList.clear();
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonarr.get(i);
							Map<String, String> map = new HashMap<String, String>();
							boolean matched = false;
							@SuppressWarnings("unchecked")
							Iterator<String> it = jsonObj.keys();
							while (it.hasNext()) {
								String key = it.next();
								String value = jsonObj.getString(key);

								// An empty string is contained in every value, so the emptiness
								// check stops empty input from matching everything. All fields
								// are stored, and the row map is appended once if any field
								// matches.
								map.put(key, value);
								if (value.contains(edtName) && !TextUtils.isEmpty(edtName)) {
									matched = true;
								}

							}
							// For input "Park", a row {smallCommunityName: "Green Park", id: "7"}
							// is kept whole with both keys because one field matches; with empty
							// input no row is kept.
							if (matched) {
								SmallCommunityList.add(map);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 接收选择的小区名称向服务器请求小区方格号
	 */
	private void request_server() {
		// 请求数据路径
		StringBuffer sbf = new StringBuffer();

		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/communityInfo/findArea");

		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getCommunityInfo(),
				receiveCommunityListener(), errorListener()));

		Log.i("11111111", sbf.toString());
	}

	/**
	 * 封装一个请求json
	 */
	public JSONObject getCommunityInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		
		try {
			jsonObject.put("smallCommunityName", name);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * JSONObject类型数据处理
	 */
	private Response.Listener<JSONObject> receiveCommunityListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if ("0".equals(jsonobject.getString("result"))) {
						JSONArray jsonarr = jsonobject.getJSONArray("list");

						// Cleared so that a second selection does not append to rows from an
						// earlier reply.
						communitylist.clear();
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonarr.get(i);
							Map<String, String> map = new HashMap<String, String>();
							@SuppressWarnings("unchecked")
							Iterator<String> it = jsonObj.keys();
							while (it.hasNext()) {
								String key = it.next();
								String value = jsonObj.getString(key);
								map.put(key, value);
							}
							communitylist.add(map);
							Log.i(TAG, "已执行communitylist数据添加" + communitylist.size());
						}
						// A non-empty area list clears the search list and goes to the next
						// screen; an empty one toasts the server's message instead.
						if (communitylist.size() > 0) {
							SmallCommunityList.clear();
							mAdapter.notifyDataSetChanged();
							Intent intent = new Intent(mContext, ActivityChoiceCommunitySecond.class);
							Bundle bundle = new Bundle();
							bundle.putString("visitor", getIntent().getStringExtra("visitor"));
							// The whole communitylist is the single element of a raw ArrayList
							// stored under "list", so the receiver gets a one-element list whose
							// element is the row list.
							ArrayList bundleList = new ArrayList();
							bundleList.add(communitylist);
							bundle.putParcelableArrayList("list", bundleList);

							intent.putExtras(bundle);
							enterActivityWithFinish(intent);
						} else {
							ToastUtils.showToast(mContext, jsonobject.getString("message"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 监听手机物理键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		// Only the first back-key event is consumed here; repeats and other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			SmallCommunityList.clear();
			exitActivity();
			retValue = true;

		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * MyAdapter继承自BaseAdapter
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private MyAdapter(Context c) {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return SmallCommunityList == null ? 0 : SmallCommunityList.size();
		}

		@Override
		public Object getItem(int position) {
			return SmallCommunityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View ConvertView, ViewGroup parent) {
			// Each call inflates a fresh row and shows only the smallCommunityName field of that
			// position's map.
			View view = inflater.inflate(R.layout.listitem_community, null);
			TextView CommunityName = (TextView) view.findViewById(R.id.h_smallCommunityName);
			CommunityName.setText(SmallCommunityList.get(position).get("smallCommunityName"));

			return view;
		}

	}

}
