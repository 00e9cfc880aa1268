/*
 * Builds the payment request signature from parameters the caller has already sorted by name.
 */
package com.beltario.user.common.utils.pay.weixin;

import org.apache.http.NameValuePair;

import java.security.MessageDigest;
import java.util.List;

/**
 * 微信支付请求的签名
 */
public class SignUtil {

	/**
	 * 参数 (已按名称排序) 以 "名=值&" 连接, 末尾接 "key=商户密钥", 取 MD5 的大写十六进制
	 */
	public static String genAppSign(List<NameValuePair> params, String partnerKey) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair param : params) {
			sb.append(param.getName()).append('=').append(param.getValue()).append('&');
		}
		sb.append("key=").append(partnerKey);
		try {
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
				// Each byte becomes two uppercase hex digits, giving a 32-character string; any
				// encoding or algorithm failure is rethrown as an unchecked exception.
				sign.append(String.format("%02X", b));
			}
			return sign.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
