/*
 * An Android screen that sets or resets the user's password with a phone number and an SMS code,
 * then moves the user on to the next screen. Tapping the get-code button checks the number and
 * posts it to the sendSms endpoint. When that succeeds, a 60-second countdown keeps the button
 * locked. Submitting checks the number, the 6-digit code (skipped for the "NoPassWord" extra) and
 * the two password entries, then posts them to updatePwd. On success the "type" and "jumpType"
 * extras decide the next step: close, open a chooser, refresh the menu and go to MainActivity, or
 * log in again with the new password, in which case the login reply fills Tools storage and picks
 * the next screen. The registerphone, password and vfcode fields are filled in onClick and read
 * later by the request-body builders.
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.GsonUtil;
import com.beltario.user.common.vo.BaseDto;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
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
 * 修改客户密码（重设密码）
 */

public class ResetPasswordActivity extends UserVolleyBaseActivity implements View.OnClickListener{
/**
 * Hidden when the intent has "type" or "NoPassWord"; in those cases the number comes from Tools
 * under "registerMobile" instead.
 */
private EditText phone_has_register;//注册手机号码
private EditText edt_msg_code;//输入验证码
private EditText edt_new_pass;//输入新密码
private EditText edt_new_pass_again;//再次输入新密码
private Button next_retrieve_password;//下一步
/**
 * Set by onClick just before change_password. It is read again by loadServerinfo, so the later
 * login uses the new password.
 */
private String password;//新密码
private String passagain;//再次输入新密码
private String registerphone;//注册手机
private ImageView ret_back_btn;//返回
private Button btn_msg_code;//获取验证码
private LinearLayout ll_msg_code;
/**
 * Sent as "code" to both updatePwd and login. With "NoPassWord" it is never checked, so it may be
 * sent empty.
 */
private String vfcode="";//验证码
public static ArrayList<Map<String,String>> houselist;//住户信息
private TextView tv_set_pass;// 标题
/**
 * Created in onCreate and started only after a sendSms reply with result "0".
 */
private TimeCount time;// 倒计时

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_resetpassword);
	// 60000 ms in total with a tick every 1000 ms, so the button counts down for about a minute.
	time = new TimeCount(60000, 1000);//构造CountDownTimer对象
	init();
}
/**
 * Must run after setContentView, because every findViewById here depends on that layout.
 */
private void init(){
	// Static list shared by every instance and replaced on each init. It is null when the intent
	// carries no "list" extra. The login response's handler replaces it with the listed houses
	// and hands it to ActivityChoiceHouse.
	houselist=(ArrayList<Map<String, String>>) getIntent().getSerializableExtra("list");
	tv_set_pass = (TextView) findViewById(R.id.tv_set_pass);
	ret_back_btn = (ImageView) findViewById(R.id.ret_back_btn);
	ret_back_btn.setOnClickListener(this);
	phone_has_register = (EditText) findViewById(R.id.phone_has_register);//注册手机号码
	edt_msg_code = (EditText) findViewById(R.id.edt_msg_code);//验证码	
	btn_msg_code = (Button) findViewById(R.id.btn_msg_code);
	btn_msg_code.setOnClickListener(this);
	ll_msg_code = (LinearLayout) findViewById(R.id.ll_msg_code);
	// "NoPassWord" means a first password is being set: the title changes, the code row is hidden,
	// and the code checks in onClick are skipped.
	if (getIntent().hasExtra("NoPassWord")) {
		tv_set_pass.setText("设置密码");
		ll_msg_code.setVisibility(View.GONE);
	}
	// Both extras hide the number field. The onClick branches then use the stored number, so these
	// conditions must stay in step with those branches.
	if (getIntent().hasExtra("type")||getIntent().hasExtra("NoPassWord")) {
		phone_has_register.setVisibility(View.GONE);
	}
	next_retrieve_password = (Button) findViewById(R.id.change_password_load);
	next_retrieve_password.setOnClickListener(this);
	edt_new_pass = (EditText) findViewById(R.id.edt_new_pass);//输入新密码
	edt_new_pass_again = (EditText) findViewById(R.id.edt_new_pass_again);//再次输入密码
}
@Override
public void onClick(View v) {
switch (v.getId()) {
case R.id.ret_back_btn:
	this.finish();
	break;	
case R.id.btn_msg_code:
	// Chooses the phone source the same way the submit branch does.
	if (getIntent().hasExtra("type")||getIntent().hasExtra("NoPassWord")) {
		registerphone = Tools.getValue("registerMobile");
	}else{
		registerphone = phone_has_register.getText().toString().trim();//注册手机号码		
	}
	
	// A missing stored value or an empty input stops here with a toast, before any request is
	// sent.
	if (registerphone==null||"".equals(registerphone)) {
		ToastUtils.showToast(ResetPasswordActivity.this, getResources().getString(R.string.phonenumber_can_not_null));
		return;
	}else {
		// Only the length is checked: "1380013800" (10 characters) is rejected, and any 11
		// characters pass.
		if (registerphone.length()!=11) {
			ToastUtils.showToast(ResetPasswordActivity.this, getResources().getString(R.string.phonenumber_length_only_11));
			return;
		}
		// The request is queued first and then the button is locked. The sendSms error listener, a
		// non-"0" reply or the timer's onFinish unlock it again.
		sendverificationinit();
		btn_msg_code.setClickable(false);
		btn_msg_code.setBackgroundResource(R.drawable.next_selector);
	}
	break;

case R.id.change_password_load:
	if (getIntent().hasExtra("type")||getIntent().hasExtra("NoPassWord")) {
		registerphone = Tools.getValue("registerMobile");
	}else{
		// The typed number is saved under "registerMobile" so that code later in this flow can
		// read the same key.
		registerphone = phone_has_register.getText().toString().trim();//注册手机号码
		Tools.putValue("registerMobile", registerphone);
		Tools.putValue("registerMobile", registerphone);
	}	
   // Read even when the code row is hidden; in that case it is normally empty.
   vfcode = edt_msg_code.getText().toString().trim();//验证码
	password = edt_new_pass.getText().toString().trim();//输入新密码
    passagain = edt_new_pass_again.getText().toString().trim();//再次输入新密码	
	if (registerphone==null||"".equals(registerphone)) {
		ToastUtils.showToast(ResetPasswordActivity.this, getResources().getString(R.string.phonenumber_can_not_null));
		return;
	}else {
		if (registerphone.length()!=11) {
			ToastUtils.showToast(ResetPasswordActivity.this, getResources().getString(R.string.phonenumber_length_only_11));
			return;
		}else {
			// Outside the "NoPassWord" flow the code must be present and exactly 6 characters
			// long.
			if (!getIntent().hasExtra("NoPassWord")) {
				if (vfcode==null||"".equals(vfcode)) {
					ToastUtils.showToast(ResetPasswordActivity.this, getResources().getString(R.string.verificationCode_can_not_null));
					return;
				}
				if (6!=vfcode.length()) {
					ToastUtils.showToast(ResetPasswordActivity.this, getResources().getString(R.string.verificationCode_length_only_6));
					return;
				}
			}			
		}
	}
	
	// Whether the two entries match is checked before the length, so a mismatch shows the
	// different-password toast even if both are too short.
	if (password.equals(passagain)) {
		// The allowed length is 6 to 16 characters: 5 and 17 are rejected, 6 and 16 pass.
		if (password.length()<6||password.length()>=17) {
			ToastUtils.showToast(ResetPasswordActivity.this, getResources().getString(R.string.password_length_only_6_16));
			return;
		}
		// Locking the button prevents a second submit while updatePwd is pending. The error
		// listener and any non-"0" result unlock it.
		next_retrieve_password.setClickable(false);
		next_retrieve_password.setBackgroundResource(R.drawable.next_selector);
		change_password();//提交服务器
	}else {
		ToastUtils.showToast(ResetPasswordActivity.this, getResources().getString(R.string.different_password));
		return;
	}	
	break;
}

}

/**
 * 登录服务器
 */
private void load_server() {
	// Logs in again with the new credentials by posting to host:port plus the login path. The body
	// is built when the request is created, so it holds the current field values.
	StringBuffer sbf = new StringBuffer();
	sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/login");
	executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), loadServerinfo(), loadResponseListener()
			,errorListener()));
	Log.i("11111111", sbf.toString());
}
/**
 * 传入服务器的数据
 * @return
 */
private JSONObject loadServerinfo() {
	JSONObjectUtil jsonObject = new JSONObjectUtil();
	try {
		// loginType "1" and the SMS code are sent along with the number and the new password.
		jsonObject.put("mobile", ResetPasswordActivity.this.registerphone);//mobile	String	用户手机号码
		jsonObject.put("password", ResetPasswordActivity.this.password);//password	String	用户登录密码
		jsonObject.put("loginType", "1");//loginType	String	用户登录类型
		jsonObject.put("code",vfcode);//code	String	验证码
		
		} catch (Exception ex) {
		ex.printStackTrace();
	}
	return jsonObject;
}

/**
 * 返回值
 * @return
 */
private Response.Listener<JSONObject> loadResponseListener() {
	// Runs when the listener is created, not when the reply arrives.
	Log.i("11111111", "已执行");
	return new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonobject) {
			// Any login reply, success or failure, unlocks the submit button.
			next_retrieve_password.setClickable(true);
			next_retrieve_password.setBackgroundResource(R.drawable.round_blue_style);
			try {
				// Only result "0" stores data. Each field is written only if present and not blank
				// after trimming, so a missing or blank field keeps its earlier stored value.
				if ("0".equals(jsonobject.getString("result"))) { // 提交服务器成功
					if (jsonobject.has("newSmallCommunityCode") // newSmallCommunityCode	String 小区code
							&& jsonobject.getString("newSmallCommunityCode").trim().length() > 0) {
						Tools.putValue("smallCommunityCode", jsonobject.getString("newSmallCommunityCode").toString());
					}
					if (jsonobject.has("newRoomCode")// newRoomCode	String	房屋code
							&& jsonobject.getString("newRoomCode").trim().length() > 0) {
						Tools.putValue("roomCode", jsonobject.getString("newRoomCode").toString());
					}
					if (jsonobject.has("smallCommunityName")// smallCommunityName	String	小区名称
							&& jsonobject.getString("smallCommunityName").trim().length() > 0) {
						Tools.putValue("smallCommunityname", jsonobject.getString("smallCommunityName").toString());
					}
					if (jsonobject.has("mobile")// mobile	String	手机号码
							&& jsonobject.getString("mobile").trim().length() > 0) {
						Tools.putValue("registerMobile",jsonobject.getString("mobile").toString());
						Tools.putValue("registerMobile",jsonobject.getString("mobile").toString());
					}
					if (jsonobject.has("userType")// userType	String	用户类型
							&& jsonobject.getString("userType").trim().length() > 0) {
						Tools.putValue("usertype",jsonobject.getString("userType").toString());
					}
					if (jsonobject.has("userId")// userId	String	用户id
							&& jsonobject.getString("userId").trim().length() > 0) {
						Tools.putValue("userId",jsonobject.getString("userId").toString());
					}
					if (jsonobject.has("token") // token	String	token
							&& jsonobject.getString("token").trim().length() > 0) {
						// The token is stored under the key "key_tone", which other code must read
						// under that exact name.
						Tools.putValue("key_tone",jsonobject.getString("token").toString());
					}
					if (jsonobject.has("roomName") // roomName	String	房间名称
							&& jsonobject.getString("roomName").trim().length() > 0) {
						Tools.putValue("roomName",jsonobject.getString("roomName").toString());
					}
					if (jsonobject.has("userAccount") // userAccount	String	用户账号
							&& jsonobject.getString("userAccount").trim().length() > 0) {
						Tools.putValue("userAccount",jsonobject.getString("userAccount").toString());
					}
					if (jsonobject.has("nickName") // nickName	String	用户昵称
							&& jsonobject.getString("nickName").trim().length() > 0) {
						Tools.putValue("nickName",jsonobject.getString("nickName").toString());
					}
					if (jsonobject.has("sex") // sex	String	性别
							&& jsonobject.getString("sex").trim().length() > 0) {
						Tools.putValue("sex",jsonobject.getString("sex").toString());
					}
					if (jsonobject.has("note") // note	String	用户签名
							&& jsonobject.getString("note").trim().length() > 0) {
						Tools.putValue("note",jsonobject.getString("note").toString());
					}
					if (jsonobject.has("sign") // sign	String	用户个性签名
							&& jsonobject.getString("sign").trim().length() > 0) {
						Tools.putValue("sign",jsonobject.getString("sign").toString());
					}
					if (jsonobject.has("hobby") // hobby	String	用户爱好
							&& jsonobject.getString("hobby").trim().length() > 0) {
						Tools.putValue("hobby",jsonobject.getString("hobby").toString());
					}
					if (jsonobject.has("profession") // profession	String	用户职业
							&& jsonobject.getString("profession").trim().length() > 0) {
						Tools.putValue("profession",jsonobject.getString("profession").toString());
					}
					if (jsonobject.has("affective") // affective	String	用户情感
							&& jsonobject.getString("affective").trim().length() > 0) {
						Tools.putValue("affective",jsonobject.getString("affective").toString());
					}
					if (jsonobject.has("age") // age	String	用户年龄
							&& jsonobject.getString("age").trim().length() > 0) {
						Tools.putValue("age",jsonobject.getString("age").toString());
					}
					if (jsonobject.has("address") // address	String	用户住址
							&& jsonobject.getString("address").trim().length() > 0) {
						Tools.putValue("address",jsonobject.getString("address").toString());
					}
					if (jsonobject.has("smallHeadPicPath") // smallHeadPicPath	String	用户小头像路径
							&& jsonobject.getString("smallHeadPicPath").trim().length() > 0) {
						Tools.putValue("smallHeadPicPath",jsonobject.getString("smallHeadPicPath").toString());
					}
					if (jsonobject.has("headPicPath") // headPicPath	String	用户头像路径
							&& jsonobject.getString("headPicPath").trim().length() > 0) {
						Tools.putValue("smallHeadPicPath",jsonobject.getString("headPicPath").toString());
					}
				}
					// Routes the user after a successful login. userType "0" with neither
					// newSmallCommunityCode nor list opens the community chooser. If userType is
					// missing, getString throws, the catch below absorbs it, and no screen opens.
					if (jsonobject.has("result")// result	String	0：成功
							&& "0".equals(jsonobject.getString("result"))) {
						if ("0".equals(jsonobject.getString("userType"))
								&&!jsonobject.has("newSmallCommunityCode")
								&&!jsonobject.has("list")) {
							//跳转到选择小区
							Intent intent =new Intent(ResetPasswordActivity.this, ActivityChoiceCommunity.class);
							intent.putExtra("mobile", ResetPasswordActivity.this.registerphone);
							intent.putExtra("password", ResetPasswordActivity.this.password);
							enterAtivityNotFinish(intent);
						}else{
							if (jsonobject.has("list")) {
								// Each list entry becomes a String map because values are read
								// with getString, so {"roomCode":12} is stored as "12". The result
								// replaces the static houselist.
								houselist = new ArrayList<Map<String,String>>();
								JSONArray jsonarr = jsonobject.getJSONArray("list");
								for (int i = 0; i < jsonarr.length(); i++) {
									JSONObject jsonObj = jsonarr.getJSONObject(i);
									Map<String,String> map= new HashMap<String,String>();
									Iterator<String> iter = jsonObj.keys();
									while(iter.hasNext()) {
										String key = iter.next();
										String value = jsonObj.getString(key);
										map.put(key, value);
									}
									houselist.add(map);
								}
								//多房子用户登陆 跳转到选择房子界面
								Log.i("111111", "多房子用户登陆");
								Intent intent_choice_house=new Intent(ResetPasswordActivity.this, ActivityChoiceHouse.class);
								intent_choice_house.putExtra("mobile", ResetPasswordActivity.this.registerphone);
								intent_choice_house.putExtra("password", ResetPasswordActivity.this.password);
								intent_choice_house.putExtra("list", houselist);
								enterAtivityNotFinish(intent_choice_house);
								// Returns right after opening the house chooser, so the menu
								// branch is not reached.
								return;
							}else if (jsonobject.has("newSmallCommunityCode")//其他情况
									&&jsonobject.getString("newSmallCommunityCode").trim().length() > 0) {
								//跳转到主界面
								initAppMenu();
							}
						}
					} else if ("3".equals(jsonobject.getString("result"))) {
						// Results "3" and any other code both just show the server's message.
						ToastUtils.showToast(ResetPasswordActivity.this, jsonobject.getString("message"));
					} else {
						ToastUtils.showToast(ResetPasswordActivity.this, jsonobject.getString("message"));
					}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
}

/**
 * 修改用户密码
 */
private void change_password() {
	// Posts the new password to updatePwd. Its reply is handled by changepasswordListener and its
	// failure by errorListener.
	StringBuffer sbf = new StringBuffer();
	sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/info/updatePwd");
	executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), changepasswordInfo(), changepasswordListener()
			,errorListener()));
	Log.i("11111111", sbf.toString());
}
/**
 * 返回监听
 * @return
 */
private Response.Listener<JSONObject> changepasswordListener() {
	Log.i("11111111", "服务器响应修改密码");
	return new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonobject) {
			try {
				if ("0".equals(jsonobject.getString("result"))) { // 提交服务器成功
					ToastUtils.showToast(mContext, getResources().getString(R.string.edit_success));
					// With "type" the reset only closes this screen; there is no login or routing.
					if (getIntent().hasExtra("type")) {
						finish();
					}else{
						// jumpType "1" opens the new community chooser, "2" opens the house
						// chooser with the static houselist, and "3" refreshes the menu. Null or
						// any other value calls load_server.
						String jumpType = getIntent().getStringExtra("jumpType"); //1 跳转至选择小区，2 跳转到选择房屋，3 刷新菜单后进入主界面，其他 重新登录
						Intent intent = new Intent();
						if (jumpType != null && "1".equals(jumpType)) {
							intent.setClass(ResetPasswordActivity.this, ActivityChoiceCommunityByNew.class);
							enterAtivityNotFinish(intent);
						}else if(jumpType != null && "2".equals(jumpType)){
							intent.setClass(ResetPasswordActivity.this, ActivityChoiceHouse.class);
							// Passes the houselist read from the intent in init. It is null when
							// the intent carried no "list" extra.
							intent.putExtra("list", houselist);
							enterAtivityNotFinish(intent);
						}else if(jumpType != null && "3".equals(jumpType)){
							initAppMenu();
						}else{
							load_server();
						}
					}
				} else if("2".equals(jsonobject.getString("result"))) {
					ToastUtils.showToast(mContext, jsonobject.getString("message"));
					next_retrieve_password.setClickable(true);
					next_retrieve_password.setBackgroundResource(R.drawable.roundbg_fca764);
				} else if("3".equals(jsonobject.getString("result"))) {
					ToastUtils.showToast(mContext, jsonobject.getString("message"));
					next_retrieve_password.setClickable(true);
					next_retrieve_password.setBackgroundResource(R.drawable.roundbg_fca764);
				} else if("4".equals(jsonobject.getString("result"))) {
					ToastUtils.showToast(mContext, jsonobject.getString("message"));
					next_retrieve_password.setClickable(true);
					next_retrieve_password.setBackgroundResource(R.drawable.roundbg_fca764);
				} else {
						ToastUtils.showToast(mContext, jsonobject.getString("message"));
						next_retrieve_password.setClickable(true);
						next_retrieve_password.setBackgroundResource(R.drawable.roundbg_fca764);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			
				}
		
			}
	};
}


/**
 * 传入数据到服务器
 * @return
 */
private JSONObject changepasswordInfo() {
	// If building the body throws, null is returned in place of a partial body.
	JSONObjectUtil jsonObject = new JSONObjectUtil();
	try {
		jsonObject.put("mobile", ResetPasswordActivity.this.registerphone);//mobile	String	用户手机号码
		jsonObject.put("password", ResetPasswordActivity.this.password);//password	String	用户登录密码
		jsonObject.put("code",vfcode);//code String 验证码	
		} catch (Exception ex) {
		ex.printStackTrace();
		jsonObject = null;
	}
	return jsonObject;
}

/**
 * 刷新后台菜单
 */
private void initAppMenu() {
	// Posts the stored smallCommunityCode, which a login reply may have just updated. The reply
	// goes to returnAppMenuListener.
	StringBuffer sbf = new StringBuffer();
	sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/communityInfo/AppMenulist");
	executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), inputAppMenuInfo(), returnAppMenuListener()
			,errorListener()));
}
/**
 * 传入数据到服务器
 * @return
 */
private JSONObject inputAppMenuInfo() {
	JSONObjectUtil jsonObject = new JSONObjectUtil();
	try {
		jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
	} catch (Exception ex) {
		ex.printStackTrace();
		jsonObject = null;
	}
	return jsonObject;
}


/**
 * 返回服务器信息
 * @return
 */
private Response.Listener<JSONObject> returnAppMenuListener() {
	return new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonobject) {
			try {
				// Converts the reply to BaseDto through its JSON text. Gson turns an untyped JSON
				// array into an ArrayList, which is why the instanceof check works.
				Gson gson= GsonUtil.getGson();
				BaseDto base=gson.fromJson(jsonobject.toString(), BaseDto.class);
				// Only result "0" leads to MainActivity. Any other result, or a null parse, leaves
				// the screen as it is with no message.
				if(base!=null&&"0".equals(base.getResult())){
						Object data = base.getData();
						// The menu is stored only when data is a list. A "0" reply without one
						// still opens MainActivity.
						if (data instanceof ArrayList) {
							List menuList = (List) data;
							AppMenuUtil.setlist(menuList);
						}
					Intent intent = new Intent();
					intent.setClass(ResetPasswordActivity.this, MainActivity.class);
					enterActivityWithFinish(intent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				
			}
		}
	};
}



/**
 * 发送信息
 */
private void sendverificationinit() {
	// Unlike the other requests, this one has its own error listener, which unlocks the get-code
	// button rather than the submit button.
	StringBuffer sbf = new StringBuffer();
	sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/info/sendSms");
	executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), sendVerificationInfo(), sendVerficationListener(),
			new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					showErrortoast(VolleyErrorHelper.getMessage(error, mContext));
					// The second setText overrides the first, so after an error the button reads
					// "重新发送".
					btn_msg_code.setText(getResources().getString(R.string.send_verificationCode));
					btn_msg_code.setClickable(true);
					btn_msg_code.setText("重新发送");
					btn_msg_code.setBackgroundResource(R.drawable.next_default);
				}
			}));
	Log.i("11111111", sbf.toString());
}


/**
 * 返回信息
 * @return
 */
private Response.Listener<JSONObject> sendVerficationListener() {
	Log.i("11111111", "服务器返回验证码");
	return new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonobject) {
			try {
				// On "0" the countdown takes over the button. Any other result, or a missing key
				// that throws, unlocks it right away with the resend label.
				if ("0".equals(jsonobject.getString("result"))) { // 提交服务器成功
					ToastUtils.showToast(ResetPasswordActivity.this, jsonobject.getString("message"));
                    time.start();//倒计时开始					
				}
				else{
					btn_msg_code.setText("重新发送");
					btn_msg_code.setClickable(true);
					btn_msg_code.setBackgroundResource(R.drawable.next_default);

					ToastUtils.showToast(ResetPasswordActivity.this, jsonobject.getString("message"));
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

/**
 * 传入数据
 * @return
 */
public JSONObject sendVerificationInfo() {
	// The body carries only the phone number, taken from registerphone as set by the get-code
	// branch of onClick.
	JSONObjectUtil jsonObject = new JSONObjectUtil();
	try {
		jsonObject.put("mobile", ResetPasswordActivity.this.registerphone);//mobile	String	用户手机号码
		Log.i("1111111", ""+jsonObject);
		} catch (Exception ex) {
		ex.printStackTrace();
		jsonObject = null;
	}
	return jsonObject;
}

/**
 * 构建内部类计时器
 */
class TimeCount extends CountDownTimer {
	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		
		btn_msg_code.setText(getResources().getString(R.string.send_verificationCode));
			btn_msg_code.setClickable(true);
			btn_msg_code.setBackgroundResource(R.drawable.next_default);
		
		
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		// Each tick locks the button again, so it stays disabled for the whole countdown.
		btn_msg_code.setClickable(false);
		btn_msg_code.setBackgroundResource(R.drawable.next_selector);
		// Integer division drops the fraction: 45500 ms left shows "45秒".
		btn_msg_code.setText(millisUntilFinished / 1000 + "秒");
	}
}

@Override
protected Response.ErrorListener errorListener() {// 错误监听
	return new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			next_retrieve_password.setClickable(true);
			next_retrieve_password.setBackgroundResource(R.drawable.round_blue_style);
		
			String errorInfo = VolleyErrorHelper.getMessage(error, mContext);
			showErrortoast(errorInfo);
			dismissdialog();
		   }
	  };

	}

}
