/*
 * Shows a web page whose address comes from the "url" intent extra, with agree and decline buttons
 * under it. Agreeing logs an analytics event and POSTs the user id and a true status to the
 * auto-payment status endpoint. A reply whose "result" is "0" opens BillPrestoreActivity and
 * closes this screen; any other reply shows the error toast. Declining or the back arrow leave the
 * screen without a request.
 */
package com.beltario.user.bill.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BillAutomaticPaymentActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private Button btn_bill_notagree;
	private Button btn_bill_agree;
	private ImageView img_back;
	private WebView web_auto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billautomaticpayment);
		btn_bill_notagree = (Button) findViewById(R.id.btn_bill_notagree);
		btn_bill_agree = (Button) findViewById(R.id.btn_bill_agree);
		img_back = (ImageView) findViewById(R.id.img_back);
		web_auto = (WebView) findViewById(R.id.web_auto);
		WebSettings webSettings = web_auto.getSettings();
		// Cache is turned off so every visit loads the page from the network instead of a stored
		// copy.
		web_auto.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		try {
			// Any exception while reading the extra or loading is printed and setup continues, so
			// the buttons below are still wired.
			web_auto.loadUrl(this.getIntent().getStringExtra("url"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		web_auto.getSettings().setBlockNetworkImage(false);

		btn_bill_notagree.setOnClickListener(this);
		btn_bill_agree.setOnClickListener(this);
		img_back.setOnClickListener(this);

	}

	/**
	 * Built only from the agree button: the URL is the shared prefix plus a fixed path, and the
	 * reply goes to the listener below or to the inherited errorListener.
	 */
	private void initAutomaticPayment() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl());
		sbf.append("/mobileInterface/phone/costInfo/updateAutoPaymentStatus");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getAutomaticPaymentData(),
				automaticPaymentResponseListener(), errorListener()));
	}

	/**
	 * Body sent is {"userId": <stored userId>, "status": true}; if building it throws, null is
	 * returned and passed to the request as its body.
	 */
	private JSONObject getAutomaticPaymentData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("status", true);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> automaticPaymentResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// Success needs the "result" key present and equal to the string "0"; a
					// missing key or any other value shows the toast, while a JSON exception is
					// only printed.
					if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {

						Intent intent = new Intent(mContext, BillPrestoreActivity.class);
						startActivity(intent);
						// Finishing here keeps this screen out of the back stack once the new
						// screen is open.
						BillAutomaticPaymentActivity.this.finish();
					} else {
						showErrortoast();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		case R.id.btn_bill_notagree:
			// Decline and accept log different event names; the back arrow logs nothing.
			MobclickAgent.onEvent(mContext, "myWalletAutomaticPaymentClose");
			exitActivity();
			break;
		case R.id.btn_bill_agree:
			MobclickAgent.onEvent(mContext, "myWalletAutomaticPaymentOpen");
			initAutomaticPayment();
			break;
		default:
			break;
		}

	}
}
