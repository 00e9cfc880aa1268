/*
 * Checks a user's identity before a payment code reset. The name and ID number typed in, plus the
 * stored registerMobile, are posted to the checkInfo endpoint. When the server answers result "0",
 * ResetPaymentCodeActivity opens with type "1" and this screen finishes; any other answer shows
 * the server's message as a toast. Network failures go to the base class errorListener.
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONObject;

/**
 * 校验用户信息
 * 
 */
public class VerificationUserInfoActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private ImageView retBackBtn;
	private EditText cardNameEdit, cardIdEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_user_info);
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		retBackBtn = (ImageView) findViewById(R.id.ret_back_btn);
		Button submitBtn = (Button) findViewById(R.id.submit_btn);
		cardNameEdit = (EditText) findViewById(R.id.card_name);
		cardIdEdit = (EditText) findViewById(R.id.card_id);

		retBackBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ret_back_btn:
			finish();
			break;

		case R.id.submit_btn:
			verifyUserInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * 验证用户信息
	 */
	private void verifyUserInfo() {
		// Empty fields are caught in order, name first, and the method returns before any request
		// is built, so at most one toast appears.
		String cardName = cardNameEdit.getText().toString();
		String cardId = cardIdEdit.getText().toString();
		if (cardName == null || "".equals(cardName)) {
			String msg = getResources().getString(R.string.input_card_name);
			ToastUtils.showToast(mContext, msg);
			return;
		}

		if (cardId == null || "".equals(cardId)) {
			String msg = getResources().getString(R.string.input_card_id);
			ToastUtils.showToast(mContext, msg);
			return;
		}

		// If a put throws, the error is only printed and the request is still sent with whatever
		// keys were added before it.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobileNum", Tools.getValue("registerMobile"));
			jsonObject.put("userName", cardName);
			jsonObject.put("userIdentity", cardId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String url = UrlConstants.getBcpServerUrl() + ":" + UrlConstants.getBcpServerPort()
				+ "/mobileInterface/shop/identity/checkInfo";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
				verifyResultListener(), errorListener());
		executeRequest(jsonObjectRequest);
	}

	private Response.Listener<JSONObject> verifyResultListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// getString throws when "result" or "message" is absent. The catch below then
					// only prints the error, so the user sees neither a toast nor navigation.
					String verifyResult = jsonobject.getString("result");
					String message = jsonobject.getString("message");
					if ("0".equals(verifyResult)) { // 信息正确
						Intent intent = new Intent();
						intent.setClass(mContext, ResetPaymentCodeActivity.class);
						// Passed so ResetPaymentCodeActivity knows it was reached through this
						// identity check.
						intent.putExtra("type", "1");
						enterActivityWithFinish(intent);
					} else {
						ToastUtils.showToast(mContext, message);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		};
	}
}
