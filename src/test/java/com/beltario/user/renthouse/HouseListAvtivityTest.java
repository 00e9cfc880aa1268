/*
 * Robolectric tests of the rental house list. setUp advances the clock past the screen's load
 * delay and waits for the first page: 11 adapter rows, the header plus ten houses. Tests then page
 * with a pull-up, change the area through the province, city and district dialog, filter by price
 * and type popups, and open a detail screen. choose is shared with the publish tests; it finds a
 * choice by its label rather than its position.
 */
package com.beltario.user.renthouse;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class HouseListAvtivityTest {

	private HouseListAvtivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
		// The screens load only once the device has been up for more than 600 ms.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// Waiting for 11 rows means the header plus the first page's ten houses.
		activity = Robolectric.setupActivity(HouseListAvtivity.class);
		// The first row is the list's header.
		TestBackend.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 11);
	}

	private ListView list() {
		return ((PullToRefreshListView) activity.findViewById(R.id.list_house)).getRefreshableView();
	}

	private View row(int position) {
		// Positions count the header, so row(1) is the first house.
		return Screens.row(list(), position);
	}

	/** Taps the row showing the text in a list of choices. */
	static void choose(ListView choices, String name) throws Exception {
		// Choice lists fill asynchronously; waiting for a first row avoids a false no-choice
		// error.
		TestBackend.waitFor(() -> choices.getAdapter().getCount() > 0);
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			View item = Screens.row(choices, i);
			if (name.equals(text(item, R.id.listtext))) {
				choices.performItemClick(item, i, i);
				return;
			}
		}
		// The message names the missing label when no row matched.
		throw new AssertionError("no choice " + name);
	}

	private static ListView dialogChoices() {
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
	}

	private static ListView popupChoices() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.poplist);
	}

	@Test
	public void listsTheHousesOfTheLocatedAreaThenOfAChosenOneAndOpensOne() throws Exception {
		assertEquals("杭州市 西湖区", text(activity, R.id.location));
		assertEquals("阳光花园三室", text(row(1), R.id.tv_descraption));
		assertEquals("3室1厅2卫", text(row(1), R.id.tv_setmeal_roomtype));
		assertEquals("朝南  9层", text(row(1), R.id.tv_setmeal_floor));

		// 13 rows after the pull: the header, the first ten houses and two more from the next
		// page.
		Screens.pullUp(activity.findViewById(R.id.list_house), list());
		TestBackend.waitFor(() -> list().getAdapter().getCount() == 13);

		activity.findViewById(R.id.area).performClick();
		// The latest dialog is fetched again for each level, since every choice brings up the next
		// level's list.
		choose(dialogChoices(), "浙江省");
		choose(dialogChoices(), "杭州市");
		choose(dialogChoices(), "拱墅区");
		// Three rows are the header plus the chosen district's two houses.
		TestBackend.waitFor(() -> list().getAdapter().getCount() == 3);
		assertEquals("杭州市 拱墅区", text(activity, R.id.location));
		assertEquals("大关小区一室", text(row(1), R.id.tv_descraption));

		row(2).performClick();
		// The detail screen is built from the intent the tapped row started.
		HouseListDetail detail = Robolectric.buildActivity(HouseListDetail.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		assertEquals("拱宸桥两室", text(detail, R.id.title));
		assertEquals("房源发布人:王先生", text(detail, R.id.ower));
		assertEquals(1, ((ViewFlipper) detail.findViewById(R.id.viewflipper)).getChildCount());
	}

	@Test
	public void aChosenAreasNextPageFollowsItsFirst() throws Exception {
		activity.findViewById(R.id.area).performClick();
		choose(dialogChoices(), "浙江省");
		choose(dialogChoices(), "杭州市");
		choose(dialogChoices(), "西湖区");
		// Waiting for the area's first answer makes the pull's page add to it; more than 11 rows
		// shows it was appended.
		TestBackend.waitForAnswers();
		Screens.pullUp(activity.findViewById(R.id.list_house), list());
		TestBackend.waitFor(() -> list().getAdapter().getCount() > 11);
	}

	@Test
	public void filtersByPriceAndTypeAndSaysSoWhenNoneIsLeft() throws Exception {
		activity.findViewById(R.id.type_pay).performClick();
		choose(popupChoices(), "1000-1500元");
		// The price filter leaves two houses after the header.
		TestBackend.waitFor(() -> list().getAdapter().getCount() == 3);
		assertEquals("文一路合租主卧", text(row(1), R.id.tv_descraption));
		assertEquals("文三路精装一室", text(row(2), R.id.tv_descraption));

		activity.findViewById(R.id.tv_type_rent_house).performClick();
		TestBackend.waitFor(() -> popupChoices().getAdapter().getCount() == 3);
		// Row 2 of the type popup is checked by its label before it is tapped.
		View shop = Screens.row(popupChoices(), 2);
		assertEquals("商铺", text(shop, R.id.listtext));
		popupChoices().performItemClick(shop, 2, 2);
		TestBackend.waitFor(() -> activity.findViewById(R.id.tx_message).getVisibility() == View.VISIBLE);
		// With nothing left, the message shows and only the header row remains.
		assertEquals(1, list().getAdapter().getCount());
	}
}
