/*
 * Collects a resident's house-binding request (city, community, room, owner name, phone, remark
 * and relation to the owner) and posts it to the residentAttestation endpoint. On creation it
 * builds the relation list and attaches four input filters. It also prefills city and community
 * from a server lookup keyed by the stored smallCommunityCode, and the city and community pickers
 * can replace those values through onActivityResult. The relation key held in userType decides
 * which extra rows are shown and whether a user name is required on submit. A reply with result
 * "0" closes the screen, going to MainActivity when the launching intent carried fromType "1".
 */
package com.beltario.user.property.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.activity.userlogin.ChooseCityActivity;
import com.beltario.user.activity.userlogin.ChoosePropertyActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.GsonUtil;
import com.beltario.user.common.vo.BaseDto;
import com.beltario.user.property.adapter.TypeListViewAdapter;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * cityCode, communityCode and their names can be written by either the server prefill or a picker
 * result, and each write overwrites the previous value, so whichever arrives last wins.
 */
public class AddHouseActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {

	private TextView cityView;
	private TextView communitView;
	private EditText roomCodeEdit;
	private EditText owerNameEdit;
	private EditText mobileEdit;
	private EditText remarkEdit;
	private ImageView img_back;
	private TextView tx_ok;
	/**
	 * Key of the selected relation, one of "1", "2" or "3" from userTypeList; it starts as "1",
	 * and only "1" skips the user-name check in addHourse.
	 */
	private String userType;
	String fromType;
	/**
	 * Kept as a field so the list's item-click handler can dismiss the dialog after a choice.
	 */
	Dialog dialog;
	/**
	 * Each entry is a map with "name" (the label shown) and "key" (the value sent as userType), in
	 * the order 本人, 家人, 租客.
	 */
	List<Map> userTypeList;
	private ListView mlistView;
	private String cityCode;
	/**
	 * Required before submitting; addHourse stops with a toast while it is empty.
	 */
	private String communityCode;
	private String cityName;
	private String communityName;
	private TextView tvUserType;
	private EditText userNameEdit;
	private RelativeLayout rluserName;
	private EditText userMobileEdit;
	private RelativeLayout rluserMobile;
	/**
	 * Row holding mobileEdit; hidden for relation "1" and shown for the other relations.
	 */
	private RelativeLayout rlmobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_house);
		initView();

	}

	/**
	 * Builds userTypeList, binds views and listeners, puts the form into its relation-"1" state,
	 * then starts the area lookup; it must run after setContentView because every view is looked
	 * up by id.
	 */
	private void initView() {
		String[] name = { "本人", "家人", "租客" };
		String[] key = { "1", "2", "3" };
		userTypeList = new ArrayList<Map>();
		// Pairs name[i] with key[i], so both arrays must keep the same length and order.
		for (int i = 0; i < key.length; i++) {
			Map map = new HashMap();
			map.put("name", name[i]);
			map.put("key", key[i]);
			userTypeList.add(map);
		}

		img_back = (ImageView) findViewById(R.id.img_back);
		tx_ok = (TextView) findViewById(R.id.tx_ok);
		cityView = (TextView) findViewById(R.id.city_view);
		communitView = (TextView) findViewById(R.id.communit_view);
		tvUserType = (TextView) findViewById(R.id.tv_user_type);
		RelativeLayout arrowsCity = (RelativeLayout) findViewById(R.id.arrows_city);
		RelativeLayout arrowsCommunity = (RelativeLayout) findViewById(R.id.arrows_community);
		RelativeLayout arrowsUserType = (RelativeLayout) findViewById(R.id.arrows_user_type);
		// 和自己关系控件
		rlmobile = (RelativeLayout) findViewById(R.id.rl_user_mobile);
		rluserName = (RelativeLayout) findViewById(R.id.rl_user_name);
		rluserMobile = (RelativeLayout) findViewById(R.id.rl_user_use_mobile);
		roomCodeEdit = (EditText) findViewById(R.id.room_code);
		// 表情过滤
		roomCodeEdit.addTextChangedListener(new TextWatcher() {
			// Text and cursor position captured just before each edit, used afterwards to cut out
			// only the characters that were inserted.
			private String laststring;
			private int lastcount;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				laststring = roomCodeEdit.getText().toString();
				// Start of the selection before the edit, taken as the insertion point.
				lastcount = roomCodeEdit.getSelectionStart();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strorder = roomCodeEdit.getText().toString();
				// Only growth is checked, so deletions pass untouched. This also stops the setText
				// below from re-checking itself, because the restored text is shorter than the
				// text captured just before it.
				if (strorder.length() != 0
						&& laststring.length() < strorder.length()) {
					// 只允许汉字英文字母数字
					String regEx = "^[\u4e00-\u9fa5a-zA-Z0-9]+$";
					Pattern p = Pattern.compile(regEx);
					// The inserted run starts at the old cursor and is (new length minus old
					// length) characters long. Example: with "A1" and the cursor at 2, typing "b"
					// gives "A1b" and substring(2, 3) = "b", which matches and is kept. Pasting "c
					// d" gives substring(2, 5) = "c d", whose space fails the pattern.
					String newinput = strorder.substring(lastcount, strorder
							.length()
							- laststring.length() + lastcount);
					Matcher m = p.matcher(newinput);
					if (!m.matches()) {
						// A rejected insertion restores the whole previous text and moves the
						// cursor to the end rather than back to where it was.
						roomCodeEdit.setText(laststring);
						roomCodeEdit.setSelection(roomCodeEdit.length());
					}
				}
			}
		});
		owerNameEdit = (EditText) findViewById(R.id.ower_name);
		// 表情过滤
		owerNameEdit.addTextChangedListener(new TextWatcher() {
			// Same insertion filter as the room-code watcher, applied to the owner name.
			private String laststring;
			private int lastcount;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				laststring = owerNameEdit.getText().toString();
				lastcount = owerNameEdit.getSelectionStart();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strorder = owerNameEdit.getText().toString();
				if (strorder.length() != 0
						&& laststring.length() < strorder.length()) {
					// 只允许汉字英文字母数字
					String regEx = "^[\u4e00-\u9fa5a-zA-Z0-9]+$";
					Pattern p = Pattern.compile(regEx);
					String newinput = strorder.substring(lastcount, strorder
							.length()
							- laststring.length() + lastcount);
					Matcher m = p.matcher(newinput);
					if (!m.matches()) {
						owerNameEdit.setText(laststring);
						owerNameEdit.setSelection(owerNameEdit.length());
					}
				}
			}
		});
		mobileEdit = (EditText) findViewById(R.id.mobile);
		// 表情过滤
		mobileEdit.addTextChangedListener(new TextWatcher() {
			// Same insertion filter as the room-code watcher, applied to the mobile field.
			private String laststring;
			private int lastcount;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				laststring = mobileEdit.getText().toString();
				lastcount = mobileEdit.getSelectionStart();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strorder = mobileEdit.getText().toString();
				if (strorder.length() != 0
						&& laststring.length() < strorder.length()) {
					// 只允许汉字英文字母数字
					String regEx = "^[\u4e00-\u9fa5a-zA-Z0-9]+$";
					Pattern p = Pattern.compile(regEx);
					String newinput = strorder.substring(lastcount, strorder
							.length()
							- laststring.length() + lastcount);
					Matcher m = p.matcher(newinput);
					if (!m.matches()) {
						mobileEdit.setText(laststring);
						mobileEdit.setSelection(mobileEdit.length());
					}
				}
			}
		});
		remarkEdit = (EditText) findViewById(R.id.remark);
		// 表情过滤
		remarkEdit.addTextChangedListener(new TextWatcher() {
			// Same insertion filter as the room-code watcher, applied to the remark.
			private String laststring;
			private int lastcount;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				laststring = remarkEdit.getText().toString();
				lastcount = remarkEdit.getSelectionStart();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strorder = remarkEdit.getText().toString();
				if (strorder.length() != 0
						&& laststring.length() < strorder.length()) {
					// 只允许汉字英文字母数字
					String regEx = "^[\u4e00-\u9fa5a-zA-Z0-9]+$";
					Pattern p = Pattern.compile(regEx);
					String newinput = strorder.substring(lastcount, strorder
							.length()
							- laststring.length() + lastcount);
					Matcher m = p.matcher(newinput);
					if (!m.matches()) {
						remarkEdit.setText(laststring);
						remarkEdit.setSelection(remarkEdit.length());
					}
				}
			}
		});
		userNameEdit = (EditText) findViewById(R.id.user_name);
		userMobileEdit = (EditText) findViewById(R.id.user_mobile);

		img_back.setOnClickListener(this);
		tx_ok.setOnClickListener(this);
		arrowsCity.setOnClickListener(this);
		arrowsCommunity.setOnClickListener(this);
		arrowsUserType.setOnClickListener(this);
		// Defaults to the first entry, key "1". The visibility calls below match what
		// showUserTypeDialog sets when that choice is picked.
		tvUserType.setText((String) userTypeList.get(0).get("name"));
		userType = (String) userTypeList.get(0).get("key");
		rlmobile.setVisibility(View.GONE);
		// Prefilled with the registered mobile that Tools keeps under "registerMobile".
		mobileEdit.setText(Tools.getValue("registerMobile"));
		rluserName.setVisibility(View.GONE);
		rluserMobile.setVisibility(View.GONE);
		// Issued last so that the views it fills are already bound.
		inquireAreaIdFromServer();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two pickers' results are told apart by their request codes; a cancelled pick leaves
		// the earlier values in place.
		if (requestCode == ChooseCityActivity.ChooseCityCode) {
			if (resultCode == RESULT_OK) {
				cityCode = data.getStringExtra("id");
				cityName = data.getStringExtra("name");
				cityView.setText(cityName);
			}
		} else if (requestCode == ChoosePropertyActivity.ChoosePropertyCode) {
			if (resultCode == RESULT_OK) {
				communityName = data.getStringExtra("name");
				communityCode = data.getStringExtra("id");
				communitView.setText(communityName);
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_back:
			// With fromType "1" the screen replaces itself with MainActivity; otherwise it just
			// closes.
			if ("1".equals(getIntent().getStringExtra("fromType"))){
				intent = new Intent(this, MainActivity.class);
				enterActivityWithFinish(intent);
			}else
				finish();
			break;
		case R.id.arrows_city:
			intent = new Intent(this, ChooseCityActivity.class);
			intent.putExtra("propertyMode", "property_select");
			startActivityForResult(intent, ChooseCityActivity.ChooseCityCode);
			break;
		case R.id.arrows_community:
			Intent commintent = new Intent(AddHouseActivity.this,
					ChoosePropertyActivity.class);
			commintent.putExtra("propertyMode", "property_select");
			// Forwards the current city id and name, which are still null if neither the prefill
			// nor the city picker has set them.
			commintent.putExtra("id", cityCode);
			commintent.putExtra("name", cityName);
			startActivityForResult(commintent,
					ChoosePropertyActivity.ChoosePropertyCode);
			break;
		case R.id.arrows_user_type:
			showUserTypeDialog();
			break;
		case R.id.tx_ok:
			addHourse();
			break;
		default:
			break;
		}

	}

	/**
	 * Validates in a fixed order (community, room, owner name, mobile, relation) and shows a toast
	 * for the first missing item only. For relations other than "1" the user name is also
	 * required. Both sending branches build the same payload and post it to residentAttestation,
	 * with authoryListener handling the reply.
	 */
	private void addHourse() {
		String roomCode = roomCodeEdit.getText().toString();
		String owerName = owerNameEdit.getText().toString();
		String mobile = mobileEdit.getText().toString();
		String remark = remarkEdit.getText().toString();
		String userName = userNameEdit.getText().toString();
		String userMobile = userMobileEdit.getText().toString();
		if (AbStrUtil.isEmpty(communityCode)) {
			String msg = this.getResources().getString(
					R.string.input_community_msg);
			ToastUtils.showToast(this, msg);
		} else if (AbStrUtil.isEmpty(roomCode)) {
			String msg = this.getResources().getString(R.string.input_room);
			ToastUtils.showToast(this, msg);
		} else if (AbStrUtil.isEmpty(owerName)) {
			String msg = this.getResources().getString(R.string.ower_name);
			ToastUtils.showToast(this, msg);
		} else if (AbStrUtil.isEmpty(mobile)) {
			String msg = this.getResources().getString(
					R.string.input_mobile_msg);
			ToastUtils.showToast(this, msg);
		} else if (AbStrUtil.isEmpty(userType)) {
			String msg = this.getResources().getString(
					R.string.input_user_type_msg);
			ToastUtils.showToast(this, msg);
		}
		else if(!"1".equals(userType)){
			if (AbStrUtil.isEmpty(userName)) {
				String msg = this.getResources().getString(
						R.string.input_user_name_msg);
				ToastUtils.showToast(this, msg);
			} 
			else{
				JSONObjectUtil jsonObject = new JSONObjectUtil();
				try {
					jsonObject.put("userId", Tools.getValue("userId"));
					jsonObject.put("cityCode", cityCode);
					jsonObject.put("city", cityName);
					jsonObject.put("smallCommunityCode", communityCode);
					jsonObject.put("smallCommunityName", communityName);
					jsonObject.put("roomName", roomCode);
					jsonObject.put("residentName", owerName);
					// The entered mobile is sent as oldMobile, while newMobile is always the
					// registered mobile read from Tools.
					jsonObject.put("oldMobile", mobile);
					jsonObject.put("newMobile", Tools.getValue("registerMobile"));
					jsonObject.put("attestationExplain", remark);
					jsonObject.put("userName", userName);
					jsonObject.put("userType", userType);
					jsonObject.put("userMobile", userMobile);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				StringBuffer sbf = new StringBuffer();
				// The URL is the server address, a colon, the port and then the endpoint path.
				sbf.append(UrlConstants.getBcpServerUrl()).append(":")
						.append(UrlConstants.getBcpServerPort())
						.append("/mobileInterface/user/info/residentAttestation");
				executeRequest(new JsonObjectRequest(Request.Method.POST, sbf
						.toString(), jsonObject, authoryListener(),
						errorListener()));
			}
		}else{
			// Relation "1" sends the identical payload; userName and userMobile are normally empty
			// here because selecting "1" clears them.
			JSONObjectUtil jsonObject = new JSONObjectUtil();
			try {
				jsonObject.put("userId", Tools.getValue("userId"));
				jsonObject.put("cityCode", cityCode);
				jsonObject.put("city", cityName);
				jsonObject.put("smallCommunityCode", communityCode);
				jsonObject.put("smallCommunityName", communityName);
				jsonObject.put("roomName", roomCode);
				jsonObject.put("residentName", owerName);
				jsonObject.put("oldMobile", mobile);
				jsonObject.put("newMobile", Tools.getValue("registerMobile"));
				jsonObject.put("attestationExplain", remark);
				jsonObject.put("userName", userName);
				jsonObject.put("userType", userType);
				jsonObject.put("userMobile", userMobile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			StringBuffer sbf = new StringBuffer();
			sbf.append(UrlConstants.getBcpServerUrl()).append(":")
					.append(UrlConstants.getBcpServerPort())
					.append("/mobileInterface/user/info/residentAttestation");
			executeRequest(new JsonObjectRequest(Request.Method.POST, sbf
					.toString(), jsonObject, authoryListener(),
					errorListener()));
		}
		
		
	}
	
	/**
	 * Reads "result" and "message" from the reply, where "0" means accepted, and shows the message
	 * either way. A missing key throws JSONException, which is caught and logged without any
	 * toast.
	 */
	private Response.Listener<JSONObject> authoryListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					String authResult = jsonobject.getString("result");
					String msg = jsonobject.getString("message");
					if("0".equals(authResult)){
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						// Same exit rule as the back button.
						if ("1".equals(getIntent().getStringExtra("fromType"))){
							Intent intent = new Intent(AddHouseActivity.this, MainActivity.class);
							enterActivityWithFinish(intent);
						}else
							finish();
					}else{
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {

					ex.printStackTrace();

				}
			}
		};
	}

	/**
	 * Builds a new dialog on each call, listing userTypeList through TypeListViewAdapter. Picking
	 * an item updates the label and userType and reshapes the form.
	 */
	public void showUserTypeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("与业主关系");
		LayoutInflater flater = LayoutInflater.from(AddHouseActivity.this);
		View v = flater.inflate(R.layout.dialog_item, null);
		mlistView = (ListView) v.findViewById(R.id.dialoglist);
		mlistView.setAdapter(new TypeListViewAdapter(mContext,
				userTypeList));
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Map map = userTypeList.get(position);
				tvUserType.setText((String) map.get("name"));
				userType = (String) map.get("key");
				// Relation "1": the name and user-mobile rows are hidden and cleared, and
				// mobileEdit gets the registered mobile back if it had been emptied.
				if("1".equals(userType)){
					rlmobile.setVisibility(View.GONE);
					userMobileEdit.setText("");
					rluserName.setVisibility(View.GONE);
					userNameEdit.setText("");
					rluserMobile.setVisibility(View.GONE);
					if("".equals(mobileEdit.getText().toString()))
						mobileEdit.setText(Tools.getValue("registerMobile"));
				}
				else{
					// Other relations: the user-mobile row stays hidden but is filled with the
					// registered mobile, the name row is shown empty, and mobileEdit is shown and
					// cleared.
					rluserMobile.setVisibility(View.GONE);
					userMobileEdit.setText(Tools.getValue("registerMobile"));
					rluserName.setVisibility(View.VISIBLE);
					userNameEdit.setText("");
					rlmobile.setVisibility(View.VISIBLE);
					mobileEdit.setText("");
				}
				// dialog is assigned below before show() is called, so it is already set by the
				// time any item can be clicked.
				dialog.dismiss();
			}
		});
		builder.setView(v);
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Asks the server for the city and community that match the stored community code, to prefill
	 * the form; failures go to the shared errorListener.
	 */
	private void inquireAreaIdFromServer() {
		// 查询当前小区所在区域信息
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/communityInfo/findSmallCommunityAreaInfo");
		// 执行请求
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(),
				inputAreaPathInfo(), returnAreaIdListener(), errorListener()));
	}

	/**
	 * Body is {"smallCommunityCode": value read from Tools}; if the put throws, null is returned
	 * instead of a partial object.
	 */
	private JSONObject inputAreaPathInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		String smallCommunityCode = Tools.getValue("smallCommunityCode");
		try {
			jsonObject.put("smallCommunityCode", smallCommunityCode);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}

	/**
	 * 返回区域信息的监听，填充城市与小区
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> returnAreaIdListener() {
		// Parses the reply into BaseDto and acts only when result is "0" and data is a non-null
		// map; any other reply leaves the fields as they are.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// The casts assume string values; a ClassCastException or a parse failure is
				// caught and only logged.
				try {
					Gson gson = GsonUtil.getGson();
					BaseDto base = gson.fromJson(jsonobject.toString(),
							BaseDto.class);
					if (base != null && "0".equals(base.getResult())) {
						Map data = (Map) base.getData();
						if (data != null) {
							// The city is taken only when cityId is non-empty, and it then
							// overwrites any city chosen earlier.
							if(!AbStrUtil.isEmpty((String)data.get("cityId"))){
								cityCode = (String)data.get("cityId");
								cityName = (String)data.get("city");
								cityView.setText(((String) data.get("city")));
							}
							// Gated on smallCommunityCode being non-empty, while the code kept for
							// submission is read from newSmallCommunityCode and the label from
							// smallCommunityName.
							if(!AbStrUtil.isEmpty((String)data.get("smallCommunityCode"))){
								communityName = (String)data.get("smallCommunityName");
								communityCode = (String)data.get("newSmallCommunityCode");
								communitView.setText(((String) data.get("smallCommunityName")));
							}
						}
					}
				} catch (Exception ex) {

					ex.printStackTrace();

				}
			}
		};
	}
	
}
