/*
 * Shared sign-up helpers: one reads the SMS code that the backend recorded for a tap, one picks a
 * different code, and one resets a resident's row to not signed up.
 */
package com.beltario.user.activity.userlogin;

import android.app.Activity;

import com.beltario.user.TestBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

/**
 * Steps of the sign-up, password and sign-in tests: the SMS code as the user reads it on the phone,
 * and a resident who has not signed up.
 */
class SignUpSteps {

	/** The code of the SMS that the tap sends, once the screen has the answer. */
	static String sentCode(Activity activity, int button) throws Exception {
		final JsonArray sent = TestBackend.start().table("smsCodes");
		// Counting rows first means only a code appended by this tap passes the wait. Also waiting
		// for the sent toast ensures the screen, not just the backend, has handled the answer.
		final int before = sent.size();
		activity.findViewById(button).performClick();
		TestBackend.waitFor(() -> sent.size() > before && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		return sent.get(sent.size() - 1).getAsJsonObject().get("code").getAsString();
	}

	/** A code other than the one sent. */
	static String wrong(String code) {
		// Returns a six-digit code that always differs from the given one: the fixed guess, unless
		// that guess is the sent code.
		return "000000".equals(code) ? "111111" : "000000";
	}

	/** The property's entry of a resident who has not signed up: no password, no house chosen. */
	static void unsignedUp(JsonObject user) {
		// The keys are blanked rather than removed, since the tests read them with getAsString and
		// expect an empty string.
		for (String key : new String[] { "password", "newSmallCommunityCode", "smallCommunityName", "newRoomCode", "roomName" }) {
			user.addProperty(key, "");
		}
	}
}
