/*
 * Edits invoice details and returns them to the caller through setResult. A previous "invoiceInfo"
 * JSON fills both fields when the screen opens. Save requires a non-blank title, then packs the
 * trimmed title and content into JSON and returns it as RESULT_OK with the unchanged "shopId"
 * extra. Back finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.beltario.user.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发票信息: 填写发票抬头和内容, 以 JSON (invoiceTitle, invoiceContent) 返回; 传入的 invoiceInfo 为上次填写的,
 * shopId (店铺) 原样带回
 */
public class InvoiceActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private EditText et_invoice_title;
	private EditText et_invoice_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.invoice_info);
		et_invoice_title = (EditText) findViewById(R.id.et_invoice_title);
		et_invoice_content = (EditText) findViewById(R.id.et_invoice_content);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_invoice_save).setOnClickListener(this);
		String invoiceInfo = getIntent().getStringExtra("invoiceInfo");
		if (!TextUtils.isEmpty(invoiceInfo)) {
			try {
				// Malformed JSON is only printed and leaves both fields empty.
				JSONObject invoice = new JSONObject(invoiceInfo);
				et_invoice_title.setText(invoice.optString("invoiceTitle"));
				et_invoice_content.setText(invoice.optString("invoiceContent"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if (TextUtils.isEmpty(et_invoice_title.getText().toString().trim())) {
			ToastUtils.showToast(mContext, R.string.invoice_title_empty);
		} else {
			JSONObject invoice = new JSONObject();
			try {
				invoice.put("invoiceTitle", et_invoice_title.getText().toString().trim());
				invoice.put("invoiceContent", et_invoice_content.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent data = new Intent();
			data.putExtra("invoiceInfo", invoice.toString());
			// shopId is copied through untouched and is null if it was not passed in.
			data.putExtra("shopId", getIntent().getStringExtra("shopId"));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
