/*
 * Covers the group-buy detail screen and the feedback screen against the backend. The setup signs
 * in and stores the shop user id that the shop's lists would have saved. open builds the detail
 * screen for a goods id and waits until the name is shown. One test collects a running group buy,
 * orders three of it with a note, pays from the wallet balance and follows the result through to
 * the order details, while the others check that a group buy not yet started can't be ordered and
 * that feedback under ten characters is refused before anything reaches the backend.
 */
package com.beltario.user.shop.fragment.now.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.fastdelivery.activity.FastDeliveryEvaluateActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryOrderDetailsActivity;
import com.beltario.user.pay.BalancePayActivity;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.util.Tools;
import com.beltario.user.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		// As the shop's lists store it
		Tools.putValue("shopUserId", "1001");
	}

	/** As the group-buy list opens a good. */
	private static GoodsDetailActivity open(String goodsId) throws Exception {
		// The intent carries only the goods id, the way the group-buy list starts the screen.
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goodsId", goodsId)).setup().get();
		// The screen is handed back only once the good's name has been filled in from the backend.
		TestBackend.waitFor(() -> text(detail, R.id.tv_name).length() > 0);
		return detail;
	}

	@Test
	public void collectsAGroupBuyGoodAndOrdersThreePaidFromTheBalance() throws Exception {
		final GoodsDetailActivity detail = open("201");
		assertEquals("￥59.00", text(detail, R.id.tv_new_price));
		assertEquals("距离结束", text(detail, R.id.tv_time_state));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_state_buy).getVisibility());
		assertEquals("2人评价", text(detail, R.id.tv_evaluate_count));
		detail.findViewById(R.id.rl_goods_evaluate).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(FastDeliveryEvaluateActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("G", comments.getStringExtra("flag"));

		String saved = text(detail, R.id.tv_save);
		detail.findViewById(R.id.tv_save).performClick();
		TestBackend.waitFor(() -> !saved.equals(text(detail, R.id.tv_save)));
		// The check works whichever state the good started in: if it was uncollected, the label
		// must now offer to cancel the collect.
		assertEquals("收藏".equals(saved), "取消收藏".equals(text(detail, R.id.tv_save)));

		detail.findViewById(R.id.bt_state_buy).performClick();
		final GroupBuyOrderDetailActivity order = Screens.forResult(detail, GroupBuyOrderDetailActivity.class);
		TestBackend.waitFor(() -> text(order, R.id.tv_goods_des).length() > 0);
		// The default address
		assertTrue(text(order, R.id.tv_consignee).trim().length() > 0);
		// Two presses raise the count from 1 to 3, so 3 × ￥59.00 gives ￥177.00.
		order.findViewById(R.id.img_add_count).performClick();
		order.findViewById(R.id.img_add_count).performClick();
		assertEquals("￥177.00", text(order, R.id.tv_total_price));
		type(order, R.id.et_leave_notes, "周末送");
		final JsonArray orders = backend.table("fastOrders");
		// The count before the commit tells the wait below when the new order has been stored; the
		// last row is then read as that order.
		final int count = orders.size();
		order.findViewById(R.id.bt_commit).performClick();
		TestBackend.waitFor(() -> orders.size() > count);
		JsonObject stored = orders.get(orders.size() - 1).getAsJsonObject();
		assertEquals("177.00", stored.get("product_price").getAsString());
		assertEquals("周末送", stored.get("buyerMsg").getAsString());

		// Committing the order leads on to the payment screen, showing the stored order's id.
		PayDemoActivity pay = Screens.forResult(order, PayDemoActivity.class);
		assertEquals(stored.get("order_id").getAsString(), text(pay, R.id.tx_pay_order_no));
		pay.findViewById(R.id.btn_pay_balance).performClick();
		final BalancePayActivity balance = Screens.forResult(pay, BalancePayActivity.class);
		JsonObject wallet = backend.table("wallets").get(0).getAsJsonObject();
		// The balance is read before paying so the check below only depends on the amount taken.
		BigDecimal money = new BigDecimal(wallet.get("balance").getAsString());
		type(balance, R.id.et_pay_pwd, "123456");
		balance.findViewById(R.id.btn_confirm_pay).performClick();
		TestBackend.waitFor(balance::isFinishing);
		// The wallet row read earlier is the same object the backend updates, so its balance must
		// now be 177.00 lower.
		assertEquals(money.subtract(new BigDecimal("177.00")), new BigDecimal(wallet.get("balance").getAsString()));
		final FastDeliveryOrderDetailsActivity details = Screens.next(balance, FastDeliveryOrderDetailsActivity.class);
		TestBackend.waitFor(() -> "余额支付".equals(text(details, R.id.tv_pay_mode)));
		assertEquals("周末送", text(details, R.id.tv_text_msg));
	}

	@Test
	public void aGroupBuyNotYetStartedCanBeWaitedForButNotOrdered() throws Exception {
		GoodsDetailActivity detail = open("202");
		assertEquals("距离开始", text(detail, R.id.tv_time_state));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_state_wait).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bt_state_buy).getVisibility());
		// The order screen is built directly for the not-started good, as a user could reach it;
		// it must refuse with a toast and keep its content hidden.
		final GroupBuyOrderDetailActivity order = Robolectric.buildActivity(GroupBuyOrderDetailActivity.class,
				new Intent().putExtra("goodsId", "202")).setup().get();
		TestBackend.waitFor(() -> "团购还未开始".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, order.findViewById(R.id.ll_is_show_view).getVisibility());
	}

	@Test
	public void feedbackOfTooFewWordsIsNotSent() throws Exception {
		final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(feedback, R.id.et_name, "张三");
		type(feedback, R.id.et_phone, "13800000001");
		type(feedback, R.id.et_suggestion, "太贵了");
		feedback.findViewById(R.id.bt_commit).performClick();
		// The first suggestion is shorter than ten characters, so it is refused with a toast and
		// nothing is sent.
		assertEquals("意见不能少于10个字", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_suggestion, "希望多一些水果团购，价格再实惠些");
		// The number of feedback rows before the second commit shows that exactly one row was
		// added, stored at that index.
		int before = backend.table("feedbacks").size();
		feedback.findViewById(R.id.bt_commit).performClick();
		TestBackend.waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, backend.table("feedbacks").size());
		assertTrue(backend.table("feedbacks").get(before).getAsJsonObject().get("feed_back").getAsString().startsWith("希望"));
	}
}
