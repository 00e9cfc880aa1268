/*
 * Walks a paid but unshipped order from its detail screen through the refund type choice to the
 * money-only refund form. It checks both the form's validation and the stored refund. Each next
 * screen is built from the intent its caller started for a result, so the chain works only in
 * order: detail, then type, then apply. After submitting, the test reads the orderRefunds row for
 * the order and reopens the detail to see the changed status.
 */
package com.beltario.user.order;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ApplyRefundMoneyActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		OrderSteps.freshStart();
	}

	/** The first good's row of the order's details. */
	private static View good(OrderDetailActivity detail) {
		AbsListView order = detail.findViewById(R.id.lv_order_good);
		// The outer list's row 0 holds its own list under the same lv_order_good id, and the first
		// good is row 0 of that inner list.
		return Screens.row((AbsListView) Screens.row(order, 0).findViewById(R.id.lv_order_good), 0);
	}

	@Test
	public void asksForTheMoneyOfAPaidOrderBackWithAReasonAndAPicture() throws Exception {
		// Started as the order list starts it
		final OrderDetailActivity detail = Screens.open(OrderDetailActivity.class, "order_id", "SO000005");
		TestBackend.waitFor(() -> ((AbsListView) detail.findViewById(R.id.lv_order_good)).getAdapter() != null);
		assertEquals("待发货", Screens.text(detail, R.id.tv_order_status));
		assertEquals("订单编号：SO000005", Screens.text(detail, R.id.tv_order_num));
		assertEquals("收货人：张三", Screens.text(detail, R.id.tv_name));
		assertEquals("支付方式：微信支付", Screens.text(detail, R.id.tv_pay_mode));
		View good = good(detail);
		assertEquals("家用收纳箱", Screens.text(good, R.id.tv_goods_title));
		assertEquals("退款", Screens.text(good, R.id.tv_status_order));
		good.findViewById(R.id.tv_status_order).performClick();

		// Not delivered yet: only the money can come back
		RefundTypeActivity type = Robolectric.buildActivity(RefundTypeActivity.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		// For this order the goods-return option is expected to be hidden, leaving only
		// money-only.
		assertTrue(!type.findViewById(R.id.ll_return_money_goods).isShown());
		type.findViewById(R.id.ll_return_money_only).performClick();
		final ApplyRefundMoneyActivity apply = Robolectric.buildActivity(ApplyRefundMoneyActivity.class,
				shadowOf(type).getNextStartedActivityForResult().intent).setup().get();
		apply.findViewById(R.id.btn_submit).performClick();
		// Submitting with nothing chosen stops first at goods status, and after that is picked, at
		// the refund reason.
		assertEquals("请选择货物状态", ShadowToast.getTextOfLatestToast());
		apply.findViewById(R.id.rl_refund_status).performClick();
		OrderSteps.pickFromPopup(R.id.lv_show_return_status, "未收到货");
		OrderSteps.pause();
		apply.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
		apply.findViewById(R.id.rl_return_status).performClick();
		OrderSteps.pickFromPopup(R.id.lv_show_return_status, "卖家发错货");
		type(apply, R.id.edt_refund_instructions, "颜色不对");
		AbsListView pictures = apply.findViewById(R.id.gv_img);
		// Position 0 is the add cell, and a null view is passed to performItemClick.
		pictures.performItemClick(null, 0, 0);
		PropertySteps.pickPicture(apply);
		// 2 cells means the picked picture plus the add cell.
		assertEquals(2, pictures.getAdapter().getCount());
		OrderSteps.pause();
		apply.findViewById(R.id.btn_submit).performClick();
		TestBackend.waitFor(apply::isFinishing);
		// 360 is the result code the form is expected to set on success, as its caller would
		// receive it.
		assertEquals(360, shadowOf(apply).getResultCode());

		JsonObject refund = TestBackend.row("orderRefunds", "order_id", "SO000005");
		// type 1 is expected for the money-only choice, and goods_status 0 for the goods status
		// picked above. return_order_reason 3 is expected for the reason chosen from the popup.
		assertEquals("1", refund.get("type").getAsString());
		assertEquals("3", refund.get("return_order_reason").getAsString());
		assertEquals("颜色不对", refund.get("refund_reason").getAsString());
		// The refund price is never typed on the form, yet 25.00 is expected on the stored row.
		assertEquals("25.00", refund.get("refund_price").getAsString());
		assertEquals("0", refund.get("goods_status").getAsString());
		assertEquals(1, refund.getAsJsonArray("pic").size());
		final OrderDetailActivity again = Screens.open(OrderDetailActivity.class, "order_id", "SO000005");
		TestBackend.waitFor(() -> ((AbsListView) again.findViewById(R.id.lv_order_good)).getAdapter() != null);
		// Reopening the detail must show the good's changed status once the refund is stored.
		assertEquals("退款中", Screens.text(good(again), R.id.tv_status_order));
	}
}
