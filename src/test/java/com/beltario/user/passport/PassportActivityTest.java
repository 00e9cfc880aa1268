/*
 * Tests the pass screen, where the add forms and the pass list share one activity. It creates
 * visitor and goods passes through the forms, finds them in the reloaded list, shares one, opens
 * another's code dialog and deletes both by long press. It also checks that a visitor pass valid
 * too long is refused, and that two visitor passes save one after another. setUp puts the device
 * clock at the current time, so the time wheel starts on today and picks are made relative to it.
 */
package com.beltario.user.passport;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Instant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassportActivityTest {

	private PassportActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		// The device's clock shows today, as the stand-in's does (the host's clock starts in 1970).
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// Started as the home screen starts it, with no extras.
		activity = Robolectric.setupActivity(PassportActivity.class);
	}

	/** Picks 23:59 of today, or of the same day a year on, in the time wheel. */
	private void pickTime(View field, int yearsOn) {
		// Clicking the field opens the time wheel in a pop-up, which is read back as the latest
		// pop-up window.
		field.performClick();
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		NumberPicker year = (NumberPicker) wheel.findViewById(R.id.wheel_year);
		// The year wheel starts on the current year, so adding yearsOn moves from there: with 1
		// the end time is a year ahead.
		year.setValue(year.getValue() + yearsOn);
		((NumberPicker) wheel.findViewById(R.id.wheel_hour)).setValue(23);
		((NumberPicker) wheel.findViewById(R.id.wheel_minute)).setValue(59);
		// Confirming writes the picked time into the field.
		wheel.findViewById(R.id.btn_ok).performClick();
	}

	private ListView list(View page) {
		return ((PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	/** The list position of the row that shows the text (row 0 is the pull header), or -1. */
	private int position(ListView list, int textId, String text) {
		// Starts at 1 to skip the pull header; a missing adapter returns -1 so waitFor can poll
		// this.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (text.equals(text(Screens.row(list, i), textId))) {
				return i;
			}
		}
		return -1;
	}

	private void delete(final ListView list, final int textId, final String text) throws Exception {
		int position = position(list, textId, text);
		// The long-click listener is called directly with the row's view and position; the text
		// must already be shown, since a position of -1 has no row.
		list.getOnItemLongClickListener().onItemLongClick(list, Screens.row(list, position), position, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_confirm).performClick();
		// The delete counts as done only when the row is gone from the reloaded list.
		TestBackend.waitFor(() -> position(list, textId, text) == -1);
	}

	@Test
	public void savesAVisitorPassListsSharesAndDeletesIt() throws Exception {
		final View page = activity.findViewById(R.id.ll_passport_visitor_add);
		final TextView room = (TextView) activity.findViewById(R.id.tv_visitor_tenement);
		// The room field fills in only after loading, and the form is filled after that.
		TestBackend.waitFor(() -> room.getText().length() > 0);
		assertEquals("阳光花园1栋1单元101", room.getText().toString());
		((TextView) activity.findViewById(R.id.et_visitor_name)).setText("李四");
		pickTime(activity.findViewById(R.id.rl_valid_time), 0);
		activity.findViewById(R.id.btn_confirm).performClick();

		final ListView list = list(activity.findViewById(R.id.ll_list));
		TestBackend.waitFor(() -> position(list, R.id.tv_visitor_name, "李四") > 0);
		// After a save the form page is hidden, and the new pass is found in the list.
		assertEquals(activity.getString(R.string.str_passport_create_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.getVisibility());
		View row = Screens.row(list, position(list, R.id.tv_visitor_name, "李四"));
		// A pass that ends later today shows as already in effect.
		assertEquals("已生效", text(row, R.id.tv_passport_status));
		assertEquals("阳光花园1栋1单元101", text(row, R.id.tv_visitor_tenement));

		row.findViewById(R.id.tv_visitor_share).performClick();
		// The first entry in the share dialog leads to a toast containing the pass name, which the
		// assertion checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("访客通行证"));

		delete(list, R.id.tv_visitor_name, "李四");
		// The pass must also be gone from the backend table, not only from the list.
		assertFalse(TestBackend.start().table("visitorPasses").toString().contains("李四"));
	}

	@Test
	public void savesAGoodsPassShowsItsCodeAndDeletesIt() throws Exception {
		activity.findViewById(R.id.rb_goods).performClick();
		final View page = activity.findViewById(R.id.ll_passport_good_add);
		assertEquals(View.VISIBLE, page.getVisibility());
		final TextView room = (TextView) page.findViewById(R.id.tv_good_tenement);
		TestBackend.waitFor(() -> room.getText().length() > 0);
		((TextView) page.findViewById(R.id.et_delivery_reason)).setText("搬家");
		((TextView) page.findViewById(R.id.et_delivery_goods)).setText("书柜");
		// One tap on the plus button gives the count of 2 that the row later shows.
		page.findViewById(R.id.iv_add).performClick();
		pickTime(page.findViewById(R.id.tv_valid_time), 0);
		page.findViewById(R.id.btn_confirm).performClick();

		// The list is found through the form page's parent view.
		final ListView list = list((View) page.getParent());
		TestBackend.waitFor(() -> position(list, R.id.tv_delivery_goods, "书柜") > 0);
		int position = position(list, R.id.tv_delivery_goods, "书柜");
		View row = Screens.row(list, position);
		assertEquals("数量: 2", text(row, R.id.tv_delivery_number));
		assertEquals("未放行", text(row, R.id.tv_passport_status));
		// Tapping a goods pass opens a dialog, which is the pass code this test expects.
		list.performItemClick(row, position, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		delete(list, R.id.tv_delivery_goods, "书柜");
	}

	@Test
	public void refusesAVisitorPassValidForMoreThanThreeDays() throws Exception {
		final TextView room = (TextView) activity.findViewById(R.id.tv_visitor_tenement);
		TestBackend.waitFor(() -> room.getText().length() > 0);
		((TextView) activity.findViewById(R.id.et_visitor_name)).setText("王五");
		// A year ahead is past the allowed validity, so the save is refused and the form stays
		// visible.
		pickTime(activity.findViewById(R.id.rl_valid_time), 1);
		activity.findViewById(R.id.btn_confirm).performClick();
		assertEquals(activity.getString(R.string.visitor_valid_time), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_passport_visitor_add).getVisibility());
	}

	@Test
	public void savesOneVisitorAgainOnTheNextPass() throws Exception {
		final TextView room = (TextView) activity.findViewById(R.id.tv_visitor_tenement);
		TestBackend.waitFor(() -> room.getText().length() > 0);
		for (final String name : new String[] { "赵六", "钱七" }) {
			// The add tab is tapped each round to go from the list back to an empty form.
			activity.findViewById(R.id.rb_visitor_passport_add).performClick();
			((TextView) activity.findViewById(R.id.et_visitor_name)).setText(name);
			pickTime(activity.findViewById(R.id.rl_valid_time), 0);
			activity.findViewById(R.id.btn_confirm).performClick();
			// Each save is awaited in the backend table before the next one starts.
			TestBackend.waitFor(() -> TestBackend.row("visitorPasses", "visitorName", name) != null);
		}
		// The second visitor's saved pass records a visitNumber of 1.
		assertEquals("1", TestBackend.row("visitorPasses", "visitorName", "钱七").get("visitNumber").getAsString());
	}
}
