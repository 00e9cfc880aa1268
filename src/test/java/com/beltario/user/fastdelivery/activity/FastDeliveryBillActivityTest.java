/*
 * Drives the fast-delivery cart bill through the shop's goods list against a local test backend,
 * checking that cart counts follow the stock the server reports and that the total covers only
 * ticked rows. Each test starts the backend and signs in, adds goods with the list's row buttons,
 * and then builds the bill activity from the intent the cart icon started. Between steps the tests
 * edit backend table rows in place to change what the server answers. Asynchronous loads are
 * awaited with TestBackend.waitFor, and the main looper is idled so that delayed requests run.
 */
package com.beltario.user.fastdelivery.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FastDeliveryBillActivityTest {

	/**
	 * The running backend, set up fresh for each test; its tables are live JSON that the tests
	 * change mid-test to alter the server's answers.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	@Test
	public void theCartKeepsWithinTheStockLeftAndSettlingMoreGetsTheServersMessage() throws Exception {
		final FastDeliveryMainActivity main = Screens.open(FastDeliveryMainActivity.class, "catid", "11");
		// Advancing the main looper 600 ms lets the goods list's delayed request fire; without it
		// the list stays empty and the wait below times out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		final View screen = main.getWindow().getDecorView();
		TestBackend.waitFor(() -> FastDeliveryMainActivityTest.names(screen).contains("酸奶"));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_goods)).getRefreshableView();
		// Row 0 of the list is the pull header, so the yogurt sits at 1 if it is listed first and
		// at 2 otherwise.
		int position = FastDeliveryMainActivityTest.names(screen).startsWith("酸奶") ? 1 : 2;
		View row = Screens.row(list, position);
		// Two are left: a third is refused
		for (int i = 0; i < 3; i++) {
			// Three clicks against a stock of two: the first two raise the count to 2, and the
			// third is refused with a toast, leaving the count unchanged.
			row.findViewById(R.id.btn_add).performClick();
		}
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(row, R.id.et_goodnum));
		assertEquals("立即结算(2)", text(screen, R.id.btn_settlement));

		// Someone else buys one: the bill brings the cart down to the one left
		JsonObject yogurt = backend.table("fastGoods").get(1).getAsJsonObject();
		// Stock is stored as a string, the way the table holds it.
		yogurt.addProperty("stock", "1");
		main.findViewById(R.id.frame_shopcart).performClick();
		// Robolectric records a started activity but does not launch it, so the bill is built from
		// the intent the cart icon fired.
		final FastDeliveryBillActivity bill = Robolectric.buildActivity(FastDeliveryBillActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The bill re-checks stock when it opens and lowers the quantity from 2 to the 1 left; the
		// check is asynchronous, hence the wait.
		TestBackend.waitFor(() -> "立即结算(1)".equals(text(bill.getWindow().getDecorView(), R.id.btn_settlement)));
		// One unit is left in the cart, so the total is that single unit's price.
		assertEquals("￥18.00", text(bill.getWindow().getDecorView(), R.id.tx_allprice));

		// With no stock left, settling is refused by the server, and the dialog must show the
		// server's message naming the good.
		yogurt.addProperty("stock", "0");
		bill.findViewById(R.id.btn_settlement).performClick();
		// The latest dialog may still be a loading dialog without a message view, so the test
		// waits until the message dialog has replaced it.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_content) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("酸奶 6杯装库存不足", ((TextView) dialog.findViewById(R.id.tv_msg_content)).getText().toString());
	}

	@Test
	public void deletingARowKeepsTheOtherRowsTicksAndTotalsOnlyTicked() throws Exception {
		// Stock 2 on the second good lets one of each good be added without a refusal.
		backend.table("fastGoods").get(1).getAsJsonObject().addProperty("stock", "2");
		final FastDeliveryMainActivity main = Screens.open(FastDeliveryMainActivity.class, "catid", "11");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TestBackend.waitFor(() -> FastDeliveryMainActivityTest.names(main.getWindow().getDecorView()).contains("酸奶"));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_goods)).getRefreshableView();
		// Rows 1 and 2 are the two goods after the header; one of each makes the settlement count
		// 2.
		Screens.row(list, 1).findViewById(R.id.btn_add).performClick();
		Screens.row(list, 2).findViewById(R.id.btn_add).performClick();
		main.findViewById(R.id.frame_shopcart).performClick();
		final FastDeliveryBillActivity bill = Robolectric.buildActivity(FastDeliveryBillActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TestBackend.waitFor(() -> "立即结算(2)".equals(text(bill.getWindow().getDecorView(), R.id.btn_settlement)));
		// The second row unticked and the first deleted: no ticked row is left
		ListView rows = (ListView) bill.findViewById(R.id.pulltorefresh_fastdeliverybill);
		// Bill rows have no header, so 0 and 1 are the two goods. Unticking the second and then
		// deleting the first leaves one row that is not ticked.
		Screens.row(rows, 1).findViewById(R.id.check_shopcart).performClick();
		Screens.row(rows, 0).findViewById(R.id.img_delete).performClick();
		// Deleting asks for confirmation; the positive button removes the row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the updates posted after the deletion before the totals are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The only row left is unticked, so the total is ￥0.00, yet the cart still holds a good
		// and the has-goods view stays shown.
		assertEquals("￥0.00", text(bill.getWindow().getDecorView(), R.id.tx_allprice));
		assertEquals(View.VISIBLE, bill.findViewById(R.id.ll_hasgood).getVisibility());
	}
}
