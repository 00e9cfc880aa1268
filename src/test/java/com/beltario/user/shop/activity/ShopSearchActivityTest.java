/*
 * Checks the search screen in both of its modes through Robolectric. Each search types words and
 * fires the search editor action, then waits until the pull-to-refresh list shows the expected
 * adapter and rows. A goods result opens its detail screen with the good's shop id, and switching
 * the type popup to shops and back must swap the wrapped adapter each time, so stale rows of the
 * other mode can't pass the checks.
 */
package com.beltario.user.shop.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.shop.adapter.GoodsListAdapter;
import com.beltario.user.shop.adapter.SuroundListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopSearchActivityTest {

	/**
	 * Fires the search the way a keyboard's search key does: the field gets the words and the
	 * current focus, then receives the search editor action.
	 */
	private static void search(ShopSearchActivity search, String words) {
		EditText field = (EditText) search.findViewById(R.id.et_search_content);
		field.setText(words);
		shadowOf(search).setCurrentFocus(field);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void findsGoodsOpeningTheirShopsPageAndShopsByName() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
		final ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) search.findViewById(R.id.pull_shop)).getRefreshableView();
		search(search, "收纳");
		// The adapter wraps the results with a header, as the cast further down relies on, so a
		// count of 2 here leaves the single match at position 1.
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("家用收纳箱", text(Screens.row(list, 1), R.id.commodity_name));
		Screens.tap(list, 1);
		// The tapped good opens its detail screen, and the shop id it carries must be the one of
		// the good found, not a fixed one.
		final ShopGoodsDetailActivity detail = Screens.next(search, ShopGoodsDetailActivity.class);
		assertEquals("S2", detail.getIntent().getStringExtra("shopId"));
		TestBackend.waitFor(() -> "邻里百货".equals(text(detail, R.id.tv_shop_name)));

		// Shops instead of goods
		search.findViewById(R.id.ll_search_type).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_search_shop).performClick();
		assertEquals("店铺", text(search, R.id.tv_search_type));
		search(search, "鲜果");
		// The wait is on the wrapped adapter's type, because after switching to shops a count
		// alone could still be met by the old goods adapter.
		TestBackend.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof SuroundListAdapter);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("阳光鲜果铺", text(Screens.row(list, 1), R.id.tx_store_name));

		// Goods again: their rows come back
		search.findViewById(R.id.ll_search_type).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_search_goods).performClick();
		search(search, "收纳");
		// Switching back to goods must bring a goods adapter again before the first row is read.
		TestBackend.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof GoodsListAdapter);
		assertEquals("家用收纳箱", text(Screens.row(list, 1), R.id.commodity_name));
	}
}
