/*
 * Collects a new login password twice, checks it on the device, and posts it with the stored
 * mobile number to the password update endpoint. When the update succeeds, the handler picks the
 * next step from intent extras: it finishes, opens community or house choice, or loads the app
 * menu; otherwise it logs in with the new password. The login handler copies non-blank profile
 * fields into Tools storage, then routes to community choice, house choice or the main screen.
 * Each of the three requests goes through executeRequest with the shared errorListener().
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.GsonUtil;
import com.beltario.user.common.vo.BaseDto;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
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
 * 设置登录密码页面
 */

public class SetLoginPwdActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {
	/**
	 * The password field is read again when the login body is built, after the update response,
	 * rather than reusing the value passed to change_password; text edited in between would be
	 * sent instead.
	 */
	EditText et_login_pwd, et_confirm_pwd;
	/**
	 * Static, so it is shared by every instance. It is taken from the "list" extra in init(), and
	 * the login handler later replaces it with the houses of the login response.
	 */
	public static ArrayList<Map<String, String>> houselist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init(), because init() looks up its views with
		// findViewById.
		setContentView(R.layout.activity_set_login_pwd);
		init();
	}

	private void init() {

		findViewById(R.id.btn_next_step).setOnClickListener(this);

		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		// Unchecked cast of the "list" extra. When the extra is absent getSerializableExtra
		// returns null, so any houselist left by an earlier instance is overwritten with null.
		houselist = (ArrayList<Map<String, String>>) getIntent()
				.getSerializableExtra("list");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 下一步
		case R.id.btn_next_step:
			// Checks run in order and only the first failure shows a toast: empty, then
			// letter-and-digit mix, then length, then match. Both length bounds are inclusive, so
			// 6 and 16 characters pass while 5 and 17 fail.
			if (AbStrUtil.isEmpty(et_login_pwd.getText().toString())) {

				ToastUtils.showToast(mContext, "登陆密码不能为空");

			} else if (!AbStrUtil.isNumberLetterCombinations(et_login_pwd
					.getText().toString())) {
				ToastUtils.showToast(mContext,
						"密码过于简单，请至少用英文加数字的组合输入！");

			} else if (et_login_pwd.getText().toString().length() < 6
					|| (et_login_pwd.getText().toString().length() > 16)) {
				ToastUtils.showToast(mContext,
						getResources().getString(R.string.password_length_only_6_16));
			} else if (!et_login_pwd.getText().toString()
					.equals(et_confirm_pwd.getText().toString())) {
				ToastUtils.showToast(mContext, "两次输入的密码不一致");

			} else {
				change_password(et_login_pwd.getText().toString());
			}

			break;
		default:
			break;
		}
	}

	private void change_password(String password) {
		StringBuffer sbf = new StringBuffer();
		// The URL is the server address, a colon, the port and the endpoint path; initAppMenu and
		// load_server build theirs the same way.
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/info/updatePwd");

		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				changepasswordInfo(password), changepasswordListener(),
				errorListener()));
		Log.i("11111111", sbf.toString());

	}

	private Response.Listener<JSONObject> changepasswordListener() {
		// This log runs when the listener is created, while the request is being built, not when
		// the response arrives.
		Log.i("11111111", "服务器响应修改密码");
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {

				try {
					// Only result "0" counts as success. Codes "2", "3", "4" and any other value
					// all just toast the server message and leave the user on this screen.
					if ("0".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(SetLoginPwdActivity.this,
								jsonobject.getString("message"));
						// Only the presence of "type" matters here, not its value: any caller that
						// passes it gets this screen closed after the update.
						if (getIntent().hasExtra("type")) {

							SetLoginPwdActivity.this.finish();
						} else {
							String jumpType = getIntent().getStringExtra(
									"jumpType");
							Intent intent = new Intent();
							// A jumpType of "1" opens community choice and "2" opens house choice
							// with the houselist taken from the intent. "3" fetches the app menu,
							// then opens the main screen. Anything else, including a missing
							// extra, logs in with the new password.
							if (jumpType != null && "1".equals(jumpType)) {
								intent.setClass(SetLoginPwdActivity.this,
										ActivityChoiceCommunity.class);
								enterAtivityNotFinish(intent);
							} else if (jumpType != null && "2".equals(jumpType)) {

								intent.setClass(SetLoginPwdActivity.this,
										ActivityChoiceHouse.class);
								intent.putExtra("list", houselist);
								enterAtivityNotFinish(intent);
							} else if (jumpType != null && "3".equals(jumpType)) {

								initAppMenu();
							} else {

								load_server();
							}

						}

					} else if ("2".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(mContext,
								jsonobject.getString("message"));
					} else if ("3".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(mContext,
								jsonobject.getString("message"));
					} else if ("4".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(mContext,
								jsonobject.getString("message"));
					} else {
						ToastUtils.showToast(mContext,
								jsonobject.getString("message"));
					}
				} catch (Exception ex) {
					// A missing "result" or "message" key makes getString throw. The exception
					// lands here and is only printed, so the user sees no toast and no navigation.
					ex.printStackTrace();
				}

			}
		};
	}

	/**
	 * Sends the mobile saved under "registerMobile" with the new password. If building fails, the
	 * request body becomes null.
	 */
	private JSONObject changepasswordInfo(String password) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		try {
			jsonObject.put("mobile", Tools.getValue("registerMobile"));
			jsonObject.put("password", password);
			Log.i("1111111", "mobile: " + jsonObject.optString("mobile"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;

	}

	private void initAppMenu() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/communityInfo/AppMenulist");

		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				inputAppMenuInfo(), returnAppMenuListener(), errorListener()));

	}

	/**
	 * Sends the community code saved under "smallCommunityCode", which a previous login may have
	 * written.
	 */
	private JSONObject inputAppMenuInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		try {
			jsonObject.put("smallCommunityCode",
					Tools.getValue("smallCommunityCode"));

		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;

	}

	private Response.Listener<JSONObject> returnAppMenuListener() {
		return new Response.Listener<JSONObject>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					Gson gson = GsonUtil.getGson();
					BaseDto base = gson.fromJson(jsonobject.toString(),
							BaseDto.class);
					// Any result other than "0" does nothing at all: no toast and no navigation.
					if (base != null
							&& "0".equals(base
									.getResult())) {
						Object data = base.getData();
						// The menu is stored only when data deserialized as an ArrayList. The main
						// screen opens in either case, so a non-list data value leaves the earlier
						// AppMenuUtil list in place.
						if (data instanceof ArrayList<?>) {
							List menuList = (List) data;
							AppMenuUtil.setlist(menuList);

						}
						Intent intent = new Intent();
						intent.setClass(SetLoginPwdActivity.this, MainActivity.class);

						enterActivityWithFinish(intent);

					} 
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		};

	}

	private void load_server() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/login");

		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				loadServerinfo(), loadResponseListener(), errorListener()));
		Log.i("11111111", sbf.toString());

	}

	/**
	 * Logs in with loginType "1" and an empty code. Unlike the other body builders, on an
	 * exception this returns the partly filled object instead of null.
	 */
	private JSONObject loadServerinfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		try {
			jsonObject.put("mobile", Tools.getValue("registerMobile"));
			jsonObject.put("password", et_login_pwd.getText().toString());
			jsonObject.put("loginType", "1");
			jsonObject.put("code", "");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return jsonObject;
	}

	private Response.Listener<JSONObject> loadResponseListener() {
		Log.i("11111111", "已执行");
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {

					if ("0".equals(jsonobject.getString("result"))) {
						// Each field is stored only when present and non-blank after trim, so
						// blank or missing fields keep whatever value an earlier login saved. Some
						// storage keys differ from the response keys: token goes to "key_tone",
						// userType to "usertype" and smallCommunityName to "smallCommunityname".
						if (jsonobject.has("newSmallCommunityCode")
								&& jsonobject
										.getString("newSmallCommunityCode")
										.trim().length() > 0)
							Tools.putValue("smallCommunityCode", jsonobject
									.getString("newSmallCommunityCode")
									.toString());
						if (jsonobject.has("newRoomCode")
								&& jsonobject.getString("newRoomCode").trim()
										.length() > 0)
							Tools.putValue("roomCode",
									jsonobject.getString("newRoomCode")
											.toString());
						if (jsonobject.has("smallCommunityName")
								&& jsonobject.getString("smallCommunityName")
										.trim().length() > 0)
							Tools.putValue("smallCommunityname", jsonobject
									.getString("smallCommunityName").toString());
						// Both writes store the same mobile under the same key.
						if (jsonobject.has("mobile")
								&& jsonobject.getString("mobile").trim()
										.length() > 0) {
							Tools.putValue("registerMobile", jsonobject.getString(
									"mobile").toString());
							Tools.putValue("registerMobile",
									jsonobject.getString("mobile").toString());
						}
						if (jsonobject.has("userType")
								&& jsonobject.getString("userType").trim()
										.length() > 0)
							Tools.putValue("usertype",
									jsonobject.getString("userType").toString());
						if (jsonobject.has("userId")
								&& jsonobject.getString("userId").trim()
										.length() > 0)
							Tools.putValue("userId",
									jsonobject.getString("userId").toString());
						if (jsonobject.has("token")
								&& jsonobject.getString("token").trim()
										.length() > 0)
							Tools.putValue("key_tone",
									jsonobject.getString("token").toString());
						if (jsonobject.has("roomName")
								&& jsonobject.getString("roomName").trim()
										.length() > 0)
							Tools.putValue("roomName",
									jsonobject.getString("roomName").toString());
						if (jsonobject.has("userAccount")
								&& jsonobject.getString("userAccount").trim()
										.length() > 0)
							Tools.putValue("userAccount",
									jsonobject.getString("userAccount")
											.toString());
						if (jsonobject.has("nickName")
								&& jsonobject.getString("nickName").trim()
										.length() > 0)
							Tools.putValue("nickName",
									jsonobject.getString("nickName").toString());
						if (jsonobject.has("sex")
								&& jsonobject.getString("sex").trim().length() > 0)
							Tools.putValue("sex",
									jsonobject.getString("sex").toString());
						if (jsonobject.has("note")
								&& jsonobject.getString("note").trim().length() > 0)
							Tools.putValue("note",
									jsonobject.getString("note").toString());
						if (jsonobject.has("sign")
								&& jsonobject.getString("sign").trim().length() > 0)
							Tools.putValue("sign",
									jsonobject.getString("sign").toString());
						if (jsonobject.has("hobby")
								&& jsonobject.getString("hobby").trim().length() > 0)
							Tools.putValue("hobby", jsonobject.getString(
									"hobby").toString());
						if (jsonobject.has("profession")
								&& jsonobject.getString("profession").trim()
										.length() > 0)
							Tools.putValue("profession",
									jsonobject.getString("profession")
											.toString());
						if (jsonobject.has("affective")
								&& jsonobject.getString("affective").trim()
										.length() > 0)
							Tools.putValue("affective",
									jsonobject.getString("affective")
											.toString());
						if (jsonobject.has("age")
								&& jsonobject.getString("age").trim().length() > 0)
							Tools.putValue("age", jsonobject.getString(
									"age").toString());
						if (jsonobject.has("address")
								&& jsonobject.getString("address").trim()
										.length() > 0)
							Tools.putValue("address",
									jsonobject.getString("address").toString());

						if (jsonobject.has("smallHeadPicPath")
								&& jsonobject.getString("smallHeadPicPath")
										.trim().length() > 0)
							Tools.putValue("smallHeadPicPath", jsonobject
									.getString("smallHeadPicPath").toString());

						// headPicPath is saved under the "smallHeadPicPath" key right after
						// smallHeadPicPath itself. When both are non-blank, headPicPath is the
						// value that remains.
						if (jsonobject.has("headPicPath")
								&& jsonobject.getString("headPicPath").trim()
										.length() > 0)
							Tools.putValue("smallHeadPicPath", jsonobject
									.getString("headPicPath").toString());

						if (jsonobject.has("result")
								&& ("0".equals(jsonobject.getString("result")))) {

							// Routing: a userType of "0" with neither newSmallCommunityCode nor
							// list opens community choice. Otherwise a list opens house choice,
							// and a non-blank newSmallCommunityCode opens the main screen. A
							// missing userType throws and is caught below. Example: userType "1"
							// with no list and no code matches no branch, so nothing happens.
							if ("0".equals(jsonobject.getString("userType"))
									&& (!jsonobject
											.has("newSmallCommunityCode"))
									&& (!jsonobject.has("list"))) {

								Intent intent = new Intent(SetLoginPwdActivity.this,
										ActivityChoiceCommunity.class);
								// The mobile and the password currently in the field are passed on
								// to the choice screen.
								intent.putExtra(
										"mobile",
										Tools.getValue("registerMobile"));
								intent.putExtra("password", et_login_pwd
										.getText().toString());
								enterAtivityNotFinish(intent);

							} else {
								if (jsonobject.has("list")) {
									JSONArray jsonarr = jsonobject
											.getJSONArray("list");

									// Each house entry is flattened into a string map, with every
									// value read through getString. The entries fill a new
									// houselist before it is passed on.
									houselist = new ArrayList<Map<String, String>>();
									// Android's JSONObject.getString turns non-string values into
									// text, so a number 3 is stored as "3" and a nested object as
									// its JSON text.
									for (int i = 0; i < jsonarr.length(); i++) {
										JSONObject jsonObj = jsonarr
												.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										Iterator<String> it = jsonObj.keys();
										for (; it.hasNext();) {
											String key = it.next();
											String value = jsonObj
													.getString(key);
											map.put(key, value);
										}
										houselist.add(map);
									}
									Log.i("111111", "多房子用户登陆");

									Intent intent_choice_house = new Intent(SetLoginPwdActivity.this,
											ActivityChoiceHouse.class);
									intent_choice_house
											.putExtra(
													"mobile",
													Tools.getValue("registerMobile"));
									intent_choice_house.putExtra("password",
											et_login_pwd.getText().toString());
									// The static houselist now holds the login's houses, so a
									// later instance taking the jumpType "2" path without a "list"
									// extra would find it null again after its own init().
									intent_choice_house
											.putExtra("list", houselist);
									enterAtivityNotFinish(intent_choice_house);

								} else {
									if (jsonobject
											.has("newSmallCommunityCode")
											&& jsonobject
													.getString(
															"newSmallCommunityCode")
													.trim().length() > 0) {
										Intent intent2 = new Intent(SetLoginPwdActivity.this,
												MainActivity.class);
										// This branch is the only path out of login that opens the
										// main screen. The house and community choice paths above
										// go to another screen instead.
										enterActivityWithFinish(intent2);
									}

								}
							}

						}
					} else if ("3".equals(jsonobject.getString("result"))) {
						// Result "3" and every other non-zero result behave the same: the server
						// message is toasted and the user stays on this screen.
						ToastUtils.showToast(SetLoginPwdActivity.this,
								jsonobject.getString("message"));
					} else {
						ToastUtils.showToast(SetLoginPwdActivity.this,
								jsonobject.getString("message"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		};

	}
}
