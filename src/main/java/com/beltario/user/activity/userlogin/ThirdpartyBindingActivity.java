/*
 * Binds a phone number to an account by SMS code, then logs in through one of two endpoints. Which
 * endpoint is used depends on whether the starting intent carried a ThirdpartyVo. The send-code
 * button posts the number to the SMS endpoint, and a success starts a 60-second countdown that
 * keeps the button locked. The next-step button checks the number and code lengths, locks itself
 * and starts the login. Both login paths share loadResponseListener, which copies the profile
 * fields from the response into Tools storage and then picks the next screen. The static houselist
 * is reset before each login request and filled from the response.
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.activity.userlogin.vo.ThirdpartyVo;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thirdparty binding
 *
 */

public class ThirdpartyBindingActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private LinearLayout msg_layout;// message login box
	private RadioGroup gr_choice_msg_pho = null;
	private EditText my_phone_edt, my_pass_edt, verification_code;
	private Button login_sendcode, btn_next_step;
	private RadioButton message_load_radio, phone_load_radio;
	private TextView tx_forget_pass;
	/**
	 * Created in onCreate with a 60000 ms total and 1000 ms ticks, and started only after the
	 * server accepts an SMS request.
	 */
	private TimeCount time;

	/**
	 * phonenumber and verificationCode are refreshed from the edit texts by the watchers and by
	 * onClick, and getloadinfo and getCode build request bodies from these fields rather than
	 * reading the views.
	 */
	private String phonenumber = "";
	private String password = "";
	private String verificationCode = "";
	/**
	 * Only getloadinfo reads type. With the default of 2, the login body carries "code" and no
	 * "password".
	 */
	private int type = 2;// 1密码登录,2验证码登录
	boolean mobile_type = false;
	boolean pass_type = false;
	boolean verification_type = false;
	public String weixinCode;
	ThirdpartyVo thirdpartyVo;

	/**
	 * Static, so every instance of this screen shares it. Each login request replaces it with an
	 * empty list, loadResponseListener fills it from the response "list", and it is passed on as
	 * the "list" extra.
	 */
	public static ArrayList<Map<String, String>> houselist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thirdparty_binding);
		// The timer must exist before any click can reach getidentifyingcodeResponseListener,
		// which calls time.start().
		time = new TimeCount(60000, 1000);
		initView();
		initData();
	}

	public void initData() {
		// The starting intent carries a ThirdpartyVo under "thirdpartyVo" after a sign-in, and
		// thirdpartyLogin reads five of its fields. Without one the screen logs in by SMS code.
		thirdpartyVo = (ThirdpartyVo) getIntent().getSerializableExtra("thirdpartyVo");
	}

	/**
	 * The body takes the phone number and code straight from the edit texts, plus identity fields
	 * from the passed ThirdpartyVo, and posts them to the loginPart path on the configured server
	 * and port.
	 */
	public void thirdpartyLogin(ThirdpartyVo thirdpartyVo) {
		houselist = new ArrayList<Map<String, String>>();
		StringBuffer url = new StringBuffer(UrlConstants.getBcpServerUrl());
		url.append(":").append(UrlConstants.getBcpServerPort());
		url.append("/mobileInterface/user/loginPart");

		JSONObjectUtil param = new JSONObjectUtil();
		try {
			param.put("mobile", my_phone_edt.getText().toString());
			param.put("code", verification_code.getText().toString());
			param.put("partType", thirdpartyVo.getThirdType());
			param.put("partCode", thirdpartyVo.getUniqueId());
			param.put("imgUrl", thirdpartyVo.getHeardURL());
			param.put("otherNickName", thirdpartyVo.getNikeName());
			param.put("adress", thirdpartyVo.getAddress());
			param.put("remark", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On error this path only re-enables the next-step button and shows no toast, unlike
		// initload. On success loadResponseListener re-enables it.
		executeRequest(
				new JsonObjectRequest(Method.POST, url.toString(), param, loadResponseListener(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						btn_next_step.setEnabled(true);
					}
				}));
	}

	private void initView() {
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.btn_next_step).setOnClickListener(this);
		login_sendcode = (Button) findViewById(R.id.login_sendcode);
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
		my_phone_edt = (EditText) findViewById(R.id.my_phone_edt);
		verification_code = (EditText) findViewById(R.id.verification_code);
		login_sendcode.setOnClickListener(this);
		btn_next_step.setOnClickListener(this);
		// The button starts disabled, and only the two watchers below turn it on.
		btn_next_step.setEnabled(false);

		// mobile_number
		my_phone_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phonenumber = s.toString();
				verificationCode = verification_code.getText().toString();
				if ((AbStrUtil.isMobileNo(phonenumber) && AbStrUtil.isNumber(verificationCode))) {
					btn_next_step.setEnabled(true);
				} else {
					btn_next_step.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		verification_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				verificationCode = verification_code.getText().toString().trim();
				phonenumber = my_phone_edt.getText().toString();
				verificationCode = verification_code.getText().toString();
				if ((AbStrUtil.isMobileNo(phonenumber) && AbStrUtil.isNumber(verificationCode))) {
					btn_next_step.setEnabled(true);
				} else {
					btn_next_step.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * For next-step the checks run in a fixed order, and the first failure shows its toast and
	 * stops: the number is empty, the number is not 11 characters, the code is empty, the code is
	 * not 6 characters.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_next_step:
			phonenumber = my_phone_edt.getText().toString();
			verificationCode = verification_code.getText().toString().trim();
			if (phonenumber == null || "".equals(phonenumber)) {
				ToastUtils.showToast(ThirdpartyBindingActivity.this,
						getResources().getString(R.string.phonenumber_can_not_null));
			} else {
				if (phonenumber.length() != 11) {
					ToastUtils.showToast(ThirdpartyBindingActivity.this,
							getResources().getString(R.string.phonenumber_length_only_11));
				} else {
					if (AbStrUtil.isEmpty(verificationCode)) {
						ToastUtils.showToast(ThirdpartyBindingActivity.this,
								getResources().getString(R.string.verificationCode_can_not_null));
					} else {
						if (6 == verificationCode.length()) {
							btn_next_step.setEnabled(false); // 防止重复点击
							// Without a ThirdpartyVo from the intent, the plain login endpoint is
							// used with the fields just read. Either way the button stays disabled
							// until a response or error handler re-enables it.
							if (thirdpartyVo == null) {
								initload();
							} else {
								thirdpartyLogin(thirdpartyVo);
							}
						} else {
							ToastUtils.showToast(ThirdpartyBindingActivity.this,
									getResources().getString(R.string.verificationCode_length_only_6));
						}
					}
				}
			}
			break;
		case R.id.login_sendcode:
			// The label is reset before validation, so it changes even when the number is then
			// rejected.
			login_sendcode.setText(getResources().getString(R.string.send_verificationCode));
			phonenumber = my_phone_edt.getText().toString();
			if (phonenumber == null || "".equals(phonenumber)) {
				ToastUtils.showToast(ThirdpartyBindingActivity.this,
						getResources().getString(R.string.phonenumber_can_not_null));
			} else {
				if (phonenumber.length() != 11) {
					ToastUtils.showToast(ThirdpartyBindingActivity.this,
							getResources().getString(R.string.phonenumber_length_only_11));
				} else {
					initidentifyingcode();// 获取验证码
				}
			}
			break;
		}
	}

	/**
	 * Posts the body from getloadinfo to the plain login path. It relies on onClick having just
	 * set phonenumber and verificationCode.
	 */
	public void initload() {
		houselist = new ArrayList<Map<String, String>>();

		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/login");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getloadinfo(), loadResponseListener(),
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						btn_next_step.setEnabled(true);
						// Unlike thirdpartyLogin, a network error here also shows a message built
						// by VolleyErrorHelper.
						showErrortoast(VolleyErrorHelper.getMessage(error, mContext));
					}
				}));
		Log.i("initload", sbf.toString());
	}

	/************ 获取验证码 ***************/
	public void initidentifyingcode() {
		// The button is locked at once so no second SMS request can start while one is in flight.
		// It is unlocked by the error listener, by a non-"0" result, by a parse exception, or by
		// TimeCount.onFinish.
		login_sendcode.setEnabled(false);
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/login/sendSms");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getCode(),
				getidentifyingcodeResponseListener(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showErrortoast(VolleyErrorHelper.getMessage(error, mContext));
						login_sendcode.setText("重新发送");
						login_sendcode.setEnabled(true);
					}
				}));
	}

	/**
	 * The button is re-enabled first so that every outcome, including a caught exception, leaves
	 * it usable. Each field is stored only when present and not blank, so an empty value never
	 * overwrites an earlier one. Some keys are renamed when stored: newSmallCommunityCode goes to
	 * smallCommunityCode, token to key_tone, and userType to usertype.
	 */
	private Response.Listener<JSONObject> loadResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject res) {
				try {
					System.out.println("-----登录返回数据-----");
					btn_next_step.setEnabled(true);
					if (res.has("newSmallCommunityCode")
							&& res.getString("newSmallCommunityCode").trim().length() > 0) {
						Tools.putValue("smallCommunityCode", res.getString("newSmallCommunityCode").toString());
					}
					if (res.has("newRoomCode") && res.getString("newRoomCode").trim().length() > 0) {
						Tools.putValue("roomCode", res.getString("newRoomCode").toString());
					}
					if (res.has("smallCommunityName")
							&& res.getString("smallCommunityName").trim().length() > 0) {
						Tools.putValue("smallCommunityname", res.getString("smallCommunityName").toString());
					}
					if (res.has("mobile") && res.getString("mobile").trim().length() > 0) {
						Tools.putValue("registerMobile", res.getString("mobile").toString());

						Tools.putValue("registerMobile", res.getString("mobile").toString());
					}
					if (res.has("userType") && res.getString("userType").trim().length() > 0) {
						Tools.putValue("usertype", res.getString("userType").toString());
					}
					if (res.has("userId") && res.getString("userId").trim().length() > 0) {
						Tools.putValue("userId", res.getString("userId").toString());
					}

					if (res.has("token") && res.getString("token").trim().length() > 0) {
						Tools.putValue("key_tone", res.getString("token").toString());
					}

					if (res.has("roomName") && res.getString("roomName").trim().length() > 0) {
						Tools.putValue("roomName", res.getString("roomName").toString());
					}

					if (res.has("userAccount") && res.getString("userAccount").trim().length() > 0) {
						Tools.putValue("userAccount", res.getString("userAccount").toString());
					}

					if (res.has("nickName") && res.getString("nickName").trim().length() > 0) {
						Tools.putValue("nickName", res.getString("nickName").toString());
					}

					if (res.has("sex") && res.getString("sex").trim().length() > 0) {
						Tools.putValue("sex", res.getString("sex").toString());
					}

					if (res.has("note") && res.getString("note").trim().length() > 0) {
						Tools.putValue("note", res.getString("note").toString());
					}

					if (res.has("sign") && res.getString("sign").trim().length() > 0) {
						Tools.putValue("sign", res.getString("sign").toString());
					}

					if (res.has("hobby") && res.getString("hobby").trim().length() > 0) {
						Tools.putValue("hobby", res.getString("hobby").toString());
					}

					if (res.has("profession") && res.getString("profession").trim().length() > 0) {
						Tools.putValue("profession", res.getString("profession").toString());
					}

					if (res.has("affective") && res.getString("affective").trim().length() > 0) {
						Tools.putValue("affective", res.getString("affective").toString());
					}

					if (res.has("age") && res.getString("age").trim().length() > 0) {
						Tools.putValue("age", res.getString("age").toString());
					}

					if (res.has("address") && res.getString("address").trim().length() > 0) {
						Tools.putValue("address", res.getString("address").toString());
					}

					if (res.has("smallHeadPicPath") && res.getString("smallHeadPicPath").trim().length() > 0) {
						Tools.putValue("smallHeadPicPath", res.getString("smallHeadPicPath").toString());
					}

					if (res.has("headPicPath") && res.getString("headPicPath").trim().length() > 0) {
						Tools.putValue("headPicPath", res.getString("headPicPath").toString());
					}

					// Routing happens only after all fields are stored, so even a failed result
					// writes them. If result is "0" but userType is missing, getString throws, and
					// the catch ends the handler with no navigation.
					if ("0".equals(res.getString("result"))) {
						// Taken when userType is "0" and neither newSmallCommunityCode nor list is
						// present. Only this branch calls finish() in this handler.
						if ("0".equals(res.getString("userType")) && !res.has("newSmallCommunityCode")
								&& !res.has("list")) {// 不属于 任何一个小区
							if (res.has("havePassword") && "No".equals(res.getString("havePassword"))) {// 密码为空
								Intent intent_set = new Intent(ThirdpartyBindingActivity.this,
										SetLoginPwdActivity.class);
								enterAtivityNotFinish(intent_set);
								finish();
							} else {
								Intent intent_noJoinCommunity = new Intent(ThirdpartyBindingActivity.this,
										ActivityChoiceCommunity.class);
								enterAtivityNotFinish(intent_noJoinCommunity);
								finish();
							}
						} else if (res.has("list")) {// 多个房子
							// Each house object becomes a map of its keys, with every value read
							// through getString as a string. The list was emptied when the request
							// was sent, so entries from an earlier login are not mixed in.
							JSONArray jsonarr = res.getJSONArray("list");
							for (int i = 0; i < jsonarr.length(); i++) {
								JSONObject jsonObj = jsonarr.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								Iterator<String> it = jsonObj.keys();
								while (it.hasNext()) {
									String key = it.next();
									String value = jsonObj.getString(key);
									map.put(key, value);
								}
								houselist.add(map);
							}
							// With havePassword "No", the house list goes to password setup along
							// with NoPassWord "1" and jumpType "2". Otherwise it goes to the house
							// choice screen along with the typed mobile number.
							if (res.has("havePassword") && "No".equals(res.getString("havePassword"))) {// 密码为空
								Intent intent = new Intent(ThirdpartyBindingActivity.this,
										ResetPasswordActivity.class);
								intent.putExtra("list", houselist);
								intent.putExtra("NoPassWord", "1");
								intent.putExtra("jumpType", "2");
								enterAtivityNotFinish(intent);
							} else {
								Log.i("111111", "多房子用户登陆");
								Intent intent_choice_house = new Intent(ThirdpartyBindingActivity.this,
										ActivityChoiceHouse.class);
								intent_choice_house.putExtra("mobile", phonenumber);
								intent_choice_house.putExtra("list", houselist);
								enterAtivityNotFinish(intent_choice_house);
							}
						} else {
							// Either community key counts, but only newSmallCommunityCode is
							// stored above. Example:
							// {"result":"0","userType":"1","smallCommunityCode":"c1"} with no
							// havePassword reaches loadAppMenu. If neither key is non-blank,
							// nothing happens.
							if ((res.has("newSmallCommunityCode")
									&& res.getString("newSmallCommunityCode").trim().length() > 0)
									|| (res.has("smallCommunityCode")
											&& res.getString("smallCommunityCode").trim().length() > 0)) {
								if (res.has("havePassword") && "No".equals(res.getString("havePassword"))) {// 密码为空
									Intent intent = new Intent(ThirdpartyBindingActivity.this,
											ResetPasswordActivity.class);
									intent.putExtra("NoPassWord", "1");
									intent.putExtra("jumpType", "3");
									enterAtivityNotFinish(intent);

								} else {
									loadAppMenu();
								}
							}
						}
					} else if ("6".equals(res.getString("result"))) {
						// 结果为6时切换到验证码登陆
						ToastUtils.showToast(ThirdpartyBindingActivity.this, res.getString("message"));
						((RadioButton) findViewById(R.id.message_load_radio)).setChecked(true);
					} else {
						// For any result other than "0" or "6", the server message is shown and
						// the screen stays as it is.
						ToastUtils.showToast(ThirdpartyBindingActivity.this, res.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

	}


	/**
	 * A "0" result starts the countdown, which keeps the button locked until onFinish. Any other
	 * result, or a response without "result", restores the resend label and unlocks the button.
	 */
	private Response.Listener<JSONObject> getidentifyingcodeResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject res) {
				try {
					if ("0".equals(res.getString("result"))) {
						ToastUtils.showToast(ThirdpartyBindingActivity.this, res.getString("message"));
						time.start();
					} else {
						ToastUtils.showToast(mContext, res.getString("message"));
						login_sendcode.setText("重新发送");
						login_sendcode.setEnabled(true);
					}
				} catch (Exception e) {
					login_sendcode.setText("重新发送");
					login_sendcode.setEnabled(true);
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Because type stays 2 in this class, the body is mobile, loginType "2" and code. If building
	 * the body throws, null is returned instead of a partial object.
	 */
	public JSONObject getloadinfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobile", phonenumber.toString());
			jsonObject.put("loginType", String.valueOf(type));
			if (type == 1)
				jsonObject.put("password", password.toString());
			else if (type == 2)
				jsonObject.put("code", verificationCode.toString());
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * The SMS request body holds only the mobile number, and null is returned if building it
	 * throws.
	 */
	public JSONObject getCode() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobile", phonenumber.toString());
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Returns false for every key without calling super, so no key is marked handled; back
	 * finishes the screen first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Only an "errCode" of 0 is acted on, and then the "code" extra is just printed. A missing
	 * errCode defaults to -1 and is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			int errcode = data.getIntExtra("errCode", -1);
			if (errcode == 0) {
				String code = data.getStringExtra("code");
				System.out.println(code);
			}
		}
	}

	// 定义一个倒计时的内部类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// When the 60 seconds run out, the normal send label and the enabled state come back.
			login_sendcode.setText(getResources().getString(R.string.send_verificationCode));
			login_sendcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Locking again on every tick keeps the button disabled during the countdown even if
			// other code enabled it.
			login_sendcode.setEnabled(false);
			// Integer division truncates the remaining milliseconds, so 59999 ms is shown as 59.
			login_sendcode.setText("重新获取 " + millisUntilFinished / 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
