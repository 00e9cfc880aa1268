/*
 * Tests password login on the first screen. logIn starts the backend, fills the fixed phone and
 * the given password, and taps login; each test then waits for the asynchronous answer. A wrong
 * password gives a toast and leaves the screen open with nothing stored. The right one stores the
 * user's id, key, community and room through Tools, and enables every menu code of the seeded
 * community.
 */
package com.beltario.user.activity.userlogin;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

	private UserLoginActivity logIn(String password) throws Exception {
		TestBackend.start();
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void aWrongPasswordIsRefusedAndStays() throws Exception {
		UserLoginActivity login = logIn("wrong1");
		// Waits for any toast and then asserts it is the wrong-password one, so a different toast
		// fails at once instead of timing out.
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// Nothing is started and no userId is stored, so the refusal stops before any session is
		// written.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Tools.getValue("userId"));
	}

	@Test
	public void theRightPasswordStoresTheUserAndOpensTheMainScreen() throws Exception {
		UserLoginActivity login = logIn("abc123");
		TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1001", Tools.getValue("userId"));
		assertEquals("t1001", Tools.getValue("key_tone"));
		assertEquals("XQ001", Tools.getValue("smallCommunityCode"));
		assertEquals("R1-1-101", Tools.getValue("roomCode"));
		// the seed community has every part that the app shows by its menu
		for (String code : "bill communication smartlife nearby search houserent housekeep serverorder fastcart changepaypassword".split(" ")) {
			// The code is the assertion message, so a failure names the missing menu.
			assertTrue(code, AppMenuUtil.hasMenu(code));
		}
	}
}
