/*
 * Pulls prepay_id and nonce_str out of a payment order reply by plain string search. localRetCode
 * becomes ERR_OK only when return_code and result_code are both SUCCESS and a prepay id was found;
 * otherwise it stays null.
 */
package com.beltario.user.common.utils.pay.weixin;

import android.content.Context;

/**
 * 微信统一下单的应答: 预支付单号和随机串; 应答成功时 localRetCode 为 ERR_OK
 */
public class GetPrepayIdResult {

	public LocalRetCode localRetCode;
	public String prepayId;
	public String nonceStr;

	public GetPrepayIdResult(Context context) {
	}

	/**
	 * 解析应答的 XML (<xml><return_code>SUCCESS</return_code>...</xml>)
	 */
	public void parseFromXml(String content) {
		prepayId = element(content, "prepay_id");
		nonceStr = element(content, "nonce_str");
		if ("SUCCESS".equals(element(content, "return_code")) && "SUCCESS".equals(element(content, "result_code"))
				&& prepayId != null) {
			localRetCode = LocalRetCode.ERR_OK;
		}
	}

	private static String element(String content, String name) {
		int start = content.indexOf("<" + name + ">");
		int end = content.indexOf("</" + name + ">");
		if (start < 0 || end < start) {
			return null;
		}
		String value = content.substring(start + name.length() + 2, end);
		// The offset start + name.length() + 2 skips the opening tag. A CDATA value is unwrapped
		// by dropping its 9-character opening marker and 3-character closing marker, so
		// <![CDATA[SUCCESS]]> yields SUCCESS.
		return value.startsWith("<![CDATA[") ? value.substring(9, value.length() - 3) : value;
	}
}
