/*
 * Walks one service from the services list through detail, cart, confirm order and balance
 * payment, checking the amounts and the stored order at each step. Each screen is built from the
 * intent the previous screen started, through next() or the Robolectric builders, so every hop
 * checks the navigation too. rows() and line() are shared with the bill test: rows() unwraps a
 * pull-to-refresh list and line() finds a cart line by service name.
 */
package com.beltario.user.servicesreservation.activity;

import static com.beltario.user.Screens.next;
import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beltario.user.R;
import com.android.volley.RequestQueue;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.fastdelivery.activity.FastDeliveryOrderDetailsActivity;
import com.beltario.user.pay.BalancePayActivity;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.propertyservices.PropertySteps;
import com.beltario.user.volley.VolleyRequestManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ServicesReservationMainActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	/** The rows of a pull-to-refresh list (row 0 is the pull header). */
	static ListView rows(View list) {
		return ((PullToRefreshListView) list).getRefreshableView();
	}

	/** The line of the list that shows the service (lines of other services may be in the cart too). */
	static View line(ListView lines, String name) {
		// Starts at 1 to skip the pull header and returns the first line whose name matches.
		for (int i = 1;; i++) {
			View line = Screens.row(lines, i);
			if (name.equals(text(line, R.id.tx_goodname))) {
				return line;
			}
		}
	}

	@Test
	public void putsAServiceInTheCartOrdersItWithATimeAndPaysFromTheBalance() throws Exception {
		// The screen is laid out before the server answers, as on a phone (the tabs' pages need it)
		RequestQueue queue = ReflectionHelpers.getStaticField(VolleyRequestManager.class, "mRequestQueue");
		queue.stop();
		final ServicesReservationMainActivity main = Robolectric.buildActivity(ServicesReservationMainActivity.class).setup().get();
		queue.start();
		// The list view may not exist right after setup, so the wait checks it for null before
		// asking for its adapter.
		TestBackend.waitFor(() -> main.findViewById(R.id.pulltorefresh_fastdelivery) != null
				&& rows(main.findViewById(R.id.pulltorefresh_fastdelivery)).getAdapter() != null);
		ListView services = rows(main.findViewById(R.id.pulltorefresh_fastdelivery));
		// Four counts the pull header, so three services are listed.
		assertEquals(4, services.getAdapter().getCount());
		View row = Screens.row(services, 1);
		assertEquals("空调清洗", text(row, R.id.tx_goodname));
		row.performClick();
		// The list starts the detail for a result, and the detail is built from that very intent.
		Intent toDetail = shadowOf(main).getNextStartedActivityForResult().intent;
		final ServicesReservationDetailActivity detail = Robolectric.buildActivity(ServicesReservationDetailActivity.class, toDetail)
				.setup().get();
		TestBackend.waitFor(() -> "空调清洗".equals(text(detail, R.id.tv_main_title)));
		// The first type (挂机) is chosen; two of it into the cart
		assertEquals("￥80.00", text(detail, R.id.tv_price));
		// One click on add raises the count to 2 before the service goes into the cart.
		detail.findViewById(R.id.iv_count_add).performClick();
		detail.findViewById(R.id.btn_add_fast_order).performClick();
		TestBackend.waitFor(() -> "放入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		// The last cart row is this add; it is expected to be gone once the order is placed.
		JsonObject inCart = backend.table("serviceCart").get(backend.table("serviceCart").size() - 1).getAsJsonObject();

		detail.findViewById(R.id.rl_shop_cart).performClick();
		final ServicesReservationBillActivity bill = next(detail, ServicesReservationBillActivity.class);
		final ListView lines = rows(bill.findViewById(R.id.pulltorefresh_fastdeliverybill));
		TestBackend.waitFor(() -> lines.getAdapter() != null);
		View line = line(lines, "空调清洗");
		assertEquals("2", ((EditText) line.findViewById(R.id.et_goodnum)).getText().toString());
		line.findViewById(R.id.check_fastdelivery).performClick();
		// Checking the line totals it: 2 × ￥80.00 = ￥160.00.
		assertEquals("￥160.00", text(bill, R.id.tx_allprice));
		bill.findViewById(R.id.btn_settlement).performClick();

		final ServicesReservationConfirmOrderActivity confirm = next(bill, ServicesReservationConfirmOrderActivity.class);
		JsonObject address = null;
		// The loop keeps the last address marked as default, which the confirm screen must show as
		// the consignee.
		for (JsonElement element : backend.table("addresses")) {
			address = "1".equals(element.getAsJsonObject().get("isDefault").getAsString()) ? element.getAsJsonObject() : address;
		}
		assertEquals(address.get("name").getAsString(), text(confirm, R.id.tv_consignee));
		assertEquals("￥160.00", text(confirm, R.id.tv_order_amount));
		confirm.findViewById(R.id.tv_reservation_time).performClick();
		PropertySteps.takeTimeFromWheel();
		// The chosen time is read back from the screen so the stored order can be compared with
		// it.
		String time = text(confirm, R.id.tv_reservation_time);
		type(confirm, R.id.tv_text_msg, "请带梯子");
		confirm.findViewById(R.id.btn_confirm_submit).performClick();
		// The screen finishes only after the order answer, so the orders table can be read after
		// this.
		TestBackend.waitFor(confirm::isFinishing);
		JsonArray orders = backend.table("fastOrders");
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
		assertEquals(time, order.get("service_time").getAsString());
		assertEquals("请带梯子", order.get("buyerMsg").getAsString());
		// Placing the order removes the ordered line from the cart.
		assertFalse(backend.table("serviceCart").contains(inCart));

		PayDemoActivity pay = next(confirm, PayDemoActivity.class);
		assertEquals("￥160.00", text(pay, R.id.tx_pay_price));
		// Balance payment is started for a result and built from that intent.
		pay.findViewById(R.id.btn_pay_balance).performClick();
		final BalancePayActivity balance = Robolectric.buildActivity(BalancePayActivity.class,
				shadowOf(pay).getNextStartedActivityForResult().intent).setup().get();
		type(balance, R.id.et_pay_pwd, "123456");
		balance.findViewById(R.id.btn_confirm_pay).performClick();
		// Once paid, the balance screen finishes and hands on to the order's details, which show
		// the balance pay mode once loaded.
		TestBackend.waitFor(balance::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		final FastDeliveryOrderDetailsActivity paid = next(balance, FastDeliveryOrderDetailsActivity.class);
		TestBackend.waitFor(() -> "余额支付".equals(text(paid, R.id.tv_pay_mode)));

		// The order as the service's own order screen shows it
		final ServicesReservationOrderDetailsActivity details = Robolectric.buildActivity(ServicesReservationOrderDetailsActivity.class,
				new Intent().putExtra("orderId", order.get("order_id").getAsString())).setup().get();
		// This screen shows the amount without the currency sign, unlike the screens before it.
		TestBackend.waitFor(() -> "160.00".equals(text(details, R.id.tv_order_amount)));
		assertEquals("请带梯子", text(details, R.id.tv_text_msg));
	}
}
