/*
 * Collects an SMS verification code and a payment password entered twice, checks them locally, and
 * then posts them to the identity save endpoint together with the real name and ID number from the
 * launching intent and the stored mobile number. Sending a code starts a 60-second TimeCount that
 * disables the send button and counts down on it, while a separate request asks the server to text
 * the code. The activity adds itself to IdentityCardActivity's static list, and on a "0" save
 * result it opens MyWalletActivity, whose initData finishes everything in that list.
 */
package com.beltario.user.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPwdSetActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	TextView tv_phone;
	EditText et_verify_code, et_pay_pwd, et_confirm_pay_pwd;
	Button btn_send_code, btn_finish;
	/**
	 * Taken from the launching intent and forwarded unchanged in the save request.
	 */
	String realName;
	String IDCardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_pwd_set);
		// Created before initView, so the send button's click handler always has a timer to start;
		// it runs 60 s in total and ticks every second.
		time = new TimeCount(60000, 1000);
		initView();
		initData();
	}

	public void initView() {
		// An optional "title" extra overrides the layout's title.
		if(!AbStrUtil.isEmpty(getIntent().getStringExtra("title"))){
			TextView title = (TextView) findViewById(R.id.tv_title);
			title.setText(getIntent().getStringExtra("title"));
		}
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
		et_confirm_pay_pwd = (EditText) findViewById(R.id.et_confirm_pay_pwd);
		findViewById(R.id.img_back).setOnClickListener(this);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_send_code.setOnClickListener(this);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		// Posted so it runs after layout, when getWidth returns the real width; fixing that width
		// keeps the button from resizing as its text changes between the label and countdown
		// values.
		btn_send_code.post(new Runnable() {   
            public void run() {  
            	ViewGroup.LayoutParams   params=btn_send_code.getLayoutParams(); 
                params.width=btn_send_code.getWidth();
                btn_send_code.setLayoutParams(params);
                }   
        });  
		btn_finish.setOnClickListener(this);
	}

	public void initData() {
		realName = getIntent().getStringExtra("realName");
		IDCardNo = getIntent().getStringExtra("IDCardNo");
		String phone = Tools.getValue("registerMobile");
		// Masks the middle of the stored mobile number, keeping the first three characters and
		// everything from index 7 on; for example, 12345678901 becomes 123****8901. The stored
		// value needs at least 7 characters, or substring throws.
		phone = phone.substring(0, 3) + "****" + phone.substring(7);
		tv_phone.setText("手机号码:" + phone);
		// Adds this activity to the static list that MyWalletActivity.initData finishes and
		// clears.
		IdentityCardActivity.idCardBindActivity.add(PayPwdSetActivity.this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_send_code:
			// The countdown starts before the request, so the button is disabled at once whatever
			// the request's outcome.
			time.start();
			initidentifyingcode();
			break;
		case R.id.btn_finish:
			setPayPwd();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in order and stops at the first failure, showing one toast: code present, password
	 * present, password accepted by AbStrUtil's letter-and-digit rule, length from 6 to 16, and
	 * confirmation equal. Example: "abc12" has length 5, so if it passes the mix rule it fails on
	 * length; a 6-to-16-character password that passes the rule succeeds only when the
	 * confirmation matches exactly.
	 */
	public boolean checkData() {
		boolean isCheckSuccess = false;
		if (AbStrUtil.isEmpty(et_verify_code.getText().toString())) {
			ToastUtils.showToast(mContext, "请输入验证码");
		} else if (AbStrUtil.isEmpty(et_pay_pwd.getText().toString())) {
			ToastUtils.showToast(mContext, "支付密码不能为空");
		}else if(!AbStrUtil.isNumberLetterCombinations(et_pay_pwd.getText().toString())){
			ToastUtils.showToast(mContext, "密码过于简单，请至少用英文加数字的组合输入！");
		}else if (et_pay_pwd.getText().toString().length() >= 6 && et_pay_pwd.getText().toString().length() <= 16) {
			if (!et_pay_pwd.getText().toString().equals(et_confirm_pay_pwd.getText().toString())) {
				ToastUtils.showToast(mContext, "两次输入的密码不一致");
			} else {
				isCheckSuccess = true;
			}
		} else {
			ToastUtils.showToast(mContext, getResources().getString(R.string.password_length_only_6_16));
		}
		return isCheckSuccess;
	}

	public void setPayPwd() {
		if (checkData()) {
			showprocessdialog();
			// Posts to the property server's identity save path; the progress dialog shown first
			// is dismissed in the success listener.
			StringBuffer urlBuffer = new StringBuffer(UrlConstants.getPropertyPrefixAndPortUrl());
			urlBuffer.append("/mobileInterface/shop/identity/save");
			String url = urlBuffer.toString();
			Log.d("cloudVicinity", "请求数据: url:" + url);
			JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, setIdCardInfoData(), successResponseListener(), errorListener());
			executeRequest(request);
		}
	}
	
	/**
	 * A JSONException is only printed, so a failed put still sends whatever fields were added
	 * before it.
	 */
	public JSONObject setIdCardInfoData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("checkCode", et_verify_code.getText().toString());
			jsonObject.put("payPass", et_pay_pwd.getText().toString());
			jsonObject.put("userName", realName);
			jsonObject.put("userIdentity", IDCardNo);
			jsonObject.put("mobileNum", Tools.getValue("registerMobile"));	
		} catch (JSONException e) {
			e.printStackTrace();
		}
			return jsonObject;
	}
	
	private Response.Listener<JSONObject> successResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissdialog();
				// A result of "0" opens the wallet screen; any other result shows the server's
				// message and leaves the form as it is.
				if ("0".equals(response.optString("result"))) {
					Intent intent = new Intent(PayPwdSetActivity.this, MyWalletActivity.class);  
					startActivityForResult(intent, 1001);
				} else {
					ToastUtils.showToast(mContext, response.optString("message"));
				}
			}
		};
	}

	private TimeCount time;

	/**
	 * onTick disables the button and shows the whole seconds left, so 42500 ms remaining displays
	 * "42秒"; onFinish restores the send label and enables the button again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_send_code.setText(getResources().getString(R.string.send_verificationCode));
			btn_send_code.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_send_code.setEnabled(false);
			btn_send_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 获取验证码
	 */
	public void initidentifyingcode() {
		btn_send_code.setEnabled(false);// 发送验证码按钮不可点击
		StringBuffer sbf = new StringBuffer();
		// Unlike the save request, this URL is built from the BCP server host and port.
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort());
		sbf.append("/mobileInterface/user/login/sendSms");
		// On a network error, the button gets a resend label and is enabled again.
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getCode(), getidentifyingcodeResponseListener(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrortoast(VolleyErrorHelper.getMessage(error, mContext));
				btn_send_code.setText("重新发送");
				btn_send_code.setClickable(true);
				btn_send_code.setEnabled(true);
			}
		}));
	}

	/**
	 * Returns null instead of a partial object if putting the mobile number throws.
	 */
	public JSONObject getCode() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		String phone = Tools.getValue("registerMobile");
		try {
			jsonObject.put("mobile",phone);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> getidentifyingcodeResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// getString throws when "result" or "message" is missing; the catch then
					// resets the button as a failed send does.
					String result = response.getString("result");
					if ("0".equals(result) ) {
						ToastUtils.showToast(PayPwdSetActivity.this, response.getString("message"));
					} else {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(mContext, response.getString("message"), 0).show();
						btn_send_code.setText("重新发送");
						btn_send_code.setEnabled(true);
					}
				} catch (Exception e) {
					btn_send_code.setText("重新发送");
					btn_send_code.setEnabled(true);
					e.printStackTrace();
				}

			}
		};
	}

}
