/*
 * Tests the two order-evaluation screens against the test backend. Each opens with an order id,
 * waits for the goods rows, submits with missing input to check the validation toasts, then fills
 * in grades and words and submits. After the screen finishes, the tests read the backend tables to
 * check the stored comments and the order's buyer_comment flag set to "1". grade is the shared
 * helper that checks one grade radio button and types the words into one goods row.
 */
package com.beltario.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class EvaluateOrderActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	/**
	 * grade is the id of the radio button to check inside row: rb_good, rb_middle or rb_bad in
	 * these tests.
	 */
	private static void grade(View row, int grade, String words) {
		((RadioButton) row.findViewById(grade)).setChecked(true);
		((EditText) row.findViewById(R.id.edt_evaluate_content)).setText(words);
	}

	@Test
	public void gradesAndCommentsEachGoodOfAMarketOrderWhichShowOnTheGoodsPage() throws Exception {
		// Started as the order list's "evaluate" starts it
		final EvaluateOrderActivity evaluate = Screens.open(EvaluateOrderActivity.class, "order_id", "SO000002");
		final ViewGroup goods = evaluate.findViewById(R.id.lv_order_good);
		// Order SO000002 has two goods, one row for each.
		TestBackend.waitFor(() -> goods.getChildCount() == 2);
		assertEquals("薄荷牙膏", Screens.text(goods.getChildAt(0), R.id.tv_goods_title));
		evaluate.findViewById(R.id.tv_ok).performClick();
		// Submitting with no goods graded is refused first.
		assertEquals("请选择商品评价", ShadowToast.getTextOfLatestToast());
		grade(goods.getChildAt(0), R.id.rb_good, "很清凉");
		grade(goods.getChildAt(1), R.id.rb_bad, "纸太薄");
		// The store's stars are still empty
		evaluate.findViewById(R.id.tv_ok).performClick();
		assertEquals("请给店铺评分", ShadowToast.getTextOfLatestToast());

		// Sets all three store rating bars to 4 stars.
		for (int bar : new int[] { R.id.rb_describe, R.id.rb_attitude, R.id.rb_speed }) {
			((RatingBar) evaluate.findViewById(bar)).setRating(4);
		}
		JsonArray comments = backend.table("fastComments");
		int before = comments.size();
		evaluate.findViewById(R.id.tv_ok).performClick();
		// The screen finishes itself once the backend accepts the evaluation.
		TestBackend.waitFor(evaluate::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", TestBackend.row("fastOrders", "order_id", "SO000002").get("buyer_comment").getAsString());
		// One comment per good is added to fastComments, in row order.
		assertEquals(before + 2, comments.size());
		JsonObject paste = comments.get(before).getAsJsonObject();
		// The first comment is for product 105 with grade good, the first row's choice.
		assertEquals("105", paste.get("pid").getAsString());
		assertEquals("good", paste.get("grade").getAsString());
		assertEquals("张三", paste.get("user").getAsString());
		assertEquals("bad", comments.get(before + 1).getAsJsonObject().get("grade").getAsString());
		JsonObject stored = TestBackend.row("orderComments", "content", "很清凉");
		// The store rating is stored as the text "4.0", since setRating takes a float.
		assertEquals("4.0", stored.get("depict").getAsString());

		// An order is evaluated once
		EvaluateOrderActivity again = Screens.open(EvaluateOrderActivity.class, "order_id", "SO000002");
		TestBackend.waitFor(() -> "该订单不能评价".equals(ShadowToast.getTextOfLatestToast()));
		// Opening the screen again loads no goods rows.
		assertEquals(0, ((ViewGroup) again.findViewById(R.id.lv_order_good)).getChildCount());
	}

	@Test
	public void gradesAGroupBuyOrderAndAsksForTheWords() throws Exception {
		final GroupBuyEvaluateOrderActivity evaluate = Screens.open(GroupBuyEvaluateOrderActivity.class, "order_id", "SO000003");
		final ViewGroup goods = evaluate.findViewById(R.id.lv_order_good);
		TestBackend.waitFor(() -> goods.getChildCount() == 1);
		assertEquals("成交时间：2026-12-06 19:00", Screens.text(evaluate, R.id.tv_time));
		// Words of only spaces are refused as empty even with a grade chosen.
		grade(goods.getChildAt(0), R.id.rb_middle, "  ");
		evaluate.findViewById(R.id.tv_ok).performClick();
		assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
		grade(goods.getChildAt(0), R.id.rb_middle, "煮饭还行");
		evaluate.findViewById(R.id.tv_ok).performClick();
		TestBackend.waitFor(evaluate::isFinishing);
		JsonObject stored = TestBackend.row("orderComments", "order_id", "SO000003");
		// sellerpoints is stored as "0" for this middle grade with no store rating set.
		assertEquals("0", stored.get("sellerpoints").getAsString());
		assertEquals("煮饭还行", stored.get("content").getAsString());
		assertTrue("1".equals(TestBackend.row("fastOrders", "order_id", "SO000003").get("buyer_comment").getAsString()));
	}
}
