/*
 * Drives the forgotten-password flow from the login screen against the backend. A phone number, an
 * SMS code and a repeated new password set the password and log the user in, or lead to the house
 * choice for a resident with two houses. Mismatched passwords, a wrong code and an unknown phone
 * must leave everything unchanged. setUp opens the reset screen through the login screen's link,
 * and tearDown restores the password and the two-house resident's row.
 */
package com.beltario.user.activity.userlogin;

import static com.beltario.user.Screens.type;
import static com.beltario.user.activity.userlogin.SignUpSteps.sentCode;
import static com.beltario.user.activity.userlogin.SignUpSteps.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

	private JsonObject user;
	private ResetPasswordActivity reset;

	@Before
	public void setUp() throws Exception {
		// Looked up before the test, so assertions read the live backend row whose password the
		// app changes.
		user = TestBackend.row("users", "mobile", "13800000002");
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		login.findViewById(R.id.tv_forget_pwd).performClick();
		reset = Screens.next(login, ResetPasswordActivity.class);
	}

	@After
	public void tearDown() throws Exception {
		user.addProperty("password", "abc123");
		SignUpSteps.unsignedUp(TestBackend.row("users", "mobile", "13800000003"));
	}

	private void submit(String code, String password, String again) {
		type(reset, R.id.edt_msg_code, code);
		type(reset, R.id.edt_new_pass, password);
		type(reset, R.id.edt_new_pass_again, again);
		reset.findViewById(R.id.change_password_load).performClick();
	}

	@Test
	public void theForgottenPasswordIsSetWithTheSmsCodeAndTheUserLoggedInWithIt() throws Exception {
		type(reset, R.id.phone_has_register, "13800000002");
		String code = sentCode(reset, R.id.btn_msg_code);
		submit(code, "new2026", "new2026");
		TestBackend.waitFor(() -> reset.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		assertEquals("new2026", user.get("password").getAsString());
		// The stored userId and token must be those of the backend's row for this phone, which
		// shows the reset also logs the user in.
		assertEquals("1002", Tools.getValue("userId"));
		assertEquals("t1002", Tools.getValue("key_tone"));
		assertTrue(AppMenuUtil.hasMenu("bill"));
	}

	@Test
	public void aResidentWithTwoHousesSetsThePasswordThenChoosesTheHouse() throws Exception {
		type(reset, R.id.phone_has_register, "13800000003");
		submit(sentCode(reset, R.id.btn_msg_code), "new2026", "new2026");
		ActivityChoiceHouse choose = Screens.next(reset, ActivityChoiceHouse.class);
		assertEquals(2, ((ListView) choose.findViewById(R.id.ll_house_choice)).getAdapter().getCount());
	}

	@Test
	public void aWrongCodeOrTwoDifferentPasswordsChangeNothing() throws Exception {
		type(reset, R.id.phone_has_register, "13800000002");
		String code = sentCode(reset, R.id.btn_msg_code);
		submit(code, "new2026", "new2027");
		// The mismatch toast is asserted without waiting, so it has to be shown on the click
		// itself.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		submit(wrong(code), "new2026", "new2026");
		TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("abc123", user.get("password").getAsString());
		assertFalse(reset.isFinishing());
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	@Test
	public void anUnknownPhoneGetsNoCode() throws Exception {
		JsonArray sent = TestBackend.start().table("smsCodes");
		// The smsCodes table size before and after shows no code was stored for an unregistered
		// number.
		int before = sent.size();
		type(reset, R.id.phone_has_register, "13700000000");
		reset.findViewById(R.id.btn_msg_code).performClick();
		// The button's label turning to the resend text marks the backend's answer as handled, so
		// the toast can be checked.
		TestBackend.waitFor(() -> "重新发送".equals(Screens.text(reset, R.id.btn_msg_code)));
		assertEquals("该手机号尚未登记，请联系物业", ShadowToast.getTextOfLatestToast());
		assertEquals(before, sent.size());
	}
}
