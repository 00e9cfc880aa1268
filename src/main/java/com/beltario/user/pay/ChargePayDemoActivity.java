/*
 * Handles two entry paths on one screen. With an order number in the Intent, the amount field is
 * filled and locked and the pay button goes straight to WeChat payment. Otherwise the user types
 * an amount, addCash posts it, and on success it stores the returned order number and pays.
 * orderNo is the shared state: once set, the amount stays locked and every later tap pays that
 * same order instead of creating another.
 */
package com.beltario.user.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.systemsetting.activity.ChargeActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值: 输入金额, 生成充值单 (add_cash) 后用微信支付; 由充值页 (ChargeActivity) 进入时充值单已生成, 直接支付
 */
public class ChargePayDemoActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private EditText etAmount;
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_pay_demo);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.charge_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_pay_weixin).setOnClickListener(this);
		etAmount = (EditText) findViewById(R.id.et_charge);
		orderNo = getIntent().getStringExtra(ChargeActivity.ORDER_NO);
		// A non-null order number means the order already exists, so the amount is shown from the
		// Intent and disabled to match what will be charged.
		if (orderNo != null) {
			etAmount.setText(getIntent().getStringExtra(ChargeActivity.GOODS_PRICE));
			etAmount.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_pay_weixin:
			// Checked before the amount, so an existing order is paid even if the field is empty.
			if (orderNo != null) {
				weixinPay();
			} else if (TextUtils.isEmpty(etAmount.getText().toString())) {
				ToastUtils.showToast(mContext, R.string.charge_amount_empty);
			} else {
				addCash();
			}
			break;
		}
	}

	/**
	 * 生成充值单, 成功后支付
	 */
	private void addCash() {
		JSONObjectUtil param = new JSONObjectUtil();
		try {
			// Parameters are the action name, the user from the registerMobile setting and the
			// typed amount as text. A JSONException only prints a trace and the request is still
			// sent with whatever was put.
			param.put("controll", "add_cash");
			param.put("user", Tools.getValue("registerMobile"));
			param.put("amount", etAmount.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		executeRequest(new JsonObjectRequest(Request.Method.POST, UrlConstants.getShopPrefixAndPortUrl() + "/interface/pay/?m=payment&s=add_cash",
				param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Only the string "0" counts as success; any other result shows the
						// server's message and leaves orderNo null, so the next tap sends a new
						// add_cash.
						if ("0".equals(response.optString("result"))) {
							// Saving out_trade_no and locking the field before paying means a
							// failed or cancelled payment retries the same order on the next tap.
							orderNo = response.optString("out_trade_no");
							etAmount.setEnabled(false);
							weixinPay();
						} else {
							ToastUtils.showToast(mContext, response.optString("message"));
						}
					}
				}, errorListener()));
	}

	/**
	 * 微信支付充值单; 到账以支付服务通知服务器为准
	 */
	private void weixinPay() {
		// A true result shows the success toast and closes the screen. On false the screen stays
		// open and orderNo is kept, so tapping again retries the same order.
		if (PayDemoActivity.sendWeixinPay(mContext, orderNo)) {
			ToastUtils.showToast(mContext, R.string.charge_success);
			finish();
		} else {
			ToastUtils.showToast(mContext, R.string.str_pay_not_done);
		}
	}
}
