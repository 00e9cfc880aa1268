/*
 * Checks stock limits and emptying for a shop cart, run as the second user so the cart starts
 * without rows from other tests. Goods are added through the detail page's count popup. mine()
 * reads the backend's shopCart table to see the stored quantity. The cart screen is then used to
 * change the count and remove the line. The good has 3 in stock, so every attempt to go past that
 * must show the stock toast and leave the stored quantity unchanged.
 */
package com.beltario.user.shop.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.util.Tools;
import com.beltario.user.Screens;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyShopCartActivityTest {

	@Test
	public void aCountOverTheStockIsRefusedAndAnEmptiedCartHasNothingToSettle() throws Exception {
		final Backend backend = TestBackend.start();
		TestBackend.signIn();
		// The second user, whose cart no other test fills
		Tools.putValue("registerMobile", "13800000002");
		Tools.putValue("userId", "1002");
		// As the goods list opens the hangers (3 in stock)
		final ShopGoodsDetailActivity detail = Robolectric.buildActivity(ShopGoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopGoodsDetailActivity.class).putExtra("productId", "3").putExtra("shopId", "S2"))
				.setup().get();
		TestBackend.waitFor(() -> "防滑衣架 10只".equals(text(detail, R.id.tv_main_title)));
		detail.findViewById(R.id.btn_add_fast_order).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The count tops out at the stock of 3, and at least the last click is refused with the
		// stock toast.
		for (int i = 0; i < 3; i++) {
			popup.findViewById(R.id.iv_count_add).performClick();
		}
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(popup, R.id.et_count));
		popup.findViewById(R.id.btn_confirm).performClick();
		// The page's cart total changes only after the add has been stored.
		TestBackend.waitFor(() -> "3".equals(text(detail, R.id.tv_shop_cart_sum)));
		// One more is more than the shop has
		detail.findViewById(R.id.btn_add_fast_order).performClick();
		popup.findViewById(R.id.btn_confirm).performClick();
		// The text alone already matches the earlier refusal, so the toast count must also pass 2
		// to prove a new toast was shown.
		TestBackend.waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() > 2);
		// The refused add leaves the stored quantity at 3.
		assertEquals("3", mine(backend).get("quantity").getAsString());
		// The shop's page counts them too
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		final GoodsListActivity shop = Screens.open(GoodsListActivity.class, "shop_id", "S2");
		TestBackend.waitFor(() -> "3".equals(text(shop, R.id.tv_shop_cart_sum)));

		detail.findViewById(R.id.rl_shop_cart).performClick();
		final MyShopCartActivity cart = Screens.forResult(detail, MyShopCartActivity.class);
		final ExpandableListView rows = ((PullToRefreshExpandableListView) cart.findViewById(R.id.list_shop_cart)).getRefreshableView();
		// One group means the cart holds goods of a single shop.
		TestBackend.waitFor(() -> rows.getExpandableListAdapter().getGroupCount() == 1);
		cart.findViewById(R.id.btn_settlement).performClick();
		// Nothing is checked yet, so settling is refused at once.
		assertEquals("请先勾选至少一个商品再结算", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.tx_edit).performClick();
		// The child view is built straight from the adapter for group 0, child 0, the only line.
		View row = rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows);
		row.findViewById(R.id.btn_add).performClick();
		// At the stock of 3, the add changes nothing.
		assertEquals("x3", text(row, R.id.tx_shopcart_nums));
		row.findViewById(R.id.btn_subtraction).performClick();
		// The decrease is stored, lowering the backend quantity to 2.
		TestBackend.waitFor(() -> "2".equals(mine(backend).get("quantity").getAsString()));

		// Emptied, the cart shows that it is empty and nothing to settle
		row.findViewById(R.id.check_shopcart).performClick();
		cart.findViewById(R.id.btn_settlement).performClick();
		// Accepting the dialog removes the checked line; the cart then hides the settling bar and
		// shows its empty view.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> cart.findViewById(R.id.ll_settlement).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_emperty).getVisibility());
		assertEquals(null, mine(backend));
	}

	/** The second user's row of the cart. */
	private static JsonObject mine(Backend backend) {
		// Rows are matched by the phone number stored at the start of the test; null means the
		// user has no cart row.
		for (JsonElement row : backend.table("shopCart")) {
			if ("13800000002".equals(row.getAsJsonObject().get("phone").getAsString())) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}
}
