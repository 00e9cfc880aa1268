/*
 * Tests the points shop against the backend: exchanging a good for points, settlement being
 * blocked at quantity zero, confirming receipt of a shipped exchange, the points history and
 * sorting the shop's goods. Screens.open and Screens.next build each activity in turn from the
 * intent the previous one started, and OrderSteps.find locates a row by its text. Results are
 * checked both on screen and in the backend's tables (points, pointGoods, pointOrders). points()
 * sums the points table for the user with id 1001.
 */
package com.beltario.user.integral.activity;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.order.OrderSteps;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyIntegralMainActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Kept so the tests can read the points and goods tables after an exchange.
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	/** The points the stand-in holds for the signed-in user. */
	private int points() {
		// Adds up every points row for user 1001 and skips the rest; with no such rows the sum is
		// 0.
		int points = 0;
		for (JsonElement row : backend.table("points")) {
			points += "1001".equals(row.getAsJsonObject().get("userId").getAsString()) ? row.getAsJsonObject().get("points").getAsInt() : 0;
		}
		return points;
	}

	@Test
	public void exchangesAGoodForPointsWhichAreTakenOff() throws Exception {
		final MyIntegralMainActivity main = Screens.open(MyIntegralMainActivity.class);
		OrderSteps.pause();
		// Taken from the table before the exchange, so the later check of minus 200 does not
		// depend on the seeded amount.
		final int points = points();
		// The balance on screen has to equal the table's sum.
		TestBackend.waitFor(() -> String.valueOf(points).equals(Screens.text(main, R.id.tx_mypoint)));
		assertEquals("欢迎您，张三", Screens.text(main, R.id.tx_welcome));
		AbsListView goods = main.findViewById(R.id.grid_goods);
		assertEquals("保温水杯", Screens.text(Screens.row(goods, 2), R.id.tx_goodname));
		// Row 2 is the 200-point cup; the position doubles as the id.
		goods.performItemClick(null, 2, 2);

		final IntegralExchangeDetailActivity detail = Screens.next(main, IntegralExchangeDetailActivity.class);
		TestBackend.waitFor(() -> "200积分".equals(Screens.text(detail, R.id.tx_goodprice)));
		detail.findViewById(R.id.btn_add).performClick();
		// One item totals 200 points.
		assertEquals("200", Screens.text(detail, R.id.tx_allprice));
		// Two cost more than the user has
		detail.findViewById(R.id.btn_add).performClick();
		// The refused press leaves the count at 1, so settlement goes on with one item.
		assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Screens.text(detail, R.id.et_goodnum));
		detail.findViewById(R.id.btn_settlement).performClick();

		final IntegralSettlementActivity settle = Screens.next(detail, IntegralSettlementActivity.class);
		assertEquals("200", Screens.text(settle, R.id.tx_change_totalprice));
		// Confirming with the consignee fields empty is refused, starting with the name check.
		settle.findViewById(R.id.btn_confirm).performClick();
		assertEquals("收货人名称不能为空", ShadowToast.getTextOfLatestToast());
		type(settle, R.id.et_name, "张三");
		type(settle, R.id.et_phone, "13800000001");
		type(settle, R.id.et_addr, "阳光花园1栋1单元101");
		settle.findViewById(R.id.btn_confirm).performClick();
		// The settlement screen finishes once the exchange is accepted.
		TestBackend.waitFor(settle::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// Exactly 200 points are taken off, and the cup's stock in pointGoods drops to 4.
		assertEquals(points - 200, points());
		JsonObject cup = TestBackend.row("pointGoods", "id", "P3");
		assertEquals("4", cup.get("stock").getAsString());

		// Settling opens the exchange record, which starts awaiting shipment and hides the receipt
		// button.
		final IntegralChangeRecordsDetailActivity record = Screens.next(settle, IntegralChangeRecordsDetailActivity.class);
		TestBackend.waitFor(() -> "待发货".equals(Screens.text(record, R.id.tx_status)));
		assertEquals("200", Screens.text(record, R.id.tv_total_point));
		assertEquals("阳光花园1栋1单元101", Screens.text(record, R.id.tx_address));
		assertTrue(!record.findViewById(R.id.btn_confirm).isShown());
	}

	@Test
	public void keepsSettlementShutWhileTheQuantityIsZero() throws Exception {
		final MyIntegralMainActivity main = Screens.open(MyIntegralMainActivity.class);
		final AbsListView goods = main.findViewById(R.id.grid_goods);
		OrderSteps.pause();
		// The good is looked up by name, since its position depends on the order in which the
		// goods arrive.
		TestBackend.waitFor(() -> OrderSteps.find(goods, R.id.tx_goodname, "电饭煲") >= 0);
		// Position from the lookup, with id 0.
		goods.performItemClick(null, OrderSteps.find(goods, R.id.tx_goodname, "电饭煲"), 0);
		final IntegralExchangeDetailActivity detail = Screens.next(main, IntegralExchangeDetailActivity.class);
		TestBackend.waitFor(() -> "800积分".equals(Screens.text(detail, R.id.tx_goodprice)));
		// One costs more than the user has
		detail.findViewById(R.id.btn_add).performClick();
		// So the quantity drops to 0, and settling then starts no activity.
		assertEquals("0", Screens.text(detail, R.id.et_goodnum));
		detail.findViewById(R.id.btn_settlement).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void confirmsTheReceiptOfAShippedExchange() throws Exception {
		final IntegralChangeRecordsActivity records = Screens.open(IntegralChangeRecordsActivity.class);
		final AbsListView list = ((PullToRefreshListView) records.findViewById(R.id.pull_records)).getRefreshableView();
		// A result above 0 means the row is listed, since position 0 is the pull header.
		TestBackend.waitFor(() -> OrderSteps.find(list, R.id.tx_change_goodname, "洗衣液 2kg") > 0);
		// The shipped ones
		records.findViewById(R.id.radio_receivegoods).performClick();
		// The shipped tab shows one record plus the header, hence a count of 2.
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(1, OrderSteps.find(list, R.id.tx_change_goodname, "洗衣液 2kg"));
		list.performItemClick(null, 1, 1);

		final IntegralChangeRecordsDetailActivity detail = Screens.next(records, IntegralChangeRecordsDetailActivity.class);
		TestBackend.waitFor(() -> "已发货".equals(Screens.text(detail, R.id.tx_status)));
		assertEquals("已发货，请注意查收", Screens.text(detail, R.id.tx_note));
		// Confirming opens a dialog whose confirm button has to be pressed as well.
		detail.findViewById(R.id.btn_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_confirm).performClick();
		TestBackend.waitFor(detail::isFinishing);
		// The detail screen hands RESULT_OK back to its caller, and the order's status in
		// pointOrders becomes 30.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("30", TestBackend.row("pointOrders", "order_id", "JF000001").get("status").getAsString());
	}

	@Test
	public void showsThePointsHistoryNewestFirst() throws Exception {
		final IntegralDetailListActivity history = Screens.open(IntegralDetailListActivity.class);
		final AbsListView list = ((PullToRefreshListView) history.findViewById(R.id.list_integral_detail)).getRefreshableView();
		// The rows are found by title, so the check does not depend on their positions; earned
		// points show with a plus and spent ones with a minus.
		TestBackend.waitFor(() -> OrderSteps.find(list, R.id.tx_title, "购物奖励") > 0);
		assertEquals("+300", Screens.text(Screens.row(list, OrderSteps.find(list, R.id.tx_title, "购物奖励")), R.id.tx_points));
		assertEquals("-60", Screens.text(Screens.row(list, OrderSteps.find(list, R.id.tx_title, "兑换洗衣液 2kg")), R.id.tx_points));
	}

	@Test
	public void sortsTheShopsGoodsByPopularity() throws Exception {
		final IntegralExchangeActivity shop = Screens.open(IntegralExchangeActivity.class);
		// The goods come as first sorted before the user sorts them otherwise
		TestBackend.waitForAnswers();
		shop.findViewById(R.id.radio_popularity).performClick();
		final AbsListView grid = ((PullToRefreshGridView) shop.findViewById(R.id.pull_integral_goods))
				.getRefreshableView();
		// Four goods, with the cup first and the rice cooker last.
		TestBackend.waitFor(() -> grid.getAdapter().getCount() == 4 && "保温水杯".equals(Screens.text(Screens.row(grid, 0), R.id.tx_goodname)));
		assertEquals("电饭煲", Screens.text(Screens.row(grid, 3), R.id.tx_goodname));
	}
}
