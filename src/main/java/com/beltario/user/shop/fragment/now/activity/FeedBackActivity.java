/*
 * Collects a name, phone number and suggestion from three text fields, checks them, and posts them
 * as JSON to the shop server's feedback endpoint. The commit button runs testData, which copies
 * the trimmed field text into the mEt fields. commitToNet then builds the request body from those
 * fields through getCommtidata, so the checks always run before the body is read. The response
 * listener shows the server's message and closes the screen when the result is "0".
 */
package com.beltario.user.shop.fragment.now.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈提交界面
 */
public class FeedBackActivity extends UserVolleyBaseActivity {

	private ImageView imgBack;
	private EditText etName;
	private EditText etPhone;
	private EditText etSuggestion;
	private Button btCommit;
	/**
	 * Trimmed copies of the inputs, written by testData and read later by getCommtidata.
	 */
	private String mEtName;
	private String mEtPhone;
	private String mEtSuggestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feed_back);
		initView();
	}

	private void initView() {
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etSuggestion = (EditText) findViewById(R.id.et_suggestion);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btCommit = (Button) findViewById(R.id.bt_commit);
		btCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testData();
			}
		});
	}

	protected void testData() {
		mEtName = etName.getText().toString().trim();
		mEtPhone = etPhone.getText().toString().trim();
		mEtSuggestion = etSuggestion.getText().toString().trim();
		// The format checks run only when all three fields are filled. Otherwise the else branch
		// reports just the first empty field, checked in the order name, phone, suggestion.
		if (!TextUtils.isEmpty(mEtName) && !TextUtils.isEmpty(mEtPhone)
				&& !TextUtils.isEmpty(mEtSuggestion)) {
			if (!AbStrUtil.isMobileNo(mEtPhone)) {
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(FeedBackActivity.this, "手机号码格式不对，请重新输入", 0).show();

			} else {
				// This counts characters of the trimmed text: 9 characters shows the warning,
				// while 10 submits.
				if (mEtSuggestion.length() < 10) {
					Toast.makeText(FeedBackActivity.this, "意见不能少于10个字", 0)
							.show();
				} else {
					commitToNet();
				}
			}
		} else {
			if (TextUtils.isEmpty(mEtName)) {
				Toast.makeText(FeedBackActivity.this, "请填写姓名", 0).show();
			} else {
				if (TextUtils.isEmpty(mEtPhone)) {
					Toast.makeText(FeedBackActivity.this, "请填写手机号码", 0).show();
				} else {
					if (TextUtils.isEmpty(mEtSuggestion)) {
						Toast.makeText(FeedBackActivity.this, "请填写意见", 0)
								.show();
					}
				}
			}
		}
	}

	/**
	 * 发送到服务器
	 */
	private void commitToNet() {
		StringBuffer sbf = new StringBuffer();
		// The URL is the server URL, a colon, the port, and then the fixed path and query.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=groupbuy&s=group_feedback&version=3.0");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf
				.toString(), getCommtidata(), CommitResponseListener(),
				errorListener()));
	}

	private JSONObject getCommtidata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "feedback");
			jsonObject.put("name", mEtName);
			jsonObject.put("phone", mEtPhone);
			jsonObject.put("feed_back", mEtSuggestion);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failed put yields null, so no partially built body is returned.
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> CommitResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// "0" shows the server's message and closes the screen, and "1" shows a
					// generic failure and keeps the input. Any other value does nothing. A missing
					// key throws JSONException, which is only logged.
					if ("0".equals(jsonobject.getString("result"))) {
						Toast.makeText(FeedBackActivity.this,
								jsonobject.getString("message"), 0).show();
						finish();
					} else if ("1".equals(jsonobject.getString("result"))) {
						Toast.makeText(FeedBackActivity.this, "提交失败", 0).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

}
