/*
 * Opens the order list, finds the shipped order SO000004 among its rows, taps its logistics link
 * and checks the carrier, waybill number, state and tracking steps shown. setUp prepares the
 * orders with OrderSteps before any screen opens.
 */
package com.beltario.user.order;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.order.Vo.OrderVo;
import com.beltario.user.order.fragment.TotalOrderFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckLogisticsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		OrderSteps.freshStart();
		OrderSteps.newest(TestBackend.start(), "SO000004");
	}

	@Test
	public void showsTheTrackingOfAShippedOrder() throws Exception {
		MyOrderActivity orders = Screens.open(MyOrderActivity.class);
		final ListView list = ((PullToRefreshListView) TotalOrderFragment.getInstant().getView().findViewById(R.id.ll_order_list))
				.getRefreshableView();
		// A one-element array holds the found row, because the lambda cannot assign to a local
		// variable.
		final int[] row = { -1 };
		TestBackend.waitFor(() -> {
			// The scan starts at 1, skipping row 0. The adapter is checked on every pass because
			// it may still be unset.
			for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				row[0] = "SO000004".equals(((OrderVo) list.getAdapter().getItem(i)).getOrderId()) ? i : row[0];
			}
			// Keeps waiting while the row is still -1, and stops once a positive index has been
			// found.
			return row[0] > 0;
		});
		Screens.row(list, row[0]).findViewById(R.id.tv_check_logistics).performClick();

		final CheckLogisticsActivity logistics = Screens.next(orders, CheckLogisticsActivity.class);
		assertEquals("顺丰速运", Screens.text(logistics, R.id.tv_goods_title));
		assertEquals("运单编号：SF1001", Screens.text(logistics, R.id.tv_waybill_number));
		assertEquals("物流状态：运输中", Screens.text(logistics, R.id.tv_goods_intr));
		final ViewGroup steps = logistics.findViewById(R.id.lv_tracking_logistics);
		// The tracking list fills after loading, so the test waits for its 3 step views before
		// reading the first and the last.
		TestBackend.waitFor(() -> steps.getChildCount() == 3);
		assertEquals("快件已到达杭州西湖区营业点", Screens.text(steps.getChildAt(0), R.id.tv_location));
		assertEquals("2026-12-11 10:00", Screens.text(steps.getChildAt(2), R.id.tv_time));
	}
}
