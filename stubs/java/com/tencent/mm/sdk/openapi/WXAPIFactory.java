/*
 * Stand-in for the WeChat SDK (see IWXAPI): makes the API object; it answers every pay request
 * unpaid until a test calls setPaid(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static boolean paid;

	/** For tests only: whether the stand-in's payments go through. */
	public static void setPaid(boolean paid) {
		WXAPIFactory.paid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				// Unlike the SDK, true here means paid, not merely handed to WeChat.
				return req instanceof PayReq && paid;
			}
		};
	}
}
