/*
 * Drives a resident with no password from the login screen's third-party link, through SMS
 * binding, to the password screen. It checks that a digits-only password and a mismatched repeat
 * are refused. A letters-and-digits password is then stored and the community picker opens. The
 * user row is the backend's live copy, so assertions read it directly, and tearDown blanks it
 * again for later tests.
 */
package com.beltario.user.activity.userlogin;

import static com.beltario.user.Screens.type;
import static com.beltario.user.activity.userlogin.SignUpSteps.sentCode;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.Screens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetLoginPwdActivityTest {

	/**
	 * The backend's own row for the test phone, so edits made by the screens show up here without
	 * refetching.
	 */
	private JsonObject user;

	@After
	public void tearDown() {
		SignUpSteps.unsignedUp(user);
	}

	/**
	 * The screen checks the pair only when next is tapped, so the latest toast after this call
	 * belongs to this pair.
	 */
	private void setPassword(SetLoginPwdActivity set, String password, String again) {
		type(set, R.id.et_login_pwd, password);
		type(set, R.id.et_confirm_pwd, again);
		set.findViewById(R.id.btn_next_step).performClick();
	}

	@Test
	public void aResidentWithNoPasswordSetsOneOfLettersAndDigitsThenChoosesTheCommunity() throws Exception {
		user = TestBackend.row("users", "mobile", "13800000004");
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		login.findViewById(R.id.tv_third).performClick();
		ThirdpartyBindingActivity bind = Screens.next(login, ThirdpartyBindingActivity.class);
		type(bind, R.id.my_phone_edt, "13800000004");
		type(bind, R.id.verification_code, sentCode(bind, R.id.login_sendcode));
		bind.findViewById(R.id.btn_next_step).performClick();
		TestBackend.waitFor(bind::isFinishing);

		final SetLoginPwdActivity set = Screens.next(bind, SetLoginPwdActivity.class);
		setPassword(set, "123456", "123456");
		assertEquals("密码过于简单，请至少用英文加数字的组合输入！", ShadowToast.getTextOfLatestToast());
		setPassword(set, "abc123", "abc124");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// After both refusals the stored password is still empty, so neither attempt wrote to the
		// backend.
		assertEquals("", user.get("password").getAsString());
		setPassword(set, "abc123", "abc123");
		TestBackend.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		assertEquals("abc123", user.get("password").getAsString());
		assertEquals(ActivityChoiceCommunity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}
}
