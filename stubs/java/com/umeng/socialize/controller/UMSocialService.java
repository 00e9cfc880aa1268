/*
 * Stand-in for the Umeng social SDK's controller (the SDK is not served here; sharing goes through
 * ShareService): the screens read only its settings.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}
}
