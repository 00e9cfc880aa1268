/*
 * Posts the city name to the community list endpoint, shows each community's name, and on a tap
 * returns that community's code and name. The JSON array from the response is kept in a field so
 * that a tapped position maps back to its record. In property_switch mode the choice is also
 * written to the same stored keys that the login screen fills.
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择小区: 列出所选城市 (name) 的小区, 选定的 id 和 name 交回调用方;
 * 切换小区时 (propertyMode 为 property_switch) 把它存为当前小区
 */
public class ChoosePropertyActivity extends UserVolleyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final int ChoosePropertyCode = 10001;

	private ListView lvArea;
	/**
	 * Keeps the response list for onItemClick; row positions match its indexes because the adapter
	 * is filled in the same order.
	 */
	private JSONArray communities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_area);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.g13b_choose_community);
		findViewById(R.id.iv_back).setOnClickListener(this);
		lvArea = (ListView) findViewById(R.id.lv_area);
		lvArea.setOnItemClickListener(this);
		JSONObjectUtil param = new JSONObjectUtil();
		try {
			param.put("city", getIntent().getStringExtra("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		executeRequest(new JsonObjectRequest(Request.Method.POST, UrlConstants.getPropertyPrefixAndPortUrl()
				+ "/mobileInterface/communityInfo/list", param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				communities = response.optJSONArray("list");
				// A reply whose result is not "0", or that has no list, only toasts the server
				// message.
				if (!"0".equals(response.optString("result")) || communities == null) {
					ToastUtils.showToast(mContext, response.optString("message"));
					return;
				}
				// Each row uses list_item, with its text in listtext.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.list_item, R.id.listtext);
				for (int i = 0; i < communities.length(); i++) {
					adapter.add(communities.optJSONObject(i).optString("smallCommunityName"));
				}
				lvArea.setAdapter(adapter);
			}
		}, errorListener()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject community = communities.optJSONObject(position);
		if ("property_switch".equals(getIntent().getStringExtra("propertyMode"))) {
			// These are the keys smallCommunityCode and smallCommunityname that UserLoginActivity
			// also fills after login, so switching replaces the current community.
			Tools.putValue("smallCommunityCode", community.optString("newSmallCommunityCode"));
			Tools.putValue("smallCommunityname", community.optString("smallCommunityName"));
		}
		// The id returned to the caller is newSmallCommunityCode.
		setResult(RESULT_OK, new Intent().putExtra("id", community.optString("newSmallCommunityCode"))
				.putExtra("name", community.optString("smallCommunityName")));
		finish();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
