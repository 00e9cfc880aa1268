/*
 * Exercises the main goods screen: the splash tiles hand on a category, the list sorts by
 * popularity, the drawer narrows by group, and search filters by a word; a second test adds the
 * same spec twice. names joins the goods names after a list's pull header; it is public because
 * the bill and fragment tests read the same list through it. setUp idles the looper a minute
 * before each test so the splash screen's timing check lets a start through.
 */
package com.beltario.user.fastdelivery.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.propertyservices.PropertySteps;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FastDeliveryMainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
		// The phone has been on for a while (the splash screen skips a second start within 600 ms).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	/** The names of the goods the list shows (row 0 is the pull header). */
	public static String names(View screen) {
		// The list's inner ListView holds the adapter whose rows are read.
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_goods)).getRefreshableView();
		StringBuilder names = new StringBuilder();
		// Returns an empty string while the adapter is null, so waits can poll it safely; i starts
		// at 1 to skip the header.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = Screens.row(list, i);
			names.append(names.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.tx_goodname)).getText());
		}
		return names.toString();
	}

	@Test
	public void browsesCategoriesByTheTilesAndTheDrawerAndSearchesByWord() throws Exception {
		// The home screen hands on the categories as the server sent them
		String json = PropertySteps.post("/appInterface.php?m=product&s=fast_cat_pic&version=3.0", "{\"user\":\"FXQ001\"}").toString();
		// The splash receives the categories JSON as an extra, as the home screen passes it.
		final FastDeliverySplashActivity splash = Robolectric.buildActivity(FastDeliverySplashActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FastDeliverySplashActivity.class).putExtra("json", json)).setup().get();
		TestBackend.waitFor(() -> "食品饮料".equals(text(splash, R.id.tx_1)));
		assertEquals("满50元免配送费", text(splash, R.id.tx_activity));
		splash.findViewById(R.id.img_niunai).performClick();
		Intent toMain = shadowOf(splash).getNextStartedActivity();
		// The first tile's intent carries category 11, the one holding milk and yogurt.
		assertEquals("11", toMain.getStringExtra("catid"));

		final FastDeliveryMainActivity main = Robolectric.buildActivity(FastDeliveryMainActivity.class, toMain).setup().get();
		// The main list asks for goods 600 ms after opening, so the looper must be moved on for
		// the request to go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TestBackend.waitFor(() -> names(main.getWindow().getDecorView()).length() > 0);
		// By default, milk is listed before yogurt.
		assertEquals("鲜牛奶 1L,酸奶 6杯装", names(main.getWindow().getDecorView()));
		main.findViewById(R.id.radio_popularity).performClick();
		// Sorting by popularity puts the yogurt first.
		TestBackend.waitFor(() -> names(main.getWindow().getDecorView()).startsWith("酸奶"));

		// The drawer: a group shows the goods of its first sub-category
		main.findViewById(R.id.tx_top_right).performClick();
		ListView groups = (ListView) main.findViewById(R.id.listView);
		// The drawer lists three groups.
		assertEquals(3, groups.getAdapter().getCount());
		// Picking the second group shows the goods of its first sub-category, here a single
		// toothpaste.
		groups.performItemClick(null, 1, 1);
		TestBackend.waitFor(() -> "薄荷牙膏".equals(names(main.getWindow().getDecorView())));

		main.findViewById(R.id.ll_search).performClick();
		Intent toSearch = shadowOf(main).getNextStartedActivity();
		final FastDeliverySearchActivity search = Robolectric.buildActivity(FastDeliverySearchActivity.class, toSearch).setup().get();
		// With no word entered, the search screen lists all six goods.
		TestBackend.waitFor(() -> names(search.getWindow().getDecorView()).split(",").length == 6);
		EditText word = (EditText) search.findViewById(R.id.et_search);
		word.setText("牛奶");
		// The field must have focus before the search action is sent from the keyboard.
		shadowOf(search).setCurrentFocus(word);
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Searching for milk leaves only the one milk good.
		TestBackend.waitFor(() -> "鲜牛奶 1L".equals(names(search.getWindow().getDecorView())));
	}

	@Test
	public void theSameSpecAddedAgainFromTheListAddsToItsCount() throws Exception {
		// Category 14 holds a single good, the rice, at row 1 after the header.
		final FastDeliveryMainActivity main = Screens.open(FastDeliveryMainActivity.class, "catid", "14");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TestBackend.waitFor(() -> "东北大米".equals(names(main.getWindow().getDecorView())));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_goods)).getRefreshableView();
		for (int i = 0; i < 2; i++) {
			// The spec popup, with 5kg chosen
			Screens.row(list, 1).findViewById(R.id.btn_add).performClick();
			// Confirming the spec popup with its preselected 5kg adds that spec.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		}
		// The same spec added twice counts 2 at settlement.
		assertEquals("立即结算(2)", text(main, R.id.btn_settlement));
	}
}
