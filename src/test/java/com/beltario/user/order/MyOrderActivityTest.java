/*
 * Exercises the order list screen: its all-orders page with state filters, paying an unpaid order
 * from the wallet balance, cancelling and confirming receipt from a row's buttons, and the
 * after-sale tab with its refund filters. Every test starts with the fragment caches cleared and
 * five orders moved to the end of the backend's order table so that the first page lists them.
 * Rows are located by order id or by shown text rather than by fixed positions. Each backend
 * change is awaited by polling the list or the tables.
 */
package com.beltario.user.order;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.order.Vo.OrderVo;
import com.beltario.user.order.fragment.AfterSaleFragment;
import com.beltario.user.order.fragment.TotalOrderFragment;
import com.beltario.user.pay.BalancePayActivity;
import com.beltario.user.pay.PayDemoActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	private Backend backend;
	/**
	 * Opened in setUp only after the fragment caches are cleared, so its pages are built anew for
	 * each test.
	 */
	private MyOrderActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		// Without this, the activity could reuse a fragment instance left cached by an earlier
		// test.
		OrderSteps.freshStart();
		// Appending these orders last is what puts them on the first page, whatever rows other
		// tests added.
		OrderSteps.newest(backend, "SO000005", "SO000006", "SO000007", "SO000008", "SO000009");
		activity = Screens.open(MyOrderActivity.class);
	}

	/**
	 * Unwraps the pull-to-refresh wrapper to its inner ListView, where position 0 is the pull
	 * header.
	 */
	private static ListView list(View page) {
		return ((PullToRefreshListView) page.findViewById(R.id.ll_order_list)).getRefreshableView();
	}

	/** The position (header counted) of the order in the orders page, or -1. */
	private static int position(String orderId) {
		// Calls TotalOrderFragment.getInstant() on every lookup, so a poll reads whichever
		// instance is current at that moment.
		ListView list = list(TotalOrderFragment.getInstant().getView());
		// Starts at 1 to skip the header; a null adapter before the first load gives -1 instead of
		// failing, so waitFor can poll this.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (orderId.equals(((OrderVo) list.getAdapter().getItem(i)).getOrderId())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the checked tab again, which opens the filter, and picks the state. */
	private void filter(int tab, int state) {
		activity.findViewById(tab).performClick();
		// The filter pop-up is read as the latest pop-up window; the assertion makes sure it is
		// actually showing before a state is picked.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(state).performClick();
	}

	@Test
	public void listsTheUnpaidOrdersAndPaysOneFromTheBalance() throws Exception {
		TestBackend.waitFor(() -> position("SO000005") > 0);
		// The unfiltered page lists SO000005 but not SO000007, although both were moved to the end
		// of the table.
		assertEquals(-1, position("SO000007"));
		filter(R.id.suround, R.id.obligation_order);
		// Both conditions are polled together because the list reloads asynchronously after the
		// filter changes.
		TestBackend.waitFor(() -> position("SO000005") < 0 && position("SO000006") > 0);
		ListView list = list(TotalOrderFragment.getInstant().getView());
		View row = Screens.row(list, position("SO000006"));
		assertEquals("待付款", Screens.text(row, R.id.order_status));
		assertEquals("邻里百货", Screens.text(row, R.id.tv_shop_name));
		assertEquals("共1件商品", Screens.text(row, R.id.tv_goods_num));
		assertEquals("￥39.00", Screens.text(row, R.id.tv_actual_pay));

		// On an unpaid row the tv_evaluate_order button starts payment for a result; the captured
		// intent is kept to hand the result back later.
		row.findViewById(R.id.tv_evaluate_order).performClick();
		ShadowActivity.IntentForResult paying = shadowOf(activity).getNextStartedActivityForResult();
		// Robolectric does not launch started activities, so the pay screen is built from the
		// captured intent, and the balance screen is built the same way below.
		PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class, paying.intent).setup().get();
		assertEquals("￥39.00", Screens.text(pay, R.id.tx_pay_price));
		pay.findViewById(R.id.btn_pay_balance).performClick();
		BalancePayActivity balance = Robolectric.buildActivity(BalancePayActivity.class,
				shadowOf(pay).getNextStartedActivityForResult().intent).setup().get();
		// The same wallet JsonObject is read again after paying, so the deduction must show on it:
		// a balance of 100.00 would have to read 61.00.
		JsonObject wallet = backend.table("wallets").get(0).getAsJsonObject();
		BigDecimal money = new BigDecimal(wallet.get("balance").getAsString());
		type(balance, R.id.et_pay_pwd, "123456");
		balance.findViewById(R.id.btn_confirm_pay).performClick();
		TestBackend.waitFor(balance::isFinishing);
		assertEquals(money.subtract(new BigDecimal("39.00")).toPlainString(), wallet.get("balance").getAsString());
		// Paying from the balance also finishes the payment-choice screen.
		assertTrue(pay.isFinishing());

		// The paid order leaves the unpaid ones and waits for delivery
		shadowOf(activity).receiveResult(paying.intent, Activity.RESULT_OK, null);
		View page = TotalOrderFragment.getInstant().getView();
		// An empty unpaid page and SO000006 missing from it both mean the order has left the
		// unpaid state.
		TestBackend.waitFor(() -> page.findViewById(R.id.tv_no_data).isShown() || position("SO000006") < 0);
		// Under the awaiting-delivery filter, the paid order must now appear.
		filter(R.id.suround, R.id.wait_delivery_order);
		TestBackend.waitFor(() -> position("SO000006") > 0);
	}

	@Test
	public void cancelsAnUnpaidOrderAndConfirmsTheReceiptOfAShippedOne() throws Exception {
		TestBackend.waitFor(() -> position("SO000008") > 0);
		ListView list = list(TotalOrderFragment.getInstant().getView());
		// On an unpaid row the tv_check_logistics button cancels the order after a confirm dialog,
		// so the same ids do different things depending on the order's state.
		Screens.row(list, position("SO000008")).findViewById(R.id.tv_check_logistics).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		// Status 0 in the order table goes with the cancelled label that the row then shows.
		assertEquals("0", TestBackend.row("fastOrders", "order_id", "SO000008").get("status").getAsString());
		// The row is looked up again on every poll because the list rebuilds its views after the
		// change.
		TestBackend.waitFor(() -> "已取消".equals(Screens.text(Screens.row(list, position("SO000008")), R.id.order_status)));

		View shipped = Screens.row(list, position("SO000009"));
		// SO000009 is shipped, so this button reads as check logistics, and tv_evaluate_order
		// confirms receipt instead.
		assertEquals("查看物流", Screens.text(shipped, R.id.tv_check_logistics));
		shipped.findViewById(R.id.tv_evaluate_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
		// After receipt is confirmed the status is 4, and the row's tv_evaluate_order changes to
		// offer an evaluation.
		assertEquals("4", TestBackend.row("fastOrders", "order_id", "SO000009").get("status").getAsString());
		TestBackend.waitFor(() -> "评价订单".equals(Screens.text(Screens.row(list, position("SO000009")), R.id.tv_evaluate_order)));
	}

	@Test
	public void theAfterSaleTabListsTheRefundsByStateAndOpensOne() throws Exception {
		// The after-sale tab must be selected first, or its fragment's view is not there to read.
		activity.findViewById(R.id.sales).performClick();
		final ListView list = list(AfterSaleFragment.getInstant().getView());
		// Refund rows are matched by their shown status text through OrderSteps.find, not by order
		// id.
		TestBackend.waitFor(() -> OrderSteps.find(list, R.id.order_status, "卖家已同意") > 0);
		filter(R.id.sales, R.id.refund_cancel);
		// The refund_cancel filter must show the refused refund and hide the agreed one; both are
		// polled together.
		TestBackend.waitFor(() -> OrderSteps.find(list, R.id.order_status, "卖家已拒绝") > 0
				&& OrderSteps.find(list, R.id.order_status, "卖家已同意") < 0);
		int refused = OrderSteps.find(list, R.id.order_status, "卖家已拒绝");
		View row = Screens.row(list, refused);
		assertEquals("￥39.00", Screens.text(row, R.id.tv_actual_pay));
		// Each refund row holds its own nested goods list.
		AbsListView goods = row.findViewById(R.id.lv_order_good);
		assertEquals("保温水杯", Screens.text(Screens.row(goods, 0), R.id.tv_goods_title));

		// Tapping a goods row opens the refund detail for a result, with refund_id as an extra;
		// that refund's backend row has return_status 4.
		goods.performItemClick(null, 0, 0);
		Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RefundDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("4", TestBackend.row("orderRefunds", "refund_id", opened.getStringExtra("refund_id"))
				.get("return_status").getAsString());
	}
}
