/*
 * Checks the phone and password, posts them to the login endpoint, and copies the user fields of
 * the reply into stored values through the USER_KEYS table. A user of type "0" with no community
 * code goes to community choice first; everyone else goes on to loadAppMenu. The other buttons
 * only open the reset, register, visitor and third-party screens, and this screen stays underneath
 * them.
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录: 手机号和密码; 忘记密码, 注册 (手机验证码), 游客登录, 第三方登录
 */
public class UserLoginActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	// 登录返回的字段和本地保存的键 (同其他登录处)
	private static final String[][] USER_KEYS = { { "newSmallCommunityCode", "smallCommunityCode" },
			{ "newRoomCode", "roomCode" }, { "smallCommunityName", "smallCommunityname" },
			{ "mobile", "registerMobile" }, { "userType", "usertype" }, { "userId", "userId" },
			{ "token", "key_tone" }, { "roomName", "roomName" }, { "userAccount", "userAccount" },
			{ "nickName", "nickName" }, { "sex", "sex" }, { "note", "note" }, { "sign", "sign" },
			{ "hobby", "hobby" }, { "profession", "profession" }, { "affective", "affective" }, { "age", "age" },
			{ "address", "address" }, { "smallHeadPicPath", "smallHeadPicPath" } };

	private EditText et_phone;
	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		// The phone field is prefilled with the registerMobile value saved by the last login.
		et_phone.setText(Tools.getValue("registerMobile"));
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_visitor).setOnClickListener(this);
		findViewById(R.id.tv_third).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String phone = et_phone.getText().toString().trim();
			// The trimmed phone must be exactly 11 characters long.
			if (phone.length() != 11) {
				ToastUtils.showToast(mContext, R.string.phonenumber_length_only_11);
			} else if (AbStrUtil.isEmpty(et_password.getText().toString())) {
				ToastUtils.showToast(mContext, "登陆密码不能为空");
			} else {
				// The password is sent untrimmed, unlike the phone.
				login(phone, et_password.getText().toString());
			}
			break;
		case R.id.tv_forget_pwd:
			enterAtivityNotFinish(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.tv_register:
			// 登录回应里的房屋加进这个列表
			enterAtivityNotFinish(new Intent(this, ThirdBindingActivity.class).putExtra("list",
					new ArrayList<Map<String, String>>()));
			break;
		case R.id.tv_visitor:
			enterAtivityNotFinish(new Intent(this, TouristLoginActivity.class));
			break;
		case R.id.tv_third:
			// 第三方平台没有授权 (没有 ThirdpartyVo): 用手机号和验证码登录
			enterAtivityNotFinish(new Intent(this, ThirdpartyBindingActivity.class));
			break;
		}
	}

	private void login(String phone, String password) {
		JSONObjectUtil param = new JSONObjectUtil();
		try {
			param.put("mobile", phone);
			param.put("password", password);
			param.put("loginType", "1");
			param.put("code", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The progress dialog opened here is dismissed first thing in the response handler.
		showprocessdialog();
		executeRequest(new JsonObjectRequest(Method.POST, UrlConstants.getPropertyPrefixAndPortUrl()
				+ "/mobileInterface/user/login", param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissdialog();
				// Any result other than "0" shows the server message and stores nothing.
				if (!"0".equals(response.optString("result"))) {
					showErrortoast(response.optString("message"));
					return;
				}
				// 只保存有值的字段
				for (String[] key : USER_KEYS) {
					// Each pair maps a reply field on the left to its stored key on the right, so
					// token is stored as key_tone; because a blank field is skipped, the value
					// from an earlier login survives.
					if (response.optString(key[0]).trim().length() > 0) {
						Tools.putValue(key[1], response.optString(key[0]));
					}
				}
				// Both checks read the reply itself, not the stored values, so a community code
				// stored earlier does not skip the choice.
				if ("0".equals(response.optString("userType"))
						&& response.optString("newSmallCommunityCode").trim().length() == 0) {
					// 还没有小区: 先选小区
					enterActivityWithFinish(new Intent(mContext, ActivityChoiceCommunity.class));
				} else {
					loadAppMenu();
				}
			}
		}, errorListener()));
	}
}
