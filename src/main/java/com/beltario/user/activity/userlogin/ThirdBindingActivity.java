/*
 * Binds a phone number to an account, optionally tied to a third-party login. It sends an SMS
 * code, checks the user's input and posts a new password, then either logs in or routes to another
 * screen. The click handler fills the shared fields registerphone, vfcode and password, and each
 * request-body builder reads them only when its request is built, so they must be set first. A
 * successful password update closes the screen, jumps by the intent's jumpType extra, or starts
 * the login request, whose listener saves the returned profile values through Tools and opens the
 * community picker, the house picker or the menu load. TimeCount drives the 60-second resend
 * countdown on the SMS button, and errorListener re-enables the submit button after a network
 * failure.
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.activity.userlogin.vo.ThirdpartyVo;
import com.beltario.user.base.UserVolleyBaseActivity;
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
 * 修改密码Activity
 */

public class ThirdBindingActivity extends UserVolleyBaseActivity implements OnClickListener {

	private EditText phone_has_register;
	private EditText edt_new_pass;
	private EditText edt_new_pass_again;
	private ImageView ret_back_btn;
	private Button next_retrieve_password;
	/**
	 * Trimmed password entries captured on submit; password is later sent in the update and login
	 * bodies and passed on to the picker screens.
	 */
	private String password;
	private String passagain;

	/**
	 * Created once in onCreate and started only after the SMS request returns result 0.
	 */
	private TimeCount time;


	private EditText edt_msg_code;
	private Button btn_msg_code;
	private LinearLayout ll_msg_code;
	/**
	 * Phone used in every request body, taken from the stored registerMobile value or from the
	 * input field depending on the intent extras.
	 */
	private String registerphone;
	private LinearLayout ll_pwd_area;
	private TextView tv_set_pass;
	/**
	 * Starts as an empty string, so a body built before any submit carries an empty code rather
	 * than null.
	 */
	private String vfcode ="";
	/**
	 * Being static, it outlives this screen and is read back as the list extra when the password
	 * update routes with jumpType 2.
	 */
	public static ArrayList<Map<String, String>> houselist; // 绑定的房子列表

	/**
	 * Third-party account details from the intent; when present, a valid submit also sends the
	 * part-login request.
	 */
	ThirdpartyVo thirdpartyVo;
	String bindPhone;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_resetpassword);
		// 60000 ms in total with 1000 ms ticks, so the button counts down from about 59 seconds to
		// 0.
		time = new TimeCount(60000, 1000);
		init();
	}

	private void init(){
		// Static list shared by every instance. It holds any entries passed in through the intent,
		// and the "list" branch of the login response replaces it with the returned houses.
		houselist = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("list");
		thirdpartyVo= (ThirdpartyVo) getIntent().getSerializableExtra("thirdpartyVo");
		bindPhone=getIntent().getStringExtra("bindPhone");


		tv_set_pass= (TextView) findViewById(R.id.tv_set_pass);

		ret_back_btn= (ImageView) findViewById(R.id.ret_back_btn);
		ret_back_btn.setOnClickListener(this);
		phone_has_register = (EditText) findViewById(R.id.phone_has_register);
		edt_msg_code = (EditText) findViewById(R.id.edt_msg_code);
		btn_msg_code = (Button) findViewById(R.id.btn_msg_code);
		btn_msg_code.setOnClickListener(this);
		ll_msg_code = (LinearLayout) findViewById(R.id.ll_msg_code);
		ll_pwd_area = (LinearLayout) findViewById(R.id.ll_pwd_area);
		// In both modes the user types a phone, SMS code and password.
		if(thirdpartyVo==null){
			phone_has_register.setVisibility(View.VISIBLE);
			ll_msg_code.setVisibility(View.VISIBLE);
			ll_pwd_area.setVisibility(View.VISIBLE);
		}else{
			phone_has_register.setVisibility(View.VISIBLE);
			ll_msg_code.setVisibility(View.VISIBLE);
			ll_pwd_area.setVisibility(View.VISIBLE);
		}
		next_retrieve_password = (Button) findViewById(R.id.change_password_load);
		next_retrieve_password.setOnClickListener(this);
		edt_new_pass = (EditText) findViewById(R.id.edt_new_pass);
		edt_new_pass_again = (EditText) findViewById(R.id.edt_new_pass_again);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ret_back_btn:
				finish();
				break;
			case R.id.btn_msg_code:
				// Either extra means the phone is read from the stored registerMobile value
				// instead of the input field.
				if (getIntent().hasExtra("type")  || getIntent().hasExtra("NoPassWord")){
					registerphone = Tools.getValue("registerMobile");
				}else{
					registerphone = phone_has_register.getText().toString().trim();
				}
				// Null and empty both stop here, before the length check would be called on a null
				// value.
				if (registerphone == null || "".equals(registerphone)) {
					ToastUtils.showToast(ThirdBindingActivity.this, getResources().getString(R.string.phonenumber_can_not_null));
					return;
				}
				// Only the character count is checked, so any 11-character entry passes this step.
				if (registerphone.length() != 11) {
					ToastUtils.showToast(ThirdBindingActivity.this, getResources().getString(R.string.phonenumber_length_only_11));
					return;
				}
				// The button is disabled before the response arrives to block repeat sends. The
				// countdown keeps it disabled on success, and the listeners re-enable it on
				// failure.
				sendverificationinit();
				btn_msg_code.setClickable(false);
				btn_msg_code.setBackgroundResource(R.drawable.next_selector);
				break;
			case R.id.change_password_load:
				if (getIntent().hasExtra("type") || getIntent().hasExtra("NoPassWord")) {
					registerphone = Tools.getValue("registerMobile");
				}else{
					registerphone = phone_has_register.getText().toString().trim();
					// Storing the field value under registerMobile lets later launches with the
					// type or NoPassWord extra read the same phone.
					Tools.putValue("registerMobile", registerphone);
					Tools.putValue("registerMobile", registerphone);
				}
				vfcode = edt_msg_code.getText().toString().trim();
				password = edt_new_pass.getText().toString().trim();
				passagain = edt_new_pass_again.getText().toString().trim();
				if (registerphone == null || "".equals(registerphone)) {
					ToastUtils.showToast(ThirdBindingActivity.this, getResources().getString(R.string.phonenumber_can_not_null));
					return;
				}
				if(registerphone.length()!=11) {
					ToastUtils.showToast(ThirdBindingActivity.this, getResources().getString(R.string.phonenumber_length_only_11));
					return;
				}
				// With the NoPassWord extra the code may be empty; otherwise it must be exactly 6
				// characters, so a 5-character code such as 12345 is rejected.
				if (!getIntent().hasExtra("NoPassWord")){
					if(vfcode == null || "".equals(vfcode))
					{
						ToastUtils.showToast(ThirdBindingActivity.this, getResources().getString(R.string.verificationCode_can_not_null));
						return;
					}
					if(6 != vfcode.length()) {
						ToastUtils.showToast(ThirdBindingActivity.this, getResources().getString(R.string.verificationCode_length_only_6));
						return;
					}
				}

				// The two entries must match first; then the length must be 6 to 16, so 16
				// characters pass and 17 fail.
				if (password.equals(passagain)) {
					if (password.length() < 6 || password.length() >= 17) {
						ToastUtils.showToast(ThirdBindingActivity.this, getResources().getString(R.string.password_length_only_6_16));
						return;
					}
					// The submit button stays disabled until errorListener or the login response
					// re-enables it.
					next_retrieve_password.setClickable(false);
					next_retrieve_password.setBackgroundResource(R.drawable.next_selector);
					// The part-login request is sent only after validation, with the checked phone
					// and code.
					if(thirdpartyVo!=null){
						thirdpartyLogin(thirdpartyVo);
					}
					// change_password is called right after without waiting for the part-login
					// response.
					change_password();
				} else {
					ToastUtils.showToast(ThirdBindingActivity.this, getResources().getString(R.string.different_password));
					return;
				}
				break;
			default:
				break;
		}
	}




	/**
	 * Posts the typed phone and code together with the third-party account fields to loginPart. A
	 * non-zero result shows the server message, and network errors produce no feedback.
	 */
	public void thirdpartyLogin(ThirdpartyVo thirdpartyVo) {
		String loadServer = null;
		StringBuffer urlBuffer = null;
		// Unlike the other requests, this URL comes from getPropertyPrefixAndPortUrl rather than
		// the bcp server URL and port.
		urlBuffer = new StringBuffer(UrlConstants.getPropertyPrefixAndPortUrl());
		urlBuffer.append("/mobileInterface/user/loginPart");
		loadServer = urlBuffer.toString();

		JSONObjectUtil param = new JSONObjectUtil();
		try {
			param.put("mobile", registerphone);
			param.put("code", vfcode);
			param.put("partType", thirdpartyVo.getThirdType());
			param.put("partCode", thirdpartyVo.getUniqueId());
			param.put("imgUrl", thirdpartyVo.getHeardURL());
			param.put("otherNickName", thirdpartyVo.getNikeName());
			param.put("adress", thirdpartyVo.getAddress());
			param.put("remark", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		executeRequest(new JsonObjectRequest(Request.Method.POST, loadServer, param,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobject) {

						if ("0".equals(jsonobject.optString("result"))) {
							"0".equals(jsonobject.optString("haveBindUser"));
						} else {
							ToastUtils.showToast(ThirdBindingActivity.this.mContext, jsonobject.optString("message"));
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}));

	}


	/**
	 * Posts the login request with loginType 1. It is reached only from the password-update
	 * listener when no jumpType matches, so the password just set is the one sent.
	 */
	private void load_server() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/login");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), loadServerinfo(),
				loadResponseListener(), errorListener()));
		Log.i("11111111", sbf.toString());
	}

	/**
	 * Reads the fields at call time, so it must run after onClick has filled registerphone,
	 * password and vfcode.
	 */
	private JSONObject loadServerinfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobile", registerphone);
			jsonObject.put("password", password);
			jsonObject.put("loginType", "1");
			jsonObject.put("code", vfcode);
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
				// The submit button is re-enabled on any response, before the result is inspected.
				next_retrieve_password.setClickable(true);
				next_retrieve_password.setBackgroundResource(R.drawable.round_blue_style);
				try {
					// Each value below is written only if present and non-blank after trimming, so
					// an empty value leaves whatever Tools held before.
					if ("0".equals(jsonobject.getString("result"))) {
						if (jsonobject.has("newSmallCommunityCode")
								&& jsonobject.getString("newSmallCommunityCode").trim().length() > 0) {
							Tools.putValue("smallCommunityCode", jsonobject.getString("newSmallCommunityCode").toString());
						}

						if (jsonobject.has("newRoomCode") && jsonobject.getString("newRoomCode").trim().length() > 0) {
							Tools.putValue("roomCode", jsonobject.getString("newRoomCode").toString());
						}

						if (jsonobject.has("smallCommunityName")
								&& jsonobject.getString("smallCommunityName").trim().length() > 0) {
							Tools.putValue("smallCommunityname", jsonobject.getString("smallCommunityName").toString());
						}

						if (jsonobject.has("mobile") && jsonobject.getString("mobile").trim().length() > 0) {
							Tools.putValue("registerMobile", jsonobject.getString("mobile").toString());
							Tools.putValue("registerMobile", jsonobject.getString("mobile").toString());
						}

						if (jsonobject.has("userType") && jsonobject.getString("userType").trim().length() > 0) {
							Tools.putValue("usertype", jsonobject.getString("userType").toString());
						}
						if (jsonobject.has("userId") && jsonobject.getString("userId").trim().length() > 0) {
							Tools.putValue("userId", jsonobject.getString("userId").toString());
						}
						if (jsonobject.has("token") && jsonobject.getString("token").trim().length() > 0) {
							// The token is stored under the key key_tone.
							Tools.putValue("key_tone", jsonobject.getString("token").toString());
						}
						if (jsonobject.has("roomName") && jsonobject.getString("roomName").trim().length() > 0) {
							Tools.putValue("roomName", jsonobject.getString("roomName").toString());
						}

						if (jsonobject.has("userAccount") && jsonobject.getString("userAccount").trim().length() > 0) {
							Tools.putValue("userAccount", jsonobject.getString("userAccount").toString());
						}

						if (jsonobject.has("nickName") && jsonobject.getString("nickName").trim().length() > 0) {
							Tools.putValue("nickName", jsonobject.getString("nickName").toString());
						}

						if (jsonobject.has("sex") && jsonobject.getString("sex").trim().length() > 0) {
							Tools.putValue("sex", jsonobject.getString("sex").toString());
						}

						if (jsonobject.has("note") && jsonobject.getString("note").trim().length() > 0) {
							Tools.putValue("note", jsonobject.getString("note").toString());
						}

						if (jsonobject.has("sign") && jsonobject.getString("sign").trim().length() > 0) {
							Tools.putValue("sign", jsonobject.getString("sign").toString());
						}

						if (jsonobject.has("hobby") && jsonobject.getString("hobby").trim().length() > 0) {
							Tools.putValue("hobby", jsonobject.getString("hobby").toString());
						}

						if (jsonobject.has("profession") && jsonobject.getString("profession").trim().length() > 0) {
							Tools.putValue("profession", jsonobject.getString("profession").toString());
						}

						if (jsonobject.has("affective") && jsonobject.getString("affective").trim().length() > 0) {
							Tools.putValue("affective", jsonobject.getString("affective").toString());
						}

						if (jsonobject.has("age") && jsonobject.getString("age").trim().length() > 0) {
							Tools.putValue("age", jsonobject.getString("age").toString());
						}

						if (jsonobject.has("address") && jsonobject.getString("address").trim().length() > 0){
							Tools.putValue("address", jsonobject.getString("address").toString());
						}

						if (jsonobject.has("smallHeadPicPath") && jsonobject.getString("smallHeadPicPath").trim().length() > 0) {
							Tools.putValue("smallHeadPicPath", jsonobject.getString("smallHeadPicPath").toString());
						}
						// headPicPath is written under the same smallHeadPicPath key after it, so
						// when both are present the headPicPath value is the one kept.
						if (jsonobject.has("headPicPath") && jsonobject.getString("headPicPath").trim().length() > 0) {
							Tools.putValue("smallHeadPicPath", jsonobject.getString("headPicPath").toString());
						}
						if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
							// userType 0 with neither newSmallCommunityCode nor list opens the
							// community picker with the phone and password. If userType is
							// missing, getString throws and the catch below only prints the trace,
							// so no screen opens.
							if ("0".equals(jsonobject.getString("userType")) && !jsonobject.has("newSmallCommunityCode") && !jsonobject.has("list")) {
								Intent intent_choicecommunity = new Intent(ThirdBindingActivity.this, ActivityChoiceCommunity.class);
								intent_choicecommunity.putExtra("mobile", registerphone);
								intent_choicecommunity.putExtra("password", password);
								enterAtivityNotFinish(intent_choicecommunity);
							} else if (jsonobject.has("list")) {

								JSONArray jsonarr = jsonobject.getJSONArray("list");
								// houselist is rebuilt with one string map per list entry, each
								// JSON key becoming a map key; an entry with two keys becomes a
								// two-entry map, with numeric values turned into strings by
								// getString.
								houselist = new ArrayList<Map<String, String>>();
								for (int i = 0; i < jsonarr.length(); i++) {
									JSONObject jsonObj = jsonarr.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									Iterator<String> it = jsonObj.keys();
									while (it.hasNext()) {
										String key = (String) it.next();
										String value = jsonObj.getString(key);
										map.put(key, value);
									}
									houselist.add(map);
								}

								Log.i("111111", "多房子用户登陆");
								Intent intent_choice_house = new Intent(ThirdBindingActivity.this, ActivityChoiceHouse.class);
								intent_choice_house.putExtra("mobile", registerphone);
								intent_choice_house.putExtra("password", password);
								intent_choice_house.putExtra("list", houselist);
								enterAtivityNotFinish(intent_choice_house);
							} else {
								// Without a list, the app menu loads only when
								// newSmallCommunityCode is non-blank.
								if (jsonobject.has("newSmallCommunityCode") && jsonobject.getString("newSmallCommunityCode").trim().length() > 0) {
									loadAppMenu();
								}
							}

						} else if ("3".equals(jsonobject.getString("result"))) {
							ToastUtils.showToast(ThirdBindingActivity.this, jsonobject.getString("message"));
						} else {
							ToastUtils.showToast(ThirdBindingActivity.this, jsonobject.getString("message"));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}










	/**
	 * Posts the phone, password and code to updatePwd. Its listener picks the next step, and
	 * errorListener handles network failures.
	 */
	private void change_password() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/info/updatePwd");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), changepasswordInfo(),
				changepasswordListener(), errorListener()));
		Log.i("11111111", sbf.toString());
	}

	private Response.Listener<JSONObject> changepasswordListener() {
		Log.i("11111111", "服务器响应修改密码");
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// On result 0 the type extra closes the screen. Otherwise jumpType 1 opens the
					// community picker, 2 opens the house picker with the static houselist, 3
					// opens the main screen and finishes this one, and any other or missing value
					// runs the login request.
					if ("0".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(ThirdBindingActivity.this, jsonobject.getString("message"));
						if (getIntent().hasExtra("type")) {
							finish();
						} else {
							String jumpType = getIntent().getStringExtra("jumpType");
							Intent intent = new Intent();
							if (jumpType != null && "1".equals(jumpType)) {
								intent.setClass(ThirdBindingActivity.this, ActivityChoiceCommunity.class);
								enterAtivityNotFinish(intent);
							} else if (jumpType != null && "2".equals(jumpType)) {
								intent.setClass(ThirdBindingActivity.this, ActivityChoiceHouse.class);
								intent.putExtra("list", houselist);
								enterAtivityNotFinish(intent);
							} else if (jumpType != null && "3".equals(jumpType)) {
								intent.setClass(ThirdBindingActivity.this, MainActivity.class);
								enterActivityWithFinish(intent);
							} else {
								load_server();
							}
						}
					} else if ("2".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(ThirdBindingActivity.this.mContext, jsonobject.getString("message"));
					} else if ("3".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(ThirdBindingActivity.this.mContext, jsonobject.getString("message"));
					} else if ("4".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(ThirdBindingActivity.this.mContext, jsonobject.getString("message"));
					} else {
						ToastUtils.showToast(ThirdBindingActivity.this.mContext, jsonobject.getString("message"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * If a put fails, the returned body is null.
	 */
	private JSONObject changepasswordInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobile", registerphone);
			jsonObject.put("password", password);
			jsonObject.put("code", vfcode);
			Log.i("1111111", "" + jsonObject.optString("mobile"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Posts only the phone to sendSms. Its own error listener restores the send button so the user
	 * can retry, leaving errorListener to the submit flow.
	 */
	private void sendverificationinit() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/info/sendSms");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), sendVerificationInfo(),
				sendVerficationListener(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showErrortoast(VolleyErrorHelper.getMessage(volleyError, ThirdBindingActivity.this.mContext));
				btn_msg_code.setText(getResources().getString(R.string.send_verificationCode));
				btn_msg_code.setClickable(true);
				btn_msg_code.setText("重新发送");
				btn_msg_code.setBackgroundResource(R.drawable.next_default);
			}
		}));
		Log.i("11111111", sbf.toString());
	}

	private Response.Listener<JSONObject> sendVerficationListener() {
		Log.i("11111111", "服务器返回验证码");
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// Result 0 starts the 60-second countdown, which keeps the button disabled.
					// Any other result, or a parse exception below, makes the button clickable
					// again with the resend label.
					if ("0".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(ThirdBindingActivity.this, jsonobject.getString("message"));
						time.start();
					} else {
						btn_msg_code.setText("重新发送");
						btn_msg_code.setClickable(true);
						btn_msg_code.setBackgroundResource(R.drawable.next_default);
						ToastUtils.showToast(ThirdBindingActivity.this, jsonobject.getString("message"));
					}
				} catch (Exception ex) {
					btn_msg_code.setText("重新发送");
					btn_msg_code.setClickable(true);
					btn_msg_code.setBackgroundResource(R.drawable.next_default);
					ex.printStackTrace();
				}
			}
		};
	}


	/* 服务器填写发送验证的传递的参数 */
	public JSONObject sendVerificationInfo() {
		// Reads registerphone at call time, so onClick must set it first; a failed put gives a
		// null body.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobile", registerphone);
			Log.i("1111111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Used by the login and password-update requests. It re-enables the submit button disabled in
	 * onClick, shows the error text and dismisses the dialog.
	 */
	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				next_retrieve_password.setClickable(true);
				next_retrieve_password.setBackgroundResource(R.drawable.round_blue_style);
				String errorInfo = VolleyErrorHelper.getMessage(volleyError, mContext);
				showErrortoast(errorInfo);
				dismissdialog();
			}
		};
	}


	/**
	 * Each tick keeps the SMS button disabled and shows the whole seconds left; finishing restores
	 * the send label and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_msg_code.setText(getResources().getString(R.string.send_verificationCode));
			btn_msg_code.setClickable(true);
			btn_msg_code.setBackgroundResource(R.drawable.next_default);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_msg_code.setClickable(false);
			btn_msg_code.setBackgroundResource(R.drawable.next_selector);
			// Integer division truncates, so 45300 ms left shows 45秒.
			btn_msg_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
