/*
 * Shows and toggles the user's automatic property-fee payment. initView shows the closed state,
 * initData asks the property server for the stored status and updates the radio group, and tapping
 * the auto-pay area opens a confirm dialog; confirming posts the opposite status to the shop
 * server's payment endpoint, and a "0" reply flips curAutoStatus and the radio selection.
 * curAutoStatus is the state that every step reads: the dialog text, the request body and the
 * reply handler all derive from it.
 */
package com.beltario.user.wallet.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONObject;

public class PropertyPrestoreSetActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	/**
	 * Values sent in the autoStatus field; after initView, curAutoStatus always holds one of them.
	 */
	public static final String AUTO_PAY_OPEN_STATUS = "1";
	public static final String AUTO_PAY_CLOSE_STATUS = "2";
	public String curAutoStatus;
	RadioGroup rgAutoPay;
	String payPwd ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_set);
		
		initView();
		initData();
	}

	public void initView() {
		rgAutoPay = (RadioGroup) findViewById(R.id.rg_auto_pay);
		// In this layout, rb_account_balance stands for the open choice, and the status handlers
		// below map the open state to it too.
		rgAutoPay.check(R.id.rb_account_balance);
		rgAutoPay.setOnClickListener(this);
		findViewById(R.id.v_auto_pay).setOnClickListener(this);

		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_transact_detail).setOnClickListener(this);
		// Shown closed until initData has the user's stored status.
		rgAutoPay.check(R.id.rb_auto_pay_close);
		curAutoStatus = AUTO_PAY_CLOSE_STATUS;
	}
	
	public void initData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		executeRequest(new JsonObjectRequest(Method.POST, UrlConstants.getPropertyPrefixAndPortUrl()
				+ "/mobileInterface/phone/costInfo/getAutoPaymentStatus", jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if ("0".equals(response.optString("result"))) {
					// optBoolean reads a missing or non-boolean status as false, so the screen
					// stays closed; status true sets "1" and checks rb_account_balance.
					curAutoStatus = response.optBoolean("status") ? AUTO_PAY_OPEN_STATUS : AUTO_PAY_CLOSE_STATUS;
					rgAutoPay.check(AUTO_PAY_OPEN_STATUS.equals(curAutoStatus) ? R.id.rb_account_balance : R.id.rb_auto_pay_close);
				}
			}
		}, errorListener()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.v_auto_pay:
			// The prompt asks to open when the status is closed and to cancel otherwise;
			// curAutoStatus also becomes the confirm button's tag.
			if (AUTO_PAY_CLOSE_STATUS.equals(curAutoStatus)) {
				showPropertyDialog(curAutoStatus, "提示", "确认开启自动缴费功能吗");
			} else {
				showPropertyDialog(curAutoStatus, "提示", "确认取消自动缴费功能吗");
			}
			break;
			
		case R.id.btn_msg_confirm:
			if (null != propertyDialog) {
				propertyDialog.dismiss();
			}
			// The status sent is the opposite of curAutoStatus, and curAutoStatus itself changes
			// only once the server answers "0".
			setPropertyAutoPay();
			break;
			
		case R.id.btn_msg_cancel:
			if (null != propertyDialog) {
				propertyDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置管理处是否自动缴费
	 */

	public void setPropertyAutoPay() {
		// The payment endpoint is on the shop server, not on the property server that reported the
		// status.
		StringBuffer buffer = new StringBuffer(UrlConstants.getShopServerUrl());
		buffer.append(":").append(UrlConstants.getShopServerPort());
		buffer.append("/interface/pay/?m=payment&s=cash");
		String url = buffer.toString();
		Log.i("111111", url);
		executeRequest(new JsonObjectRequest(Method.POST, url, postPropertyAutoPay(), setAutoPayListener(),
				errorListener()));
	}

	/**
	 * 提交JSON数据
	 */

	public JSONObject postPropertyAutoPay() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("user",Tools.getValue("registerMobile"));
			if (AUTO_PAY_CLOSE_STATUS.equals(curAutoStatus)) {
				jsonObject.put("autoStatus", AUTO_PAY_OPEN_STATUS);
			} else if (AUTO_PAY_OPEN_STATUS.equals(curAutoStatus)) {
				jsonObject.put("autoStatus", AUTO_PAY_CLOSE_STATUS);
			}
			Log.i("111111", jsonObject + "");
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Response.Listener<JSONObject> setAutoPayListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A "0" result shows the new status.
					if ("0".equals(response.optString("result"))) {
						// For example, closed "2" becomes open "1" and rb_account_balance is
						// checked.
						curAutoStatus = AUTO_PAY_CLOSE_STATUS.equals(curAutoStatus) ? AUTO_PAY_OPEN_STATUS : AUTO_PAY_CLOSE_STATUS;
						rgAutoPay.check(AUTO_PAY_OPEN_STATUS.equals(curAutoStatus) ? R.id.rb_account_balance : R.id.rb_auto_pay_close);
					} else {
						ToastUtils.showToast(mContext, response.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	Dialog propertyDialog;
	/**
	 * Builds one dialog the first time it is needed, at the screen width minus 80dp, and reuses
	 * it; here both buttons are wired to onClick, and, unlike the wallet screen's dialog, a tap
	 * outside closes it.
	 */
	public void showPropertyDialog(String autoStatus, String title, String content) {
	    if (null == propertyDialog) {
	    	int width = AbViewUtil.getDeviceWH(this)[0] - AbViewUtil.dip2px(PropertyPrestoreSetActivity.this, 80);
	    	LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.dialog_meg_confirm, null);
			propertyDialog = new Dialog(this, R.style.loading_dialog);
			propertyDialog.setCancelable(true);
			propertyDialog.setCanceledOnTouchOutside(true);
			ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
			if (null != layoutParam) {
				layoutParam.width = width;
			}
			if (view instanceof LinearLayout) {
				layoutParam = new LinearLayout.LayoutParams(width, -1);
			} else if (view instanceof RelativeLayout) {
				layoutParam = new RelativeLayout.LayoutParams(width, -1);
			} else if (view instanceof TableLayout) {
				layoutParam = new TableLayout.LayoutParams(width, -1);
			} else if (view instanceof ViewGroup) {
				layoutParam = new ViewGroup.LayoutParams(width, -1);
			}
			propertyDialog.setContentView(view, layoutParam);
		}

		TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
		TextView tv_msg_content = (TextView) propertyDialog.findViewById(R.id.tv_msg_content);
		Button btn_msg_cancel = (Button) propertyDialog.findViewById(R.id.btn_msg_cancel);
		Button btn_msg_confirm = (Button) propertyDialog.findViewById(R.id.btn_msg_confirm);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);
		btn_msg_cancel.setOnClickListener(this);
		btn_msg_confirm.setOnClickListener(this);
		btn_msg_confirm.setTag(autoStatus);
		if (!propertyDialog.isShowing()) {
			propertyDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog has been built or it is already hidden.
	 */
	public void closePropertyDialog() {
		if (null != propertyDialog) {
			if (propertyDialog.isShowing()) {
				propertyDialog.dismiss();
			}
		}
	}
	
}
