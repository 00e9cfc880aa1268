/*
 * Tests the nearby places list opened from a tile of BaiDuMapMainActivity. search taps the tile
 * and builds the list with the Intent the tile started. The tests check paging and distance text,
 * opening a place in PoiWebViewActivity, and the toasts shown when nothing is found or when
 * results lie only in another city.
 */
package com.beltario.user.nearby;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.base.PoiWebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoiListAcitivityTest {

	private PoiListAcitivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/** Opens the list as a tile of the nearby screen does. */
	private void search(int tile) {
		BaiDuMapMainActivity tiles = Robolectric.setupActivity(BaiDuMapMainActivity.class);
		tiles.findViewById(tile).performClick();
		// The list is built from the Intent the tile actually started, so it receives the same
		// extras the app would pass.
		activity = Robolectric.buildActivity(PoiListAcitivity.class, shadowOf(tiles).getNextStartedActivity()).setup().get();
	}

	private ListView list() {
		return ((PullToRefreshListView) activity.findViewById(R.id.list_poi)).getRefreshableView();
	}

	@Test
	public void findsPlacesNearbyPageByPageAndOpensOne() throws Exception {
		search(R.id.ll_meishi);
		assertEquals("美食", text(activity, R.id.tx_name));
		// The first row is the list's header; the nearest place comes first.
		TestBackend.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 11);
		View first = Screens.row(list(), 1);
		assertEquals("湖畔面馆", text(first, R.id.tx_name));
		assertEquals("100m", text(first, R.id.tx_distance));

		// Pulling up loads the next page. 13 rows are the header plus 12 places, so row 12 is the
		// last and farthest one, shown in km.
		Screens.pullUp(activity.findViewById(R.id.list_poi), list());
		TestBackend.waitFor(() -> list().getAdapter().getCount() == 13);
		assertEquals("1.2km", text(Screens.row(list(), 12), R.id.tx_distance));

		list().performItemClick(first, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// The place's uid is passed on, and the web screen must load a url ending in that uid.
		assertEquals("P01", opened.getStringExtra("uid"));
		PoiWebViewActivity place = Robolectric.buildActivity(PoiWebViewActivity.class, opened).setup().get();
		WebView page = (WebView) place.findViewById(R.id.webview);
		TestBackend.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/pages/place?uid=P01"));
	}

	@Test
	public void saysSoWhenNothingOfTheKindIsNearby() throws Exception {
		// This kind has no nearby places. The list shows its message view and a not-found toast.
		search(R.id.ll_jiuba);
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未能找到数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tx_message).getVisibility());
	}

	@Test
	public void namesTheCitiesThatHavePlacesOfAKindFoundNowhereNear() throws Exception {
		// This kind has places only elsewhere, so the toast names the city where results were
		// found.
		search(R.id.ll_chongwu);
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("在上海市,找到结果", ShadowToast.getTextOfLatestToast());
	}
}
