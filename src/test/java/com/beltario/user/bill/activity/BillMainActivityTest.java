/*
 * Tests the monthly bill page for the signed-in user. It covers paying ticked bills through the
 * confirm and success screens, a past month with nothing payable online, and showing the cached
 * bills with no network. open waits for the page's two blocks, row reaches a bill line within a
 * block, and started waits for and takes the next started intent. WXAPIFactory.setPaid is switched
 * on only around the pay tap, and Bills.paid marks the order paid in the backend before the page
 * is opened again.
 */
package com.beltario.user.bill.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Bills;

@RunWith(RobolectricTestRunner.class)
public class BillMainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
	}

	/** The view of a room's bill row (row 0 is the header). */
	private static ViewGroup row(Activity activity, int room, int row) {
		// room indexes the blocks in ll_billparent, and row indexes the lines in that block's
		// ll_bill_content.
		ViewGroup bill = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ll_billparent)).getChildAt(room);
		return (ViewGroup) ((ViewGroup) bill.findViewById(R.id.ll_bill_content)).getChildAt(row);
	}

	private static BillMainActivity open() throws Exception {
		final BillMainActivity main = Robolectric.buildActivity(BillMainActivity.class).setup().get();
		// Two blocks under ll_billparent mark the load as finished.
		TestBackend.waitFor(() -> ((ViewGroup) main.findViewById(R.id.ll_billparent)).getChildCount() == 2);
		return main;
	}

	private static Intent started(final Activity activity) throws Exception {
		TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void paysTheTickedBillsAndPaidBillsLeaveTheUnpaidList() throws Exception {
		final BillMainActivity main = open();
		assertEquals("2026-11账单总额:", text(main, R.id.tx_billmonth));
		assertEquals("￥513.00", text(main, R.id.tx_billprice));
		main.findViewById(R.id.btn_bill_pay).performClick();
		// Opening the pay panel shows a total of 313.00, below the month's 513.00, and the wait
		// ends when that figure appears.
		TestBackend.waitFor(() -> "￥313.00".equals(text(main, R.id.tx_totalbillprice)));
		// 不缴电梯费
		row(main, 1, 2).findViewById(R.id.check_bill).performClick();
		// Unticking that line lowers the total by 12.50, from 313.00 to 300.50.
		assertEquals("￥300.50", text(main, R.id.tx_totalbillprice));
		main.findViewById(R.id.btn_billpay).performClick();
		Intent toConfirm = started(main);
		assertEquals(BillConfirmPayActivity.class.getName(), toConfirm.getComponent().getClassName());

		BillConfirmPayActivity confirm = Robolectric.buildActivity(BillConfirmPayActivity.class, toConfirm).setup().get();
		// The order number comes from the JSON the bill page put in the intent, and both later
		// screens must show the same one.
		String orderNo = new JSONObject(toConfirm.getStringExtra("json")).getJSONObject("data").getString("orderNo");
		assertEquals(orderNo, text(confirm, R.id.tx_orderid));
		assertEquals("￥300.50", text(confirm, R.id.tx_totalprice));
		// Three items remain on the confirm screen and again on the success screen.
		assertEquals(3, ((ViewGroup) confirm.findViewById(R.id.ll_items)).getChildCount());
		// 支付未完成: 提示, 留在本页
		confirm.findViewById(R.id.btn_pay).performClick();
		assertEquals(confirm.getString(R.string.str_pay_not_done), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(confirm).getNextStartedActivity());
		// setPaid is reset in finally, so a failed tap cannot leave later taps or tests seeing a
		// completed payment.
		WXAPIFactory.setPaid(true);
		try {
			confirm.findViewById(R.id.btn_pay).performClick();
		} finally {
			WXAPIFactory.setPaid(false);
		}
		assertTrue(confirm.isFinishing());
		Intent toSuccess = shadowOf(confirm).getNextStartedActivity();
		BillPaySuccessActivity success = Robolectric.buildActivity(BillPaySuccessActivity.class, toSuccess).setup().get();
		assertEquals(3, ((ViewGroup) success.findViewById(R.id.ll_billpaysuccess_parent)).getChildCount());
		assertEquals(orderNo, text(success, R.id.tx_orderid));
		assertEquals("微信支付", text(success, R.id.tx_paytype));

		// The reopened page reads the backend's paid state, so its first block's total should drop
		// to 0.00.
		Bills.paid(TestBackend.start(), orderNo);
		final BillMainActivity after = open();
		// The bills cached from the first load show at once; the stand-in's answer then replaces them.
		TestBackend.waitFor(() -> "￥0.00".equals(((TextView) ((ViewGroup) ((ViewGroup) after.findViewById(R.id.ll_billparent))
				.getChildAt(0)).findViewById(R.id.tx_price)).getText().toString()));
		// The ticked line now shows as paid, while the unticked line in the second block stays
		// unpaid.
		assertEquals("已缴费", ((TextView) row(after, 0, 1).findViewById(R.id.tx_bill_ispay)).getText().toString());
		assertEquals("未缴费", ((TextView) row(after, 1, 2).findViewById(R.id.tx_bill_ispay)).getText().toString());
	}

	@Test
	public void aPastMonthWithNothingPayableOnlineGetsTheMessage() throws Exception {
		final BillMainActivity main = open();
		main.findViewById(R.id.re_billmonth).performClick();
		// The month picker is a dialog, so its list is found through the dialog's window.
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView months = (ListView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.list_bill_month);
		// Item 1 is the month before the current one.
		assertEquals("2026-10", months.getAdapter().getItem(1));
		months.performItemClick(null, 1, 1);
		TestBackend.waitFor(() -> "2026-10账单总额:".equals(text(main, R.id.tx_billmonth)));
		// That month's line shows as overdue, and the pay button then gives the
		// nothing-payable-online toast instead of opening the pay panel.
		assertEquals("已逾期", ((TextView) row(main, 1, 1).findViewById(R.id.tx_bill_ispay)).getText().toString());
		main.findViewById(R.id.btn_bill_pay).performClick();
		assertEquals(main.getString(R.string.str_this_month_no_property_bill), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutANetworkShowsTheBillsLoadedLastTime() throws Exception {
		// This first, online open fills the cache that the offline page reads.
		open();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the new page shows the cached bills: still two blocks and the
		// same month.
		shadowOf(network).setActiveNetworkInfo(null);
		BillMainActivity offline = Robolectric.buildActivity(BillMainActivity.class).setup().get();
		assertEquals(2, ((ViewGroup) offline.findViewById(R.id.ll_billparent)).getChildCount());
		assertEquals("2026-11账单总额:", text(offline, R.id.tx_billmonth));
	}
}
