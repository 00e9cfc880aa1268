/*
 * Lets the user reset or set a payment password in two server round trips against the phone number
 * stored under "registerMobile". A tap on the code button posts a verification-code request. On
 * success, the response's uniqueid is kept and a 60-second countdown locks that button. The submit
 * button reads the inputs, checks them locally and posts code, uniqueid and both password fields
 * to the payment settings endpoint. Each request disables its button, and the matching listeners
 * re-enable it; the submit listeners also restore its background.
 */
package com.beltario.user.activity.userlogin;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 重置支付密码
 *
 */
public class ResetPaymentCodeActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private LinearLayout llMsgCode;
	private EditText edtMsgCode, edtNewPass, edtNewPassAgain;
	private Button btnMsgCode, nextRetrievePassword;
	private TextView tvSetPass;
	private ImageView retBackBtn;
	/**
	 * 手机号码
	 */
	private String registerphone;
	/**
	 * 房屋信息
	 */
	public static ArrayList<Map<String, String>> houselist;
	/**
	 * vfcode, password and passagain are filled from the inputs on submit and read later by
	 * changepasswordInfo, so they must be assigned before change_password builds the request body.
	 */
	private String vfcode = "";
	private String password;
	private String passagain;
	/**
	 * Countdown for the code button; it is started only after the server confirms a code was sent.
	 */
	private TimeCount time;
	/**
	 * Set only by a successful code-send response; until then it is null and is sent that way if
	 * the user submits first.
	 */
	private String uniqueid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_payment_code);
		// 60000 ms in total with a tick every 1000 ms, so the button text counts down whole
		// seconds for about a minute.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		init();
	}

	private void init() {
		tvSetPass = (TextView) findViewById(R.id.tv_set_pass);
		// Any "type" extra, whatever its value, switches the title to the set-password wording.
		if (getIntent().hasExtra("type")) {
			tvSetPass.setText("设置支付密码");
		}
		retBackBtn = (ImageView) findViewById(R.id.ret_back_btn);
		retBackBtn.setOnClickListener(this);

		edtMsgCode = (EditText) findViewById(R.id.edt_msg_code);
		btnMsgCode = (Button) findViewById(R.id.btn_msg_code);
		btnMsgCode.setOnClickListener(this);
		// 固定按钮尺寸，避免倒计时文字变化时按钮大小跳动
		btnMsgCode.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams lp = btnMsgCode.getLayoutParams();
				lp.height = btnMsgCode.getHeight();
				lp.width = btnMsgCode.getWidth();
				btnMsgCode.setLayoutParams(lp);
			}
		});
		nextRetrievePassword = (Button) findViewById(R.id.change_password_load);
		nextRetrievePassword.setOnClickListener(this);

		edtNewPass = (EditText) findViewById(R.id.edt_new_pass);
		edtNewPassAgain = (EditText) findViewById(R.id.edt_new_pass_again);

		// Read once here; the submit handler checks it, but the code request sends whatever value
		// it holds, including null.
		registerphone = Tools.getValue("registerMobile");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ret_back_btn:
			finish();
			break;

		case R.id.btn_msg_code:
			// Disabled before sending so repeated taps cannot fire several requests. The error
			// listener, a non-"0" or unparsable response, or the countdown's end enables it again.
			btnMsgCode.setEnabled(false);
			sendverificationinit();
			break;
		case R.id.change_password_load:
			vfcode = edtMsgCode.getText().toString().trim();
			password = edtNewPass.getText().toString().trim();
			passagain = edtNewPassAgain.getText().toString().trim();
			// Checks run in order and stop at the first failure with a toast: phone empty, phone
			// not 11 characters, code empty, code not 6 characters, passwords differ, length out
			// of range, missing letter or digit. Example: code "123456" with "abc123" entered
			// twice passes all of them.
			if (registerphone == null || "".equals(registerphone)) {
				ToastUtils.showToast(this, getResources().getString(R.string.phonenumber_can_not_null));
				return;
			} else if (registerphone.length() != 11) {
				ToastUtils.showToast(this, getResources().getString(R.string.phonenumber_length_only_11));
				return;
			} else if ("".equals(vfcode)) {
				ToastUtils.showToast(this, getResources().getString(R.string.verificationCode_can_not_null));
				return;
			} else if (6 != vfcode.length()) {
				ToastUtils.showToast(this, getResources().getString(R.string.verificationCode_length_only_6));
				return;
			} else if (password.equals(passagain)) {
				// Accepts lengths 6 to 16 inclusive; 17 fails the upper bound.
				if (password.length() >= 6 && password.length() < 17) {
					if (!checkPassword(password)) {
						ToastUtils.showToast(this, "密码过于简单，请至少用英文加数字的组合输入！");
						return;
					}
					change_password();
					// Locked only after the request is queued; both response listeners restore
					// clickability and the default background.
					nextRetrievePassword.setClickable(false);
					nextRetrievePassword.setBackgroundResource(R.drawable.next_selector);
				} else {
					ToastUtils.showToast(this, getResources().getString(R.string.password_length_only_6_16));
					return;
				}
			} else {
				ToastUtils.showToast(this, getResources().getString(R.string.different_password));
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 执行修改密码的任务
	 */
	private void change_password() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
				.append("/interface/pay/?m=payment&s=settings");
		executeRequest(new JsonObjectRequest(JsonObjectRequest.Method.POST, sbf.toString(), changepasswordInfo(),
				changepasswordListener(), errorListener()));
		Log.i("11111111", sbf.toString());
	}

	/**
	 * 错误监听
	 * 
	 * @return
	 */
	@Override
	protected Response.ErrorListener errorListener() {
		// Overrides the base listener; for the reset request it unlocks the submit button, shows
		// the translated error and dismisses the dialog.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				nextRetrievePassword.setClickable(true);
				nextRetrievePassword.setBackgroundResource(R.drawable.next_default);
				String errorInfo = VolleyErrorHelper.getMessage(error, mContext);
				System.out.println("------errorInfo------" + errorInfo);
				showErrortoast(errorInfo);
				dismissdialog();
			}
		};
		return errorListener;
	}

	/**
	 * 服务器有响应的监听修改密码
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> changepasswordListener() {
		Response.Listener<JSONObject> stringlistener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				nextRetrievePassword.setClickable(true);
				nextRetrievePassword.setBackgroundResource(R.drawable.next_default);
				try {
					Log.i("11111111", "服务器响应修改密码" + response);
					// A result of "0" means success and closes the screen; otherwise the server's
					// message is shown. A missing key throws, but the button is already restored
					// above.
					if ("0".equals(response.getString("result"))) {
						ToastUtils.showToast(mContext, getResources().getString(R.string.edit_success));
						finish();
					} else {
						ToastUtils.showToast(mContext, response.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		return stringlistener;
	}

	/**
	 * 修改密码的请求参数
	 * 
	 * @return
	 */
	private JSONObject changepasswordInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "pay");
			jsonObject.put("action", "settings");
			jsonObject.put("act", "set_pwd");
			jsonObject.put("user", registerphone);
			jsonObject.put("checkcode", vfcode);
			jsonObject.put("uniqueid", uniqueid);
			jsonObject.put("pay_pass", password);
			jsonObject.put("re_pay_pass", passagain);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 发送验证码
	 */
	private void sendverificationinit() {
		StringBuffer sbf = new StringBuffer();
		// The code request goes to a different endpoint from the reset, built from the shop
		// prefix-and-port URL.
		sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append("/phoneverify.php");
		executeRequest(new JsonObjectRequest(JsonObjectRequest.Method.POST, sbf.toString(), sendVerificationInfo(),
				sendVerficationListener(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the countdown is never started, so the button is
						// re-enabled here with retry text.
						showErrortoast(VolleyErrorHelper.getMessage(error, mContext));
						btnMsgCode.setEnabled(true);
						btnMsgCode.setText("重新发送");
					}
				}));
		Log.i("11111111", sbf.toString());
	}

	/**
	 * 服务器返回验证码
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> sendVerficationListener() {
		Log.i("11111111", "服务器返回验证码");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if ("0".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(ResetPaymentCodeActivity.this, jsonobject.getString("message"));
						// optString yields an empty string when the key is absent, so uniqueid is
						// never null after a "0" result.
						uniqueid = jsonobject.optString("uniqueid");
						time.start();// 开始计时
					} else {
						btnMsgCode.setText("重新发送");
						btnMsgCode.setEnabled(true);
						ToastUtils.showToast(ResetPaymentCodeActivity.this, jsonobject.getString("message"));
					}
				} catch (Exception e) {
					// A response that cannot be parsed is handled like a rejection so the user can
					// request again.
					btnMsgCode.setText("重新发送");
					btnMsgCode.setEnabled(true);
					e.printStackTrace();
				}
			}
		};
		return listener;
	}

	/**
	 * @return 发送验证码信息
	 */
	public JSONObject sendVerificationInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobile", registerphone);
			jsonObject.put("act", "pay");
			jsonObject.put("action", "pay_setting");
			Log.i("1111111", "" + jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 判断密码是否过于简单 密码只要含有字母加数字就行
	 * 
	 * @param password
	 */
	public static boolean checkPassword(String password) {
		// Returns true only if the text holds at least one ASCII letter of either case and at
		// least one digit. The first matcher is reset and switched to the digit pattern, so the
		// search starts from the beginning. Examples: "abc123" and "ABC1" give true, while
		// "abcdef" and "123456" give false.
		boolean isLegal = false;
		Pattern p1 = Pattern.compile("[a-z]+");// 小写
		Pattern p2 = Pattern.compile("[A-Z]+");// 大写
		Pattern p3 = Pattern.compile("[0-9]+");// 数字
		Matcher m = p1.matcher(password);
		Matcher m2 = p2.matcher(password);
		if (m.find() || m2.find()) {
			m.reset().usePattern(p3);
			if (m.find()) { // 判断是否包含数字
				isLegal = true;
			}
		}
		return isLegal;
	}

	/**
	 * Inner class so its callbacks can update btnMsgCode directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the initial prompt and unlocks the button once the minute has elapsed.
			btnMsgCode.setText("点击获取");
			btnMsgCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Re-disabled on every tick so the button stays locked for the whole countdown even if
			// something else enabled it.
			btnMsgCode.setEnabled(false);
			btnMsgCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
