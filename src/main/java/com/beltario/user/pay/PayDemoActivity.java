/*
 * Shows the order number and price passed in the intent and lets the user pay by balance or by
 * WeChat. Each page of the purchase flow registers itself in the static payProcessMap. A finished
 * payment calls closePayProcess, which returns RESULT_OK from all of those pages, finishes them,
 * empties the map and broadcasts pay_success_action. Payments started from a web page go back up
 * the stack instead, with result code 8888888 and the intent data unchanged.
 */
package com.beltario.user.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryOrderDetailsActivity;
import com.beltario.user.util.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付: 显示订单号和金额, 用余额 (BalancePayActivity) 或微信支付.
 * 商品详情, 确认订单等支付流程中的页面登记在 payProcessMap, 支付完成时 closePayProcess 把它们一并关闭
 */
public class PayDemoActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	// 支付流程中的页面, 以类名登记
	public static Map<String, Activity> payProcessMap = new HashMap<String, Activity>();
	// 微信支付的应用 id
	private static final String WX_APP_ID = "wxbeltariouser";
	private static final int BALANCE_PAY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_demo);
		// Keyed by class name, so a second instance of this page replaces the first in the map,
		// and closePayProcess also finishes this page.
		payProcessMap.put(PayDemoActivity.class.getName(), this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.pay_order);
		((TextView) findViewById(R.id.tx_pay_order_no)).setText(getIntent().getStringExtra("orderNo"));
		((TextView) findViewById(R.id.tx_pay_price)).setText("￥" + getIntent().getStringExtra("orderPrice"));
		// 团购等不需要配送的订单不显示配送方式
		findViewById(R.id.tx_pay_delivery).setVisibility(
				getIntent().getBooleanExtra("isShowDelivery", true) ? View.VISIBLE : View.GONE);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_pay_balance).setOnClickListener(this);
		findViewById(R.id.btn_pay_weixin).setOnClickListener(this);
	}

	/**
	 * 支付完成: 关闭支付流程中的页面 (以 RESULT_OK 返回), 并广播支付成功, 商品列表据此刷新
	 */
	public static void closePayProcess() {
		Context context = null;
		for (Activity activity : payProcessMap.values()) {
			activity.setResult(RESULT_OK);
			activity.finish();
			context = activity.getApplicationContext();
		}
		// Cleared only after the loop so that iterating values() is not disturbed; with an empty
		// map context stays null and no broadcast is sent.
		payProcessMap.clear();
		if (context != null) {
			context.sendBroadcast(new Intent("pay_success_action"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_pay_balance:
			Intent intent = new Intent(mContext, BalancePayActivity.class);
			// Copies every extra of this page's intent, such as orderNo, orderPrice and
			// webpagePay, to the balance page.
			intent.putExtras(getIntent());
			startActivityForResult(intent, BALANCE_PAY);
			break;
		case R.id.btn_pay_weixin:
			weixinPay();
			break;
		}
	}

	/**
	 * 向微信发出订单 orderNo 的支付请求, 支付成功返回 true
	 */
	public static boolean sendWeixinPay(Context context, String orderNo) {
		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		req.prepayId = orderNo;
		// The result is whatever sendReq reports for handing the request to the SDK.
		return WXAPIFactory.createWXAPI(context, WX_APP_ID).sendReq(req);
	}

	/**
	 * 微信支付: 支付成功与余额支付成功时一样 (网页发起的支付返回网页, 其余打开订单详情)
	 */
	private void weixinPay() {
		if (!sendWeixinPay(mContext, getIntent().getStringExtra("orderNo"))) {
			ToastUtils.showToast(mContext, R.string.str_pay_not_done);
		} else if ("1".equals(getIntent().getStringExtra("webpagePay")) || "2".equals(getIntent().getStringExtra("webpagePay"))) {
			setResult(8888888, getIntent());
			finish();
		} else {
			closePayProcess();
			Intent intent = new Intent(mContext, FastDeliveryOrderDetailsActivity.class);
			intent.putExtra("orderId", getIntent().getStringExtra("orderNo"));
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 网页发起的支付: 余额支付成功后把结果交回网页
		if (resultCode == 8888888) {
			setResult(8888888, data);
			finish();
		}
	}
}
