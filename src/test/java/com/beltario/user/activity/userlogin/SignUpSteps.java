package com.beltario.user.activity.userlogin;

import android.app.Activity;
import android.widget.EditText;

import com.beltario.user.TestBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

/**
 * Steps of the sign-up, password and sign-in tests: typing, the SMS code as the user reads it on
 * the phone, and the stand-in's user of a phone.
 */
class SignUpSteps {

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The code of the SMS that the tap sends, once the screen has the answer. */
	static String sentCode(Activity activity, int button) throws Exception {
		final JsonArray sent = TestBackend.start().table("smsCodes");
		final int before = sent.size();
		activity.findViewById(button).performClick();
		TestBackend.waitFor(() -> sent.size() > before && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		return sent.get(sent.size() - 1).getAsJsonObject().get("code").getAsString();
	}

	/** A code other than the one sent. */
	static String wrong(String code) {
		return "000000".equals(code) ? "111111" : "000000";
	}

	static JsonObject user(String mobile) throws Exception {
		for (JsonElement row : TestBackend.start().table("users")) {
			if (mobile.equals(row.getAsJsonObject().get("mobile").getAsString())) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	/** The property's entry of a resident who has not signed up: no password, no house chosen. */
	static void unsignedUp(JsonObject user) {
		for (String key : new String[] { "password", "newSmallCommunityCode", "smallCommunityName", "newRoomCode", "roomName" }) {
			user.addProperty(key, "");
		}
	}
}
