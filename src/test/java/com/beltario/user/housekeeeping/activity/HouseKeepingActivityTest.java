/*
 * Drives the housekeeper list screen under Robolectric against the backend that setUp starts and
 * signs into. It reads the rows back through names and answers the area dialogs through pick. One
 * test walks the category radio buttons, the filter drawer and an area change, checking after each
 * step which housekeepers the list shows. The other checks that the list loads again after the
 * activity is recreated. Every check after a click goes through TestBackend.waitFor, since the
 * list fills from answers that come later.
 */
package com.beltario.user.housekeeeping.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HouseKeepingActivityTest {

	@Before
	public void setUp() throws Exception {
		// The backend is started first and then signed into; each test builds its activity only
		// after both.
		TestBackend.start();
		TestBackend.signIn();
	}

	/** The names of the housekeepers the screen lists (row 0 is the pull header). */
	static String names(Activity screen) {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview_housekeeping);
		StringBuilder names = new StringBuilder();
		// Returns an empty string while the list is missing, hidden or has no adapter, so a wait
		// on a name list keeps polling instead of throwing; a category with no housekeepers hides
		// the list.
		if (list != null && list.getVisibility() == View.VISIBLE && list.getRefreshableView().getAdapter() != null) {
			ListView rows = list.getRefreshableView();
			// Starts at 1 to skip the header. Names join with commas and no spaces, so three rows
			// give "A,B,C", the form the tests compare against.
			for (int i = 1; i < rows.getAdapter().getCount(); i++) {
				names.append(names.length() == 0 ? "" : ",").append(text(Screens.row(rows, i), R.id.tv_name));
			}
		}
		return names.toString();
	}

	/** Picks a row of the list the latest dialog shows, once the dialog is up. */
	private static void pick(final AlertDialog before, int row) throws Exception {
		// Waits for a dialog other than the one passed in, so each pick answers the newly opened
		// dialog and not the one just answered; with null, any showing dialog matches.
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
		// Clicks by position with no view; the row number doubles as the item id.
		list.performItemClick(null, row, row);
	}

	@Test
	public void listsHousekeepersByCategoryFiltersAndArea() throws Exception {
		// setup() runs the lifecycle through resume, so the first query for the default area and
		// first category starts here.
		final HouseKeepingActivity house = Robolectric.buildActivity(HouseKeepingActivity.class).setup().get();
		assertEquals("杭州市 西湖区", text(house.getWindow().getDecorView(), R.id.tv_changeAddress));
		// The first category lists exactly one housekeeper.
		TestBackend.waitFor(() -> "张丽".equals(names(house)));
		RadioGroup categories = (RadioGroup) house.findViewById(R.id.rg_house_class);
		assertEquals("月嫂", ((TextView) categories.getChildAt(0)).getText().toString());
		// Child 1 lists three housekeepers, and child 2 lists none, which hides the list.
		categories.getChildAt(1).performClick();
		TestBackend.waitFor(() -> "王秀英,李桂兰,陈美华".equals(names(house)));
		categories.getChildAt(2).performClick();
		TestBackend.waitFor(() -> house.findViewById(R.id.listview_housekeeping).getVisibility() == View.GONE);
		// Going back to child 1 gives the same three, so the empty category leaves nothing behind.
		categories.getChildAt(1).performClick();
		TestBackend.waitFor(() -> "王秀英,李桂兰,陈美华".equals(names(house)));

		// The drawer: 45 and over, born in Shanghai
		house.findViewById(R.id.tv_selector).performClick();
		View drawer = house.findViewById(R.id.right_drawer);
		ListView choices = (ListView) drawer.findViewById(R.id.listview_selector);
		drawer.findViewById(R.id.rl_age).performClick();
		// Row 3 of the age choices is the band the next assertion reads back.
		choices.performItemClick(null, 3, 3);
		assertEquals("45岁以上", text(drawer, R.id.tv_age));
		drawer.findViewById(R.id.rl_native_place).performClick();
		// Held so the wait below can tell when the province list has been swapped for the chosen
		// province's cities.
		final ListAdapter provinces = choices.getAdapter();
		choices.performItemClick(null, 1, 1);
		TestBackend.waitFor(() -> choices.getAdapter() != provinces);
		// Row 1 of the new city list.
		choices.performItemClick(null, 1, 1);
		assertEquals("上海市", text(drawer, R.id.tv_place));
		// Committing the drawer narrows the three to one.
		drawer.findViewById(R.id.button_commit).performClick();
		TestBackend.waitFor(() -> "李桂兰".equals(names(house)));

		// Another area of the city: the filters start again
		house.findViewById(R.id.ll_change_address).performClick();
		// Three dialogs in a row, answered at rows 0, 0 and 1; each call passes the dialog just
		// answered so that it waits for the next one.
		pick(null, 0);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 0);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 1);
		assertEquals("杭州市 拱墅区", text(house.getWindow().getDecorView(), R.id.tv_changeAddress));
		// After the area changes, the age filter is back to its unrestricted text, and the new
		// district lists its one housekeeper with no drawer filter.
		assertEquals("不限", text(drawer, R.id.tv_age));
		TestBackend.waitFor(() -> "陈美华".equals(names(house)));
	}

	@Test
	public void listsTheHousekeepersAgainAfterTheScreenTurns() throws Exception {
		ActivityController<HouseKeepingActivity> screen = Robolectric.buildActivity(HouseKeepingActivity.class).setup();
		// Waits until the drawer fragment is attached, so that recreating has to restore it.
		TestBackend.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentById(R.id.right_drawer) != null);
		screen.recreate();
		// After recreation, screen.get() returns the new instance, which has to load the first
		// category's list again.
		TestBackend.waitFor(() -> "张丽".equals(names(screen.get())));
	}
}
