/*
 * Stand-in for the Umeng social SDK's list of share platforms (the SDK is not served here).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, SMS, WEIXIN, WEIXIN_CIRCLE
}
