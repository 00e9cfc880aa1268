/*
 * ERR_OK marks a usable prepay reply; ERR_HTTP is the other local outcome.
 */
package com.beltario.user.common.utils.pay.weixin;

/**
 * 取预支付单的本地结果
 */
public enum LocalRetCode {
	ERR_OK, ERR_HTTP
}
