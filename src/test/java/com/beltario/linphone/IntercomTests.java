package com.beltario.linphone;

import com.beltario.user.TestBackend;
import com.beltario.user.util.UrlConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

/**
 * What the intercom tests share: the stand-in's door machines as SIP addresses, its last unlock.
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

	public static JsonObject lastUnlock() throws Exception {
		JsonArray unlocks = TestBackend.start().table("unlocks");
		return unlocks.size() == 0 ? null : unlocks.get(unlocks.size() - 1).getAsJsonObject();
	}
}
