/*
 * Runs a WeChat Pay unified-order request off the UI thread, then turns the returned prepay id
 * into a signed payment request for the WeChat SDK. A progress dialog is shown before the request
 * and dismissed when it finishes. The pre-built order body in entity is posted as it is, and
 * GetPrepayIdResult parses the XML reply into a local result code, a prepay id and a nonce. Only
 * an ERR_OK result goes on to sendPayReq; anything else shows a failure toast.
 */
package com.beltario.user.common.utils.pay.weixin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.beltario.user.util.ToastUtils;
import com.beltario.user.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPrepayIdTask extends AsyncTask<Void,Void,GetPrepayIdResult> {
	
	private static final String TAG = "GetPrepayIdTask";
	private Context mContext;
	private ProgressDialog dialog;
	private IWXAPI api;
	/**
	 * Request body posted as it is to the unified-order endpoint; it is built elsewhere.
	 */
	private String entity;
	private String appId;
	private String partnerId;
	private String partnerKey;
	
	public GetPrepayIdTask(Context context , IWXAPI api , String entity , String appId , String partnerId , String partnerKey) {
		this.entity = entity;
		this.api = api;
		this.mContext = context;
		this.appId = appId;
		this.partnerId = partnerId;
		this.partnerKey = partnerKey;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(mContext,"提示", mContext.getString(R.string.getting_prepayid));
	}
	
	@Override
	protected GetPrepayIdResult doInBackground(Void... params) {
		
		String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
		Log.i(TAG, "post:"+entity);
		
		GetPrepayIdResult result = new GetPrepayIdResult(mContext);
		
		byte[] buf = Util.httpPost(url, entity);
		// A null or empty reply is reported as ERR_HTTP without any parsing.
		if (buf == null || buf.length == 0) {
			result.localRetCode = LocalRetCode.ERR_HTTP;
			return result;
		}
		
		String content = new String(buf);
		
		Log.i(TAG, " return:" + content);
		
		result.parseFromXml(content);
		return result;
	}
	
	@Override
	protected void onPostExecute(GetPrepayIdResult result) {
		// The dialog is dismissed before the result is checked, so it closes whether the payment
		// goes ahead or fails.
		if (dialog != null) {
			dialog.dismiss();
		}
		
		if (result.localRetCode == LocalRetCode.ERR_OK) {
			sendPayReq(result, appId, partnerId, partnerKey);
		} else {
			ToastUtils.showToast(mContext,"支付失败");
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	private void sendPayReq(GetPrepayIdResult result , String appId , String partnerId , String partnerKey) {
		PayReq req = new PayReq();
		
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = result.prepayId;
		req.nonceStr = result.nonceStr;
		// The SDK timestamp is in seconds, so the milliseconds are divided by 1000.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		// The signed fields are listed in ascending key order, and their values must match the
		// fields set on req, because the sign is computed over this list with partnerKey.
		List<NameValuePair> signParams = new LinkedList<>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		
		req.sign = SignUtil.genAppSign(signParams , partnerKey);
		api.sendReq(req);
	}
}
