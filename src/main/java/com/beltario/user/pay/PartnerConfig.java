package com.beltario.user.pay;

/**
 * 合作商签名配置,包括商户私钥、支付宝客户端插件文件名、支付宝公钥
 */
public class PartnerConfig {
	// 商户私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY" ;

	// 支付宝com.alipay.android.app客户端版本文件名
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_2.5.0_1221.apk";

	// 支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCqz/ay7ZGUqWxJ3jhEnSZ5rp5J2B5N1V7MrvET hoJQZTDLs/ZtIFzw5bz1Xp6cFl9CPAzp1yOUM0UNg4aAgrtUMNYMsgAPqDf5Nvr0T4r1bOcsBmd8 6D0CiPq69P0N50us0U5tfezSaZV2rHwAbe+1yR1g4tWcBCVAiyWcWJ9aOwIDAQAB";
}
