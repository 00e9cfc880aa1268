/*
 * Exercises the visitor path from the login screen. The visitor chooses a province and then a city
 * through nested pickers, then a community, and confirming opens the main screen with the
 * community stored but no userId. setUp opens the visitor screen for each test, and pick and
 * Screens.answer pass each picker's choice back to the screen that opened it. The second test
 * checks that both community choice and confirmation are refused until a city is set.
 */
package com.beltario.user.activity.userlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.util.Tools;
import com.beltario.user.Screens;
import com.beltario.user.wallet.vo.AreaVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TouristLoginActivityTest {

	private TouristLoginActivity tourist;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		login.findViewById(R.id.tv_visitor).performClick();
		tourist = Screens.next(login, TouristLoginActivity.class);
	}

	/** Picks the row of that name in the picker and hands the choice back to its caller. */
	private static void pick(android.app.Activity caller, ChooseAreaActivity area, String name) throws Exception {
		// The list fills asynchronously, so the wait must pass before rows are scanned. If no name
		// matches, nothing is clicked, and answer still hands back whatever the picker holds.
		final ListView list = area.findViewById(R.id.lv_area);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Every row is scanned, so a duplicate name would be clicked each time it appears.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((AreaVo) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(null, i, i);
			}
		}
		Screens.answer(caller, area);
	}

	@Test
	public void aVisitorChoosesCityAndCommunityAndEntersTheMainScreen() throws Exception {
		tourist.findViewById(R.id.tv_city).performClick();
		ChooseCityActivity city = Screens.forResult(tourist, ChooseCityActivity.class);
		// The area picker is opened twice from the city screen: first for the province, then,
		// after that answer, for a city within it.
		pick(city, Screens.forResult(city, ChooseAreaActivity.class), "浙江省");
		pick(city, Screens.forResult(city, ChooseAreaActivity.class), "杭州市");
		Screens.answer(tourist, city);
		assertEquals("杭州市", Screens.text(tourist, R.id.tv_city));

		tourist.findViewById(R.id.tv_community).performClick();
		ChoosePropertyActivity property = Screens.forResult(tourist, ChoosePropertyActivity.class);
		final ListView communities = property.findViewById(R.id.lv_area);
		// Waits for exactly two communities; item 1 is the one tapped next.
		TestBackend.waitFor(() -> communities.getAdapter() != null && communities.getAdapter().getCount() == 2);
		assertEquals("阳光小区", communities.getAdapter().getItem(1));
		communities.performItemClick(null, 1, 1);
		Screens.answer(tourist, property);
		assertEquals("阳光小区", Screens.text(tourist, R.id.tv_community));

		tourist.findViewById(R.id.btn_confirm).performClick();
		// The main screen is started for a result, so it is read with
		// getNextStartedActivityForResult rather than getNextStartedActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(tourist).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("XQ002", Tools.getValue("smallCommunityCode"));
		assertEquals("阳光小区", Tools.getValue("smallCommunityname"));
		// A visitor gets a community code and name but no userId.
		assertNull(Tools.getValue("userId"));
	}

	@Test
	public void theCommunityWaitsForACity() throws Exception {
		tourist.findViewById(R.id.tv_community).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		tourist.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		// A refused confirm stores no community code.
		assertNull(Tools.getValue("smallCommunityCode"));
	}
}
