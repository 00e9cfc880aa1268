/*
 * Screen for paying an order from an account balance. It shows the order number and price passed
 * in through the launching Intent. On confirm, it posts the order id, the stored user mobile and
 * the entered payment password as JSON to the shop server through Volley. The success listener
 * reads the response's result field. On "0" it either returns the launching Intent as its result,
 * when the webpagePay extra is "1" or "2", or closes the payment flow and opens the order details
 * screen; any other result shows the server's message.
 */
package com.beltario.user.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryOrderDetailsActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额支付界面
 */
public class BalancePayActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	
	private TextView tv_order_no;//订单号
	private TextView tv_order_price;//订单价格

	private EditText et_pay_pwd;//支付密码
	private Button btn_confirm_pay;
	
	/**
	 * Both come from the launching Intent in initData; orderNo is later passed on as the orderId
	 * extra to the details screen.
	 */
	String orderNo;
	String orderPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_pay);
		// initView has to run first, because initData writes into the text views that initView
		// looks up.
		initView();
		initData();
	}
	
	public void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("余额支付");
		
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);

		et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
		
		btn_confirm_pay = (Button) findViewById(R.id.btn_confirm_pay);
		btn_confirm_pay.setOnClickListener(this);
		
		findViewById(R.id.iv_back).setOnClickListener(this);

	}
	
	public void initData() {
		orderNo = getIntent().getStringExtra("orderNo");
		orderPrice = getIntent().getStringExtra("orderPrice");
		tv_order_no.setText(orderNo);
		// A missing orderPrice extra is concatenated as the text "null" after the currency sign.
		tv_order_price.setText("￥"+orderPrice);
	}

	//确认支付
	public void confirmPay(){
		// An empty password stops here with a toast and no request is sent; whitespace-only input
		// is not empty and is sent as typed.
		if(android.text.TextUtils.isEmpty(et_pay_pwd.getText().toString())){
			ToastUtils.showToast(mContext, "支付密码不能为空");
		}else{
			// The progress dialog shown here is dismissed at the start of the success listener.
			showprocessdialog();
			// The URL is server, colon, port and then a fixed path; for example, host h with port
			// p gives h:p/apkInterface.php?m=service&s=order_payment.
			StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
			urlBuffer.append(":")
					 .append(UrlConstants.getShopServerPort());
			urlBuffer.append("/apkInterface.php?m=service&s=order_payment");
			String url = urlBuffer.toString();
			JSONObjectUtil jsonRequest = new JSONObjectUtil();
			// A JSONException is only printed, so the request still goes out carrying whatever
			// fields were put before the failure.
			try {
				jsonRequest.put("action","order_payment");               
				jsonRequest.put("user",Tools.getValue("registerMobile"));               
				// The order id is read from the same "orderNo" extra that initData stored in
				// orderNo.
				jsonRequest.put("order_id",getIntent().getStringExtra("orderNo"));
				jsonRequest.put("payment_type","3");
				jsonRequest.put("pay_password",et_pay_pwd.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("cloudVicinity", "请求数据: url:"+url);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(), errorListener());
			
			String aa = null;
			if (aa instanceof String) {
				
			}
			executeRequest(request);
		}
	}
	
	public Response.Listener<JSONObject> successResponseListener() {
		
		return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
            	dismissdialog();
            	System.out.println(result);
            	// optString returns an empty string for a missing field, so a response without
            	// result is handled as a failure and shows its message.
            	if("0".equals(result.optString("result"))){
            		ToastUtils.showToast(mContext, "支付成功");
            		// For web page payments, the launching Intent is returned as the result and
            		// the activity closes without opening order details.
            		if("1".equals(getIntent().getStringExtra("webpagePay")) || "2".equals(getIntent().getStringExtra("webpagePay"))){
            			Intent intent = getIntent();
            			setResult(8888888, intent);
            			finish();
            		}else{
            			// For other payments, the payment flow is closed through PayDemoActivity's
            			// static method, and this screen is replaced by the order details for
            			// orderNo.
            			PayDemoActivity.closePayProcess();
            			Intent intent = new Intent(BalancePayActivity.this,FastDeliveryOrderDetailsActivity.class);
                		intent.putExtra("orderId", orderNo);
                		startActivityForResult(intent, 1001);
                		finish();
            		}
            	}else{
            		ToastUtils.showToast(mContext, result.optString("message"));
            	}
            }
		};
	}
	
	@Override
	public void onClick(View v) {
		// The confirm button starts the payment request and the back icon closes the screen; other
		// ids are ignored.
		switch (v.getId()) {
		case R.id.btn_confirm_pay:
			confirmPay();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
