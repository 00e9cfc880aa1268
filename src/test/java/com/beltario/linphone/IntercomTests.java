/*
 * Shared helpers that read the backend's sipDoors and unlocks tables and build the SIP address an
 * incoming door call carries. They also bring up the SIP service only after the app's own start
 * requests for it have been seen, then wait for the starter threads to end.
 */
package com.beltario.linphone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beltario.user.TestBackend;
import com.beltario.user.common.utils.linphone.StartLinphoneUtil;
import com.beltario.user.util.UrlConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What the intercom tests share: the stand-in's door machines as SIP addresses, its last unlock,
 * the SIP service that the app's start asks for.
 */
public class IntercomTests {

	/** The door machine's address, with its name, as its calls come in. */
	public static String door(String sipAccount) throws Exception {
		for (JsonElement element : TestBackend.start().table("sipDoors")) {
			JsonObject door = element.getAsJsonObject();
			if (door.get("sipAccount").getAsString().equals(sipAccount)) {
				return "\"" + door.get("machineName").getAsString() + "\" <sip:" + sipAccount + "@127.0.0.1>";
			}
		}
		throw new IllegalArgumentException(sipAccount);
	}

	/** As StartLinphoneUtil sets it. */
	public static void setUnlockUrl() {
		LinphoneManager.getInstance().setUnLockUrl(RuntimeEnvironment.getApplication(), UrlConstants.getBcpServerUrl() + ":"
				+ UrlConstants.getBcpServerPort() + "/mobileInterface/sip/unlock/onlineUnLock");
	}

	/**
	 * The SIP service brought up as Android brings it up, once the app's starts (each asks once) have
	 * asked for it; returns when StartLinphoneUtil's threads, which wait for it, are done.
	 */
	public static ServiceController<LinphoneService> startedService(int starts) throws Exception {
		// A one-element array lets the lambda keep its count across waitFor's repeated checks.
		// Each check drains every started-service intent, counts only LinphoneService ones and
		// succeeds on an exact match, so more starts than expected never satisfy it.
		int[] asked = { 0 };
		TestBackend.waitFor(() -> {
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				asked[0] += LinphoneService.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
			}
			return asked[0] == starts;
		});
		ServiceController<LinphoneService> service = Robolectric.buildService(LinphoneService.class).create();
		// Done when no live thread's stack trace mentions StartLinphoneUtil, meaning its waiting
		// threads have returned.
		TestBackend.waitFor(() -> !Arrays.deepToString(Thread.getAllStackTraces().values().toArray())
				.contains(StartLinphoneUtil.class.getName()));
		return service;
	}

	public static JsonObject lastUnlock() throws Exception {
		JsonArray unlocks = TestBackend.start().table("unlocks");
		// null when no unlock has been recorded.
		return unlocks.size() == 0 ? null : unlocks.get(unlocks.size() - 1).getAsJsonObject();
	}
}
