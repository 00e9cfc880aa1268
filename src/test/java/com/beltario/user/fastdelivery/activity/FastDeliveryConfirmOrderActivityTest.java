/*
 * Walks fast-delivery checkout from a good's page through order confirmation and payment to the
 * order details screen, checking what reaches the backend tables. buyNow opens the detail screen,
 * sets quantity two in the buy-now popup and returns the confirm screen. answer replays a picker's
 * result into the activity waiting for it, because Robolectric does not deliver results itself.
 * Pickers are built from the intent their caller started, so each request is read before the
 * caller starts another. The second test turns the paid flag on WXAPIFactory on for one click to
 * make the outside payment succeed.
 */
package com.beltario.user.fastdelivery.activity;

import static com.beltario.user.Screens.next;
import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.address.activity.AddressManagerActivity;
import com.beltario.user.address.bean.AddressDetail;
import com.beltario.user.common.activity.InvoiceActivity;
import com.beltario.user.pay.BalancePayActivity;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.propertyservices.PropertySteps;
import com.beltario.user.util.Tools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.FastDelivery;

@RunWith(RobolectricTestRunner.class)
public class FastDeliveryConfirmOrderActivityTest {

	/**
	 * The backend for the current test; its tables are read after submitting to see what the order
	 * and payment changed.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		// As the market's goods list stores it
		Tools.putValue("shopUserId", "1001");
	}

	/** What the picker the activity started for a result hands back. */
	private static void answer(Activity from, Activity picker) {
		// Taking the next result request consumes it, so each call pairs with exactly one started
		// request, in order.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		// Hands the picker's result code and data to the waiting activity as if the picker had
		// finished, which triggers its result handling.
		shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Buying two of a good now, from its page. */
	private static FastDeliveryConfirmOrderActivity buyNow(String productId) throws Exception {
		final FastDeliveryDetailActivity detail = Robolectric.buildActivity(FastDeliveryDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FastDeliveryDetailActivity.class).putExtra("productId", productId))
				.setup().get();
		// A filled title means the good's data has loaded, so the buy-now popup has a good to work
		// with.
		TestBackend.waitFor(() -> text(detail, R.id.tv_main_title).length() > 0);
		detail.findViewById(R.id.btn_buy_now).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// One press raises the popup's default count of 1 to 2, the quantity both tests buy.
		popup.findViewById(R.id.iv_count_add).performClick();
		popup.findViewById(R.id.btn_confirm).performClick();
		// The confirm screen is started asynchronously after the popup is confirmed; peeking
		// leaves the intent in place for next to take.
		TestBackend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		return next(detail, FastDeliveryConfirmOrderActivity.class);
	}

	@Test
	public void ordersWithAnotherAddressATimeAVoiceMessageAndAnInvoiceAndPaysFromTheBalance() throws Exception {
		final FastDeliveryConfirmOrderActivity confirm = buyNow("101");
		// Two units at ￥12.50 each make ￥25.00.
		assertEquals("￥25.00", text(confirm, R.id.tv_order_amount));

		// The address picker is started for a result; peeking keeps the request for answer to
		// consume later.
		confirm.findViewById(R.id.ll_consignee_info).performClick();
		final AddressManagerActivity addresses = Robolectric.buildActivity(AddressManagerActivity.class,
				shadowOf(confirm).peekNextStartedActivityForResult().intent).setup().get();
		final ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) addresses.findViewById(R.id.lV_address))
				.getRefreshableView();
		// More than two rows means the header plus at least two addresses have loaded.
		TestBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		// Starts at 1 to skip the pull header and walks down to the row of the other consignee.
		int row = 1;
		while (!"李四".equals(((AddressDetail) rows.getAdapter().getItem(row)).name)) {
			row++;
		}
		// The row index is passed as both position and id, which is how the list reports a real
		// tap.
		rows.performItemClick(null, row, row);
		answer(confirm, addresses);
		assertEquals("李四", text(confirm, R.id.tv_consignee));

		confirm.findViewById(R.id.tv_delivery_time).performClick();
		PropertySteps.takeTimeFromWheel();
		// The chosen time is read back from the screen so it can be compared with the order's
		// service_time.
		String time = text(confirm, R.id.tv_delivery_time);
		confirm.findViewById(R.id.rl_invoice_info).performClick();
		InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class,
				shadowOf(confirm).peekNextStartedActivityForResult().intent).setup().get();
		type(invoice, R.id.et_invoice_title, "张三");
		type(invoice, R.id.et_invoice_content, "食品");
		invoice.findViewById(R.id.btn_invoice_save).performClick();
		answer(confirm, invoice);
		// The invoice title and content come back joined by a single space.
		assertEquals("张三 食品", text(confirm, R.id.tv_invoice_info));
		type(confirm, R.id.tv_text_msg, "放在门口");
		confirm.findViewById(R.id.radioRl).performClick();
		Dialog voiceDialog = ShadowDialog.getLatestDialog();
		View recorder = voiceDialog.findViewById(R.id.radio_btn);
		// The first click starts recording and the second stops it; in between, the spoken bytes
		// are fed in and kept so the uploaded file can be compared with them.
		recorder.performClick();
		byte[] sound = PropertySteps.speak("下午送来");
		recorder.performClick();
		// The message count turns to 1 only after the recording is handled, which is asynchronous.
		TestBackend.waitFor(() -> "1".equals(text(confirm, R.id.radio_num)));
		voiceDialog.dismiss();

		// Stock and wallet balance are taken before submitting so that their changes can be
		// checked afterwards.
		JsonObject milk = backend.table("fastGoods").get(0).getAsJsonObject();
		int stock = milk.get("stock").getAsInt();
		BigDecimal money = new BigDecimal(backend.table("wallets").get(0).getAsJsonObject().get("balance").getAsString());
		confirm.findViewById(R.id.btn_confirm_submit).performClick();
		// The confirm screen finishes once the order has been created.
		TestBackend.waitFor(confirm::isFinishing);
		JsonArray orders = backend.table("fastOrders");
		// The newest order is the last row of the table.
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
		assertEquals("李四", order.get("consignee").getAsString());
		assertEquals(time, order.get("service_time").getAsString());
		assertEquals("张三", order.get("invoice_title").getAsString());
		// Submitting takes the two bought units off the good's stock.
		assertEquals(stock - 2, milk.get("stock").getAsInt());
		// The stored audio path without its first two characters is appended to the backend's
		// address, and the bytes fetched there must equal the recorded ones.
		String voice = order.get("audioPath").getAsString().substring(2);
		assertTrue(java.util.Arrays.equals(sound, PropertySteps.fetch("http://127.0.0.1:" + backend.port() + voice)));

		PayDemoActivity pay = next(confirm, PayDemoActivity.class);
		assertEquals(order.get("order_id").getAsString(), text(pay, R.id.tx_pay_order_no));
		assertEquals("￥25.00", text(pay, R.id.tx_pay_price));
		pay.findViewById(R.id.btn_pay_balance).performClick();
		final BalancePayActivity balance = Robolectric.buildActivity(BalancePayActivity.class,
				shadowOf(pay).getNextStartedActivityForResult().intent).setup().get();
		// A wrong password first must be refused with a toast and must leave the balance screen
		// open for a second try.
		type(balance, R.id.et_pay_pwd, "111111");
		balance.findViewById(R.id.btn_confirm_pay).performClick();
		TestBackend.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(balance, R.id.et_pay_pwd, "123456");
		balance.findViewById(R.id.btn_confirm_pay).performClick();
		TestBackend.waitFor(balance::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		// The strings are compared exactly, so the scale matters: for example, a balance of 100.00
		// minus 25.00 must be stored as "75.00".
		assertEquals(money.subtract(new BigDecimal("25.00")).toPlainString(),
				backend.table("wallets").get(0).getAsJsonObject().get("balance").getAsString());

		// After a successful balance payment, the next screen is the order's details.
		final FastDeliveryOrderDetailsActivity details = next(balance, FastDeliveryOrderDetailsActivity.class);
		TestBackend.waitFor(() -> "余额支付".equals(text(details, R.id.tv_pay_mode)));
		assertEquals("李四", text(details, R.id.tv_consignee));
		assertEquals("放在门口", text(details, R.id.tv_text_msg));
		// The details show the one recorded voice message.
		assertEquals(1, ((GridView) details.findViewById(R.id.gv_audio_msg)).getAdapter().getCount());
	}

	@Test
	public void anOrderPaidThroughTheOutsideServiceIsPaidOnlyWhenTheServiceSaysSo() throws Exception {
		FastDeliveryConfirmOrderActivity confirm = buyNow("103");
		confirm.findViewById(R.id.btn_confirm_submit).performClick();
		TestBackend.waitFor(confirm::isFinishing);
		PayDemoActivity pay = next(confirm, PayDemoActivity.class);
		// With the paid flag off, the outside payment reports not done, and the pay screen shows a
		// toast and stays open.
		pay.findViewById(R.id.btn_pay_weixin).performClick();
		assertEquals(pay.getString(R.string.str_pay_not_done), ShadowToast.getTextOfLatestToast());
		assertTrue(!pay.isFinishing());
		// The flag is reset in finally so that later tests see unpaid even if the click throws.
		WXAPIFactory.setPaid(true);
		try {
			pay.findViewById(R.id.btn_pay_weixin).performClick();
		} finally {
			WXAPIFactory.setPaid(false);
		}
		assertTrue(pay.isFinishing());
		// The order number travels as an extra on the pay screen's intent.
		final String orderNo = pay.getIntent().getStringExtra("orderNo");
		final FastDeliveryOrderDetailsActivity details = next(pay, FastDeliveryOrderDetailsActivity.class);
		TestBackend.waitFor(() -> orderNo.equals(text(details, R.id.tv_order_no)));
		assertEquals("13.60", text(details, R.id.tv_order_amount));

		// Once the service has told the server, the order can't be paid again from the balance
		FastDelivery.paid(backend, orderNo);
		// The pay intent is reused with its class changed so that the balance screen gets the same
		// order extras.
		BalancePayActivity balance = Robolectric.buildActivity(BalancePayActivity.class, pay.getIntent()
				.setClass(RuntimeEnvironment.getApplication(), BalancePayActivity.class)).setup().get();
		type(balance, R.id.et_pay_pwd, "123456");
		balance.findViewById(R.id.btn_confirm_pay).performClick();
		// The server refuses the second payment, and its message reaches the toast.
		TestBackend.waitFor(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
	}
}
