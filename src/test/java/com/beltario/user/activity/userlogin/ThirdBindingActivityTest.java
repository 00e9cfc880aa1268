/*
 * Covers registration from the login screen's register link. A wrong SMS code is refused without
 * storing the password, and the right one stores it. The resident then either picks one of two
 * houses or, when a house is already set on the row, goes straight to the main screen. setUp binds
 * the backend row for the test phone, and tearDown blanks its password and house fields so every
 * test starts not signed up. After sign-in the tests check the values saved through Tools and the
 * menu codes AppMenuUtil reports for the chosen community.
 */
package com.beltario.user.activity.userlogin;

import static com.beltario.user.Screens.type;
import static com.beltario.user.activity.userlogin.SignUpSteps.sentCode;
import static com.beltario.user.activity.userlogin.SignUpSteps.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.Screens;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdBindingActivityTest {

	private JsonObject user;

	@Before
	public void setUp() throws Exception {
		user = TestBackend.row("users", "mobile", "13800000003");
	}

	@After
	public void tearDown() {
		SignUpSteps.unsignedUp(user);
	}

	@Test
	public void aResidentSignsUpWithTheSmsCodeAndAPasswordThenChoosesTheHouse() throws Exception {
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		final ThirdBindingActivity register = Screens.next(login, ThirdBindingActivity.class);
		type(register, R.id.phone_has_register, "13800000003");
		// The code is fetched before the passwords are filled, so a wrong code can be typed first
		// and the real one reused afterwards.
		String code = sentCode(register, R.id.btn_msg_code);
		type(register, R.id.edt_new_pass, "home2026");
		type(register, R.id.edt_new_pass_again, "home2026");
		type(register, R.id.edt_msg_code, wrong(code));
		register.findViewById(R.id.change_password_load).performClick();
		TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// An empty stored password shows that the refused attempt wrote nothing.
		assertEquals("", user.get("password").getAsString());

		type(register, R.id.edt_msg_code, code);
		register.findViewById(R.id.change_password_load).performClick();
		// Waits for whatever screen a successful registration starts; Screens.next then requires
		// it to be the house picker.
		TestBackend.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals("home2026", user.get("password").getAsString());

		// the resident's two houses: the one in 阳光小区 is chosen
		final ActivityChoiceHouse choose = Screens.next(register, ActivityChoiceHouse.class);
		ListView houses = choose.findViewById(R.id.ll_house_choice);
		// Two houses are listed, and item 1 is the one picked; its room code then appears both in
		// the backend row and in Tools.
		assertEquals(2, houses.getAdapter().getCount());
		assertEquals("6栋2单元602", ((Map<?, ?>) houses.getAdapter().getItem(1)).get("roomName"));
		// Position 1 selects the second house; the view argument is null because the list handles
		// the click by position.
		houses.performItemClick(null, 1, 1);
		TestBackend.waitFor(choose::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		assertEquals("R6-2-602", user.get("newRoomCode").getAsString());
		// After the pick, the session values come from the chosen house and the menu follows its
		// community: wallet is present and groupbuy is absent.
		assertEquals("1003", Tools.getValue("userId"));
		assertEquals("XQ002", Tools.getValue("smallCommunityCode"));
		assertEquals("R6-2-602", Tools.getValue("roomCode"));
		assertTrue(AppMenuUtil.hasMenu("wallet"));
		assertFalse(AppMenuUtil.hasMenu("groupbuy"));

		// signed in: the screens that ask for a login go on to the main screen
		UserLoadParent parent = Robolectric.setupActivity(UserLoadParent.class);
		// UserLoadParent starts MainActivity at once, which shows that the session stored above is
		// seen by a freshly built screen.
		assertEquals(MainActivity.class.getName(), shadowOf(parent).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aResidentWhoseHouseIsSetSignsUpStraightIntoTheMainScreenWithTheCommunitysMenu() throws Exception {
		// Seeding both codes before registration makes the flow skip the house picker, and the
		// community code decides the menu checked at the end.
		user.addProperty("newSmallCommunityCode", "XQ002");
		user.addProperty("newRoomCode", "R6-2-602");
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		final ThirdBindingActivity register = Screens.next(login, ThirdBindingActivity.class);
		type(register, R.id.phone_has_register, "13800000003");
		type(register, R.id.edt_msg_code, sentCode(register, R.id.btn_msg_code));
		type(register, R.id.edt_new_pass, "home2026");
		type(register, R.id.edt_new_pass_again, "home2026");
		register.findViewById(R.id.change_password_load).performClick();
		TestBackend.waitFor(register::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppMenuUtil.hasMenu("wallet"));
	}
}
