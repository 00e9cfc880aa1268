/*
 * Stand-in for the Umeng social SDK's settings (the SDK is not served here): no platform's sign-in
 * is set up, so no request code has a sign-in handler.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		// The SDK gives here the sign-in handler set up for that request code.
		return null;
	}
}
