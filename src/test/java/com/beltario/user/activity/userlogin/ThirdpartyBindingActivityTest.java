/*
 * Checks SMS-code sign-in from the third-party link for a phone that already has a password and a
 * house. A wrong code leaves no userId stored. The right code finishes the binding screen, opens
 * the main screen and saves that user's id and community together with the community's menu.
 */
package com.beltario.user.activity.userlogin;

import static com.beltario.user.Screens.type;
import static com.beltario.user.activity.userlogin.SignUpSteps.sentCode;
import static com.beltario.user.activity.userlogin.SignUpSteps.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdpartyBindingActivityTest {

	@Test
	public void withNoPlatformSignInTheUserLogsInByTheSmsCode() throws Exception {
		// Started before the login screen is built so that its requests have a backend to reach;
		// this test fetches no row.
		TestBackend.start();
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		login.findViewById(R.id.tv_third).performClick();
		final ThirdpartyBindingActivity bind = Screens.next(login, ThirdpartyBindingActivity.class);
		type(bind, R.id.my_phone_edt, "13800000002");
		String code = sentCode(bind, R.id.login_sendcode);
		type(bind, R.id.verification_code, wrong(code));
		bind.findViewById(R.id.btn_next_step).performClick();
		TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// No userId in Tools shows that the refused code signed nobody in.
		assertNull(Tools.getValue("userId"));

		type(bind, R.id.verification_code, code);
		bind.findViewById(R.id.btn_next_step).performClick();
		// Unlike the resident without a password, this phone skips the password screen and goes
		// straight to the main screen.
		TestBackend.waitFor(bind::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1002", Tools.getValue("userId"));
		assertEquals("XQ001", Tools.getValue("smallCommunityCode"));
		assertTrue(AppMenuUtil.hasMenu("bill"));
	}
}
