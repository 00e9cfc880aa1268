/*
 * Covers choosing a community two ways, by typing its name and by picking a district, using user
 * 1002 so the first user's community stays as other tests expect. setUp signs in the first user,
 * then swaps the stored mobile to user 1002. tearDown writes that user's community back in the
 * backend table. Both routes must end on the house-binding screen with the community stored in the
 * app and in the backend, and with that community's menu loaded.
 */
package com.beltario.user.activity.userlogin;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.Screens;
import com.beltario.user.wallet.vo.AreaVo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityChoiceCommunityTest {

	/**
	 * The backend's live row for user 1002. Changes the app makes through the backend show up
	 * here, and tearDown resets them.
	 */
	private JsonObject user;

	@Before
	public void setUp() throws Exception {
		Backend backend = TestBackend.start();
		TestBackend.signIn();
		// The second user chooses: the first one's community stays as the other tests expect
		for (JsonElement row : backend.table("users")) {
			// Keeps the last row whose userId is 1002. If none exists, user stays null and the
			// next line throws NullPointerException.
			user = "1002".equals(row.getAsJsonObject().get("userId").getAsString()) ? row.getAsJsonObject() : user;
		}
		Tools.putValue("registerMobile", user.get("mobile").getAsString());
	}

	@After
	public void tearDown() {
		user.addProperty("newSmallCommunityCode", "XQ001");
		user.addProperty("smallCommunityName", "阳光花园");
	}

	/** The community is set, its menu kept, and the user goes on to bind a house. */
	private void assertSetTo(Activity from, String code, String name) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checks both the backend row and the stored settings, so the server side and the local
		// side of the change are verified together.
		assertEquals("com.beltario.user.property.activity.AddHouseActivity", next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("fromType"));
		assertEquals(code, user.get("newSmallCommunityCode").getAsString());
		assertEquals(name, Tools.getValue("smallCommunityname"));
		assertEquals(code, Tools.getValue("smallCommunityCode"));
	}

	@Test
	public void findsTheCommunityByNameAndSetsIt() throws Exception {
		final ActivityChoiceCommunity search = Robolectric.buildActivity(ActivityChoiceCommunity.class).setup().get();
		final ListView list = search.findViewById(R.id.list_show_community);
		type(search, R.id.choice_community_edt, "阳光花园");
		// The wait covers the search answer arriving; one row means the name matched exactly one
		// community.
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
		// With a null view, performItemClick still calls the list's item click listener for
		// position 0.
		list.performItemClick(null, 0, 0);
		TestBackend.waitFor(search::isFinishing);

		final ActivityChoiceCommunitySecond choice = Screens.next(search, ActivityChoiceCommunitySecond.class);
		assertEquals("阳光花园", text(choice, R.id.Community_name));
		choice.findViewById(R.id.community_choice_ok).performClick();
		TestBackend.waitFor(choice::isFinishing);
		assertEquals("小区设置成功", ShadowToast.getTextOfLatestToast());
		assertSetTo(choice, "XQ001", "阳光花园");
		assertTrue(AppMenuUtil.hasMenu("groupbuy"));
	}

	@Test
	public void quickTypingShowsEachFoundCommunityOnce() throws Exception {
		ActivityChoiceCommunity search = Robolectric.buildActivity(ActivityChoiceCommunity.class).setup().get();
		// Two searches are sent back to back, and waitForAnswers lets both answers arrive. The
		// list must still hold one row, so the earlier answer must not leave its rows on top of
		// the later one's.
		type(search, R.id.choice_community_edt, "阳光");
		type(search, R.id.choice_community_edt, "阳光花园");
		TestBackend.waitForAnswers();
		assertEquals(1, ((ListView) search.findViewById(R.id.list_show_community)).getAdapter().getCount());
	}

	@Test
	public void findsTheCommunitiesOfAChosenDistrictAndSetsOne() throws Exception {
		final ActivityChoiceCommunityByNew choose = Robolectric.buildActivity(ActivityChoiceCommunityByNew.class).setup().get();
		final ListView list = choose.findViewById(R.id.list_show_community);
		// The located city's communities; the district can be chosen once the city's id is known
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
		TestBackend.waitFor(() -> {
			choose.findViewById(R.id.arrows_area).performClick();
			return shadowOf(choose).peekNextStartedActivityForResult() != null;
		});
		ChooseAreaActivity area = Screens.forResult(choose, ChooseAreaActivity.class);
		assertEquals("选择区县", text(area, R.id.tv_title));
		final ListView areas = area.findViewById(R.id.lv_area);
		TestBackend.waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 2);
		// The order of the two districts is not fixed, so the row is found by name.
		int row = "拱墅区".equals(((AreaVo) areas.getAdapter().getItem(0)).getName()) ? 0 : 1;
		areas.performItemClick(null, row, row);
		Screens.answer(choose, area);
		assertEquals("拱墅区", text(choose, R.id.area_view));
		// Once the district is chosen, the list must narrow to the single community in that
		// district.
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("阳光小区", ((Map<?, ?>) list.getAdapter().getItem(0)).get("smallCommunityName"));

		list.performItemClick(null, 0, 0);
		// Choosing from this screen asks for confirmation in a dialog, and its positive button
		// sets the community.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(choose::isFinishing);
		assertSetTo(choose, "XQ002", "阳光小区");
		// The menu is replaced, not merged: the new community has wallet and lacks the groupbuy
		// entry of the first.
		assertTrue(AppMenuUtil.hasMenu("wallet"));
		assertFalse(AppMenuUtil.hasMenu("groupbuy"));
	}
}
