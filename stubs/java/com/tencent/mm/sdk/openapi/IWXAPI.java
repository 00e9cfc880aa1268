/*
 * Stand-in for the WeChat SDK's pay API, an outside billing service that can't be had here: no
 * payment leaves this machine. A pay request is answered unpaid, unless a test has set the
 * stand-in paid (WXAPIFactory.setPaid, called by tests only).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Hands the request to WeChat; for a pay request, true only when the payment went through. */
	boolean sendReq(BaseReq req);
}
