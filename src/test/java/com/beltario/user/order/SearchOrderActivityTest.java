/*
 * Tests order search by goods name: matching results, the empty-result message, the saved search
 * offered as a suggestion on the next opening, and paging where pulling up adds the next page to
 * the first. The paging test adds ten copies of a matching order to the backend and removes them
 * in a finally block, so the table is left as it was.
 */
package com.beltario.user.order;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.order.Vo.OrderVo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchOrderActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
	}

	/** The orders the result list shows. */
	private static List<String> found(SearchOrderActivity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ll_order_list)).getRefreshableView();
		List<String> orders = new ArrayList<String>();
		// Starts at 1 to skip the pull header, and casts every later item to OrderVo.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			orders.add(((OrderVo) list.getAdapter().getItem(i)).getOrderId());
		}
		return orders;
	}

	@Test
	public void findsOrdersByGoodsAndSuggestsTheSearchNextTime() throws Exception {
		final SearchOrderActivity search = Screens.open(SearchOrderActivity.class);
		type(search, R.id.auto_edit, "水杯");
		search.findViewById(R.id.img_search_label).performClick();
		TestBackend.waitFor(() -> found(search).contains("SO000004"));
		// SO000005 does not match the goods name, so it must be absent from the results.
		assertTrue(!found(search).contains("SO000005"));

		// The earlier search is remembered, so a newly opened screen lists it as the first
		// suggestion.
		final SearchOrderActivity again = Screens.open(SearchOrderActivity.class);
		ListView suggestions = again.findViewById(R.id.lv_search);
		assertEquals("水杯", Screens.text(Screens.row(suggestions, 0), R.id.listtext));
		// Tapping a suggestion fills the field and runs the search without the search button being
		// pressed.
		suggestions.performItemClick(null, 0, 0);
		assertEquals("水杯", Screens.text(again, R.id.auto_edit));
		TestBackend.waitFor(() -> found(again).contains("SO000004"));
	}

	@Test
	public void tellsWhenNoOrderHasTheGoods() throws Exception {
		final SearchOrderActivity search = Screens.open(SearchOrderActivity.class);
		type(search, R.id.auto_edit, "电视机");
		search.findViewById(R.id.img_search_label).performClick();
		TestBackend.waitFor(() -> search.findViewById(R.id.tv_no_message).isShown());
		assertEquals("没有找到相关订单", Screens.text(search, R.id.tv_no_message));
	}

	@Test
	public void keepsTheFirstPageWhenTheNextIsPulledUp() throws Exception {
		JsonArray orders = TestBackend.start().table("fastOrders");
		List<JsonObject> copies = new ArrayList<JsonObject>();
		// Ten copies of SO000004, whose goods match, get the distinct ids SO000100 to SO000109 by
		// appending i from 0 to 9.
		for (int i = 0; i < 10; i++) {
			JsonObject copy = TestBackend.row("fastOrders", "order_id", "SO000004").deepCopy();
			copy.addProperty("order_id", "SO00010" + i);
			copies.add(copy);
			orders.add(copy);
		}
		try {
			final SearchOrderActivity search = Screens.open(SearchOrderActivity.class);
			type(search, R.id.auto_edit, "水杯");
			search.findViewById(R.id.img_search_label).performClick();
			// The wait requires exactly ten results on the first page; after the pull-up the count
			// must differ from ten.
			TestBackend.waitFor(() -> found(search).size() == 10);
			List<String> first = found(search);
			ListView list = ((PullToRefreshListView) search.findViewById(R.id.ll_order_list)).getRefreshableView();
			Screens.pullUp(search.findViewById(R.id.ll_order_list), list);
			TestBackend.waitFor(() -> found(search).size() != 10);
			// The first ten must be kept rather than replaced, and SO000001 must have been added
			// from the next page.
			assertTrue(found(search).containsAll(first) && found(search).contains("SO000001"));
		} finally {
			for (JsonObject copy : copies) {
				orders.remove(copy);
			}
		}
	}
}
