/*
 * Covers a good's detail screen: loading the good, collecting it, adding it to the cart through
 * the quantity popup, and removing it again from the cart bill, plus a count typed up and back
 * down. cart reads the local cart table straight from the database helper, so the checks see what
 * was stored rather than what a screen shows. Each test starts the backend and signs in first; the
 * collect check reads the backend's collects table after the server has answered.
 */
package com.beltario.user.fastdelivery.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.util.DataBaseHelper;

import com.google.gson.JsonArray;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FastDeliveryDetailActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	/**
	 * Reads every stored GoodsCartVo row from the local database the screens write the cart to.
	 */
	private static List<GoodsCartVo> cart() throws Exception {
		return DataBaseHelper.getInstance().getDbUtilsInstance(RuntimeEnvironment.getApplication()).findAll(GoodsCartVo.class);
	}

	@Test
	public void showsAGoodCollectsItAndPutsItInTheCartWhoseBillCanRemoveIt() throws Exception {
		// As a row of the goods list opens it
		final FastDeliveryDetailActivity detail = Robolectric.buildActivity(FastDeliveryDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FastDeliveryDetailActivity.class).putExtra("productId", "101"))
				.setup().get();
		final View screen = detail.getWindow().getDecorView();
		TestBackend.waitFor(() -> "鲜牛奶 1L".equals(text(screen, R.id.tv_main_title)));
		assertEquals("￥12.50", text(screen, R.id.tv_price));
		// The four reviews of good 101, the same count the evaluation screen's all tab shows.
		assertEquals("商品评价(4)", text(screen, R.id.tv_goods_eval_num));

		detail.findViewById(R.id.ll_collect).performClick();
		TestBackend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The collect toggle turns checked only after the server's success answer, hence the wait
		// on the toast before it.
		assertTrue(((ToggleButton) detail.findViewById(R.id.tb_collect)).isChecked());
		JsonArray collects = backend.table("collects");
		// The newest collects row must point at the good just collected.
		assertEquals("101", collects.get(collects.size() - 1).getAsJsonObject().get("pid").getAsString());

		// Two of it into the cart, through the quantity popup
		detail.findViewById(R.id.btn_add_fast_order).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// One press raises the default count of 1 to 2, so the popup price is 2 × ￥12.50 = ￥25.00.
		popup.findViewById(R.id.iv_count_add).performClick();
		assertEquals("￥25.00", text(popup, R.id.tv_standard_price));
		popup.findViewById(R.id.btn_confirm).performClick();
		// The cart badge counts distinct cart rows, here 1, while the row's stored quantity is 2.
		assertEquals("1", text(screen, R.id.tv_shop_cart_sum));
		// The quantity is stored as a string.
		assertEquals("2", cart().get(0).getNums());

		detail.findViewById(R.id.rl_shop_cart).performClick();
		// The bill is built from the intent the cart icon started, because Robolectric does not
		// launch it.
		final FastDeliveryBillActivity bill = Robolectric.buildActivity(FastDeliveryBillActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) bill.findViewById(R.id.pulltorefresh_fastdeliverybill);
		// The bill list has no header row, so row 0 is the only good.
		View row = Screens.row(rows, 0);
		assertEquals("鲜牛奶 1L", text(row, R.id.tx_goodname));
		assertEquals("立即结算(2)", text(bill.getWindow().getDecorView(), R.id.btn_settlement));
		assertEquals("￥25.00", text(bill.getWindow().getDecorView(), R.id.tx_allprice));
		// Deleting asks for confirmation; after the positive button, idling runs the posted
		// updates before the checks.
		row.findViewById(R.id.img_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cart().isEmpty());
		// With the cart empty, the bill switches to its empty view.
		assertEquals(View.VISIBLE, bill.findViewById(R.id.ll_donthasgood).getVisibility());
	}

	@Test
	public void aCountTypedUpAndBackToOneAddsOne() throws Exception {
		final FastDeliveryDetailActivity detail = Screens.open(FastDeliveryDetailActivity.class, "productId", "101");
		TestBackend.waitFor(() -> "鲜牛奶 1L".equals(text(detail, R.id.tv_main_title)));
		detail.findViewById(R.id.btn_add_fast_order).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_count)).setText("5");
		((EditText) popup.findViewById(R.id.et_count)).setText("1");
		// Typing 5 and then 1 before confirming stores 1: the last typed value counts, not a sum
		// or the earlier value.
		popup.findViewById(R.id.btn_confirm).performClick();
		assertEquals("1", cart().get(0).getNums());
	}
}
