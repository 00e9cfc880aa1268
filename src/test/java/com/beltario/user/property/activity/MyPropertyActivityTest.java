/*
 * Robolectric tests of the property list screen, run against the test backend's shared tables.
 * setUp signs in and snapshots the first user record and the room count, and tearDown writes them
 * back. That way, tests that switch the room in use or bind a new room leave the seed as it was
 * for later tests. Each test opens the screen through rooms(), then drives the list or the
 * add-house screen. It checks both the values Tools stores and the backend's rows.
 */
package com.beltario.user.property.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.util.Tools;
import com.beltario.user.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPropertyActivityTest {

	private JsonObject user;
	private JsonObject before;
	private JsonArray rooms;
	private int roomCount;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		user = TestBackend.start().table("users").get(0).getAsJsonObject();
		// user is the live backend object, so the copy is what lets tearDown undo changes; a plain
		// reference would change along with it.
		before = user.deepCopy();
		rooms = TestBackend.start().table("rooms");
		roomCount = rooms.size();
		// Lets a minute of main-looper time pass, so work posted during sign-in has run before any
		// screen is opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	@After
	public void tearDown() {
		// Only keys present at setUp are written back; a key first added during a test stays in
		// the record.
		for (String key : before.keySet()) {
			user.add(key, before.get(key));
		}
		// New rooms are taken to be appended, so trimming from index roomCount restores the seeded
		// list, whatever was added.
		while (rooms.size() > roomCount) {
			rooms.remove(roomCount);
		}
	}

	private static MyPropertyActivity rooms() throws Exception {
		final MyPropertyActivity property = Robolectric.buildActivity(MyPropertyActivity.class).setup().get();
		// The adapter is created once the first room load has answered, so mlist is filled when
		// this returns.
		TestBackend.waitFor(() -> property.mAdaper_property != null);
		return property;
	}

	@Test
	public void listsTheUsersRoomsAndTheOneTappedBecomesTheRoomInUse() throws Exception {
		final MyPropertyActivity property = rooms();
		assertEquals(2, property.mlist.size());
		assertEquals("阳光花园2栋1单元302", property.mlist.get(1).get("smallCommunityName") + property.mlist.get(1).get("roomName"));
		((PullToRefreshListView) property.findViewById(R.id.list_my_property)).getRefreshableView().performItemClick(null, 2, 2);
		// The tap at list position 2 picks mlist entry 1, the room checked above: the
		// pull-to-refresh list puts its header at position 0. The screen closes once the choice is
		// saved.
		TestBackend.waitFor(property::isFinishing);
		assertEquals("R2-1-302", Tools.getValue("roomCode"));
		assertEquals("2栋1单元302", Tools.getValue("roomName"));
		assertEquals("t1001", Tools.getValue("key_tone"));
		// The choice is stored both locally and in the user's backend record.
		assertEquals("R2-1-302", user.get("newRoomCode").getAsString());
	}

	@Test
	public void aRoomAddedInTheUsersCommunityIsListedAndCannotBeAddedTwice() throws Exception {
		MyPropertyActivity property = rooms();
		property.findViewById(R.id.tv_add_house).performClick();
		final AddHouseActivity add = Screens.next(property, AddHouseActivity.class);
		TestBackend.waitFor(() -> "阳光花园".equals(text(add, R.id.communit_view)));
		assertEquals("杭州市", text(add, R.id.city_view));
		type(add, R.id.room_code, "5栋1单元501");
		type(add, R.id.ower_name, "张三");
		add.findViewById(R.id.tx_ok).performClick();
		TestBackend.waitFor(add::isFinishing);
		assertEquals("房产添加成功", ShadowToast.getTextOfLatestToast());
		// A freshly built screen reloads from the backend, so three entries means the new room was
		// bound, not just shown.
		assertEquals(3, rooms().mlist.size());

		property.findViewById(R.id.tv_add_house).performClick();
		final AddHouseActivity again = Screens.next(property, AddHouseActivity.class);
		TestBackend.waitFor(() -> "阳光花园".equals(text(again, R.id.communit_view)));
		type(again, R.id.room_code, "5栋1单元501");
		type(again, R.id.ower_name, "张三");
		again.findViewById(R.id.tx_ok).performClick();
		// The second attempt with the same room code ends in a refusal toast rather than closing
		// the screen.
		TestBackend.waitFor(() -> "您已绑定该房产".equals(ShadowToast.getTextOfLatestToast()));
		// Only the first attempt added a room row.
		assertEquals(roomCount + 1, rooms.size());
	}
}
