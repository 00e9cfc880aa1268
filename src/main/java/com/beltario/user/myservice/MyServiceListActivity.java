/*
 * Shows the signed-in user's services as a list loaded from the server. onCreate reads the stored
 * user id, token and device id; with a non-empty user id it POSTs them to the my/home endpoint,
 * otherwise it hides the list and shows the message view. The response listener copies each "list"
 * entry, except codes 0003 and 0016, into a string map, gives the maps to MyServiceListAdapter,
 * and routes taps by serviceCode to a native screen or to a web view opened on the entry's link.
 * list_service is written by the response handler and read by the click handler, which indexes it
 * by row position.
 */
package com.beltario.user.myservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.base.NormalWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.law.activity.LawAdviceActivity;
import com.beltario.user.myservice.adapter.MyServiceListAdapter;
import com.beltario.user.repairservice.activity.RepairServiceListActivity;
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

/**
 * 我的服务 页面
 */
public class MyServiceListActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	private List<Map<String, Object>> list_service;
	private Map<String, Object> map_service;
	private ListView list_services;
	private MyServiceListAdapter myadapter;
	private String userId, token;
	private String deviceid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_service_list);
		// The progress dialog opened here is closed first thing in the response listener.
		this.showprocessdialog();

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		userId = Tools.getValue("userId");
		token = Tools.getValue("key_tone");
		deviceid = Tools.getValue("DeviceId");
		list_services = (ListView) this.findViewById(R.id.list_services);
		// A null or empty user id means no request is sent and only the message view is shown.
		if (userId != null && !"".equals(userId)) {
			this.initservice();
		} else {
			list_services.setVisibility(View.GONE);
			TextView tx_message = (TextView) findViewById(R.id.tx_message);
			tx_message.setVisibility(View.VISIBLE);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.exitActivity();
			break;
		}
	}

	private void initservice() {
		StringBuffer sbf = new StringBuffer();
		// Full URL is the configured prefix-and-port followed by this fixed path.
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append("/mobileInterface/service/my/home");
		// Success goes to serviceHomeResponseListener; failures go to the inherited errorListener.
		JsonObjectRequest mJsonrequest_service = new JsonObjectRequest(Request.Method.POST, sbf.toString(),
				getserviceinfo(), serviceHomeResponseListener(), errorListener());
		this.executeRequest(mJsonrequest_service);

	}

	/**
	 * Body carries three fields; phoneUserId is read again from Tools rather than from the userId
	 * field.
	 */
	private JSONObject getserviceinfo() {
		JSONObjectUtil	jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("phoneUserId", Tools.getValue("userId"));
			jsonObject.put("phoneDeviceId", deviceid);
			jsonObject.put("token", token);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> serviceHomeResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				// Dismissed before parsing so the dialog closes whichever branch below runs.
				MyServiceListActivity.this.dismissdialog();
				try {
					// A new list per response, so the click handler always sees the latest data.
					list_service = new ArrayList<Map<String, Object>>();
					if (jsonobject.has("list")) {
						JSONArray jsonarr = jsonobject.getJSONArray("list");
						for (int i = 0; i < jsonarr.length(); i++) {
							// Entries without a serviceCode are skipped, as well as codes 0003 and
							// 0016.
							if (jsonarr.getJSONObject(i).has("serviceCode") &&
									!"0003".equals(jsonarr.getJSONObject(i).optString("serviceCode")) &&
									!"0016".equals(jsonarr.getJSONObject(i).optString("serviceCode").toString())) {
								JSONObject jsonObj = jsonarr.getJSONObject(i);
								map_service = new HashMap<String, Object>();
								Iterator<String> it = jsonObj.keys();
								String key;
								String value;
								while (it.hasNext()) {
									key = it.next();
									// Every value is stored as a string, and empty,
									// whitespace-only or JSON null values become the literal
									// "null"; for example {"summary":"  "} stores summary="null",
									// so the adapter's toString calls do not meet null for keys
									// that exist.
									value = ((null == jsonObj.getString(key) || "".equals(jsonObj.getString(key).trim()))||
											jsonObj.isNull(key)) ? "null" : jsonObj.getString(key);
									map_service.put(key, value);									
								}
								list_service.add(map_service);
							}
						}
						// If filtering removed every entry, the message view replaces the list.
						if (list_service.size() == 0) {
							list_services.setVisibility(View.GONE);
							TextView tx_message = (TextView) findViewById(R.id.tx_message);
							tx_message.setVisibility(View.VISIBLE);
						} else {
							myadapter = new MyServiceListAdapter(mContext, list_service);
							list_services.setAdapter(myadapter);
							list_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									// arg2 is the tapped row position, which matches the index
									// into list_service because the adapter was built from that
									// same list.
									try {
										// Codes 0031 and 0002 open native screens; any other code
										// opens a titled web view.
										if ("0031".equals(list_service.get(arg2).get("serviceCode").toString())) {
											Intent intent = new Intent();
											intent.setClass(mContext, LawAdviceActivity.class);
											startActivity(intent);
										} else if ("0002".equals(list_service.get(arg2).get("serviceCode").toString())) {
											Intent intent = new Intent();
											intent.setClass(mContext, RepairServiceListActivity.class);
											startActivity(intent);
										} else {
											StringBuffer sbf = new StringBuffer();
											// The link is assumed to already contain a query
											// string: "page?id=1" with user 42 becomes
											// "page?id=1&userId=42".
											sbf.append(list_service.get(arg2).get("link").toString()).append("&userId=")
													.append(userId);
											Intent intent = new Intent(MyServiceListActivity.this,
													HasTitleWebViewActivity.class);
											// The "type" title extra is set only for these four
											// codes; other codes leave it unset.
											if ("0001".equals(list_service.get(arg2).get("serviceCode").toString())) {
												intent.putExtra("type", "联系物业");
											} else if ("0030".equals(list_service.get(arg2).get("serviceCode").toString())) {
												intent.putExtra("type", "房屋出租");
											}else if ("0003".equals(list_service.get(arg2).get("serviceCode").toString())) {
												intent.putExtra("type", "家政服务");
											}else if ("0016".equals(list_service.get(arg2).get("serviceCode").toString())) {
												intent.putExtra("type", "快送服务");
											}
											intent.putExtra("url", sbf.toString());
											startActivity(intent);
										}
									} catch (Exception ex) {
										// A missing link or serviceCode throws here and the tap
										// simply does nothing.
										ex.printStackTrace();
									}
								}

							});
						}

					} else if (jsonobject.length() == 0) {
						// An empty JSON object gets a generic error toast and leaves the list
						// views as they are.
						Toast.makeText(mContext, getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
					} else {
						// Any other object without "list" is taken as an error reply: its message
						// is shown and the list is hidden.
						Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
						list_services.setVisibility(View.GONE);
						TextView tx_message = (TextView) findViewById(R.id.tx_message);
						tx_message.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					// Any parsing failure falls back to the message view.
					list_services.setVisibility(View.GONE);
					TextView tx_message = (TextView) findViewById(R.id.tx_message);
					tx_message.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}

			}

		};
	}

	/**
	 * Opens NormalWebViewActivity on the given URL.
	 */
	private void TarnslateToCordovaActivity(String url) {
		Intent intent = new Intent(mContext, NormalWebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

}
