/*
 * Follows the refund detail screen along two paths. For an agreed return, it fills in a carrier
 * and tracking number, then reopens the detail to see them shown and the form hidden. For a
 * refused refund, it applies again as a return of goods, with an amount capped at the order price.
 * Screens started for a result are built from their captured intents, and the backend refund rows
 * are read to check what was stored.
 */
package com.beltario.user.order;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RefundDetailActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		// Resets cached fragments and the click guards so that taps in this test go through.
		OrderSteps.freshStart();
	}

	@Test
	public void sendsTheGoodsBackByTheCarrierTheUserNames() throws Exception {
		// Started as the after-sale list starts it
		final RefundDetailActivity detail = Screens.open(RefundDetailActivity.class, "order_id", "SO000001", "refund_id", "R0001",
				"logistics_price", "0.00");
		// The status is filled only when the detail has loaded, so the test waits for it before
		// reading the other fields.
		TestBackend.waitFor(() -> "卖家已同意".equals(Screens.text(detail, R.id.tv_status)));
		assertEquals("退货退款详情", Screens.text(detail, R.id.tv_Title));
		assertEquals("收货人：陈经理", Screens.text(detail, R.id.tv_seller_name));
		assertEquals("收货地址：阳光花园北门商铺8号", Screens.text(detail, R.id.tv_seller_address));
		// For an agreed return, this button opens the logistics form.
		detail.findViewById(R.id.tv_logistics_information).performClick();

		final FillLogisticsInfoActivity fill = Screens.next(detail, FillLogisticsInfoActivity.class);
		// An empty form is refused in order: the carrier first, then the tracking number.
		fill.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择物流公司", ShadowToast.getTextOfLatestToast());
		fill.findViewById(R.id.tv_fill_logistics).performClick();
		final ListView companies = ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialoglist);
		// The carrier list loads from the backend; it must hold three entries before index 1 is
		// picked.
		TestBackend.waitFor(() -> companies.getAdapter().getCount() == 3);
		// Picking an entry writes its name into the form's carrier field.
		companies.performItemClick(null, 1, 1);
		assertEquals("圆通速递", Screens.text(fill, R.id.tv_fill_logistics));
		fill.findViewById(R.id.btn_ok).performClick();
		assertEquals("请填写物流单号", ShadowToast.getTextOfLatestToast());
		type(fill, R.id.edt_write, "YT9001");
		fill.findViewById(R.id.btn_ok).performClick();
		TestBackend.waitFor(fill::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonObject refund = TestBackend.row("orderRefunds", "refund_id", "R0001");
		assertEquals("圆通速递", refund.get("re_logistics_name").getAsString());

		// Reopened without the logistics_price extra, the detail now shows the tracking number and
		// hides the carrier form block.
		final RefundDetailActivity again = Screens.open(RefundDetailActivity.class, "order_id", "SO000001", "refund_id", "R0001");
		TestBackend.waitFor(() -> "物流编号：YT9001".equals(Screens.text(again, R.id.tv_logistics_number)));
		assertTrue(!again.findViewById(R.id.ll_logistics_style).isShown());
	}

	@Test
	public void aRefusedRefundIsAskedForOnceMoreAsAReturnOfTheGoodsUpToTheirPrice() throws Exception {
		final RefundDetailActivity detail = Screens.open(RefundDetailActivity.class, "order_id", "SO000010", "refund_id", "R0004");
		// The wait keys on the ending of the auto-finish text, which is the prompt shown once this
		// refused refund has loaded.
		TestBackend.waitFor(() -> Screens.text(detail, R.id.tv_auto_finish_agree).endsWith("请收货后申请退货退款"));
		assertEquals("退款编号：R0004", Screens.text(detail, R.id.tv_refund_id));
		detail.findViewById(R.id.tv_logistics_information).performClick();

		RefundTypeActivity type = Robolectric.buildActivity(RefundTypeActivity.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		// Choosing the return of both money and goods opens the goods refund form, capped at the
		// order's price of 39.00.
		type.findViewById(R.id.ll_return_money_goods).performClick();
		final ApplyRefundGoodsActivity apply = Robolectric.buildActivity(ApplyRefundGoodsActivity.class,
				shadowOf(type).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("最多可退￥39.00元", Screens.text(apply, R.id.tv_price_show));
		apply.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择退货原因", ShadowToast.getTextOfLatestToast());
		apply.findViewById(R.id.rl_return_status).performClick();
		// The reason is picked from the pop-up list that the reason row opens.
		OrderSteps.pickFromPopup(R.id.lv_show_return_status, "商品质量有问题");
		type(apply, R.id.tv_price, "50");
		// The pause lets the guarded submit button take the next click.
		OrderSteps.pause();
		apply.findViewById(R.id.btn_ok).performClick();
		// 50 is above the 39.00 cap, so the submit is refused with a toast that states the cap.
		assertEquals("退款金额最多为39.00元", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.tv_price, "39");
		OrderSteps.pause();
		apply.findViewById(R.id.btn_ok).performClick();
		TestBackend.waitFor(apply::isFinishing);
		assertEquals("申请成功，等待卖家处理", ShadowToast.getTextOfLatestToast());

		JsonObject refund = TestBackend.row("orderRefunds", "refund_id", "R0004");
		// After the second application the refund row has a new status, apply_time and type, and
		// the entered 39 is stored with two decimals as 39.00.
		assertEquals("1", refund.get("return_status").getAsString());
		assertEquals("2", refund.get("apply_time").getAsString());
		assertEquals("2", refund.get("type").getAsString());
		assertEquals("39.00", refund.get("refund_price").getAsString());
	}
}
