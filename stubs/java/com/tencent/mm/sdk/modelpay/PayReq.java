/*
 * Stand-in for the WeChat SDK (see com.tencent.mm.sdk.openapi.IWXAPI): a pay request, the fields
 * the app fills.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
