/*
 * Stand-in for the Umeng social SDK's sign-in handler (the SDK is not served here and no sign-in
 * service can be reached): one platform's sign-in, to which the screen that started it hands the
 * platform app's answer.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
