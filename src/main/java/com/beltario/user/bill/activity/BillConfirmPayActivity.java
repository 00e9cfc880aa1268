/*
 * Confirms a saved property bill order before payment. onCreate parses the "json" extra and shows
 * the order number, the total and one text row per item. Subclasses choose the item key, the row
 * text and the success screen through itemsKey, itemText and successActivity. Tapping pay calls
 * the WeChat pay helper with the order number. On success, the same json string and the pay type
 * go to the success screen and this one finishes.
 */
package com.beltario.user.bill.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费确认: 显示已保存的订单 (订单号, 金额, 收费项目), 经微信支付. 支付成功进入缴费成功页, 未成功则提示并留在本页
 */
public class BillConfirmPayActivity extends UserVolleyBaseActivity {

	// 保存订单的应答, 原样交给成功页
	private String json;
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billconfirm);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay();
			}
		});
		json = getIntent().getStringExtra("json");
		try {
			// A missing key or bad JSON stops filling the screen at that point and is only
			// printed, so orderNo can stay null.
			JSONObject data = new JSONObject(json).getJSONObject("data");
			orderNo = data.getString("orderNo");
			((TextView) findViewById(R.id.tx_orderid)).setText(orderNo);
			((TextView) findViewById(R.id.tx_totalprice)).setText("￥" + data.getString("orderMoney"));
			LinearLayout ll_items = (LinearLayout) findViewById(R.id.ll_items);
			JSONArray items = data.getJSONArray(itemsKey());
			for (int i = 0; i < items.length(); i++) {
				TextView tx_item = new TextView(mContext);
				tx_item.setText(itemText(items.getJSONObject(i)));
				ll_items.addView(tx_item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 订单中项目列表的键
	 */
	protected String itemsKey() {
		return "propertyCostOrderProVoList";
	}

	/**
	 * 一行项目: 房间, 月份, 收费项目和金额
	 */
	protected String itemText(JSONObject item) throws JSONException {
		return item.getString("roomName") + "　" + item.getString("paymentMonth") + "　" + item.getString("costName")
				+ "　￥" + item.getString("costMoney");
	}

	protected Class<?> successActivity() {
		return BillPaySuccessActivity.class;
	}

	/**
	 * 微信支付订单: 支付成功则进入成功页并关闭本页
	 */
	private void pay() {
		if (PayDemoActivity.sendWeixinPay(mContext, orderNo)) {
			Intent intent = new Intent(mContext, successActivity());
			intent.putExtra("json", json);
			intent.putExtra("type", getString(R.string.str_pay_type_weixin));
			startActivity(intent);
			finish();
		} else {
			ToastUtils.showToast(mContext, R.string.str_pay_not_done);
		}
	}
}
