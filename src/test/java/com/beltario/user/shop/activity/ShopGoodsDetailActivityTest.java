/*
 * Drives the goods detail screen through Robolectric against the test backend. A good opened with
 * a product and shop id is checked for which price rows show, and buying it now must lead to an
 * order confirmation with the right amount. A second detail screen, built from an explicit intent,
 * collects and uncollects its good and reads the backend's collects table after each change
 * through the private helper. It finally shares the good and checks the toast that the share
 * attempt leaves.
 */
package com.beltario.user.shop.activity;

import static com.beltario.user.Screens.inWindow;
import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ShopGoodsDetailActivityTest {

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void collectsAGoodTakesItBackAndSharesIt() throws Exception {
		final Backend backend = TestBackend.start();
		TestBackend.signIn();
		// A market good without a market price, as the home search opens it: only that price is hidden
		final ShopGoodsDetailActivity paste = Screens.open(ShopGoodsDetailActivity.class, "productId", "105", "shopId", "S1");
		// Data arrives asynchronously, so the test polls until the shop name is filled in before
		// checking layout and visibility.
		TestBackend.waitFor(() -> text(paste, R.id.tv_shop_name).length() > 0);
		assertTrue(inWindow(paste.findViewById(R.id.tv_main_title)) && inWindow(paste.findViewById(R.id.tv_price)));
		assertFalse(paste.findViewById(R.id.tv_market_price).isShown());
		// the buy buttons lie on the screen
		assertTrue(inWindow(paste.findViewById(R.id.btn_add_fast_order)) && inWindow(paste.findViewById(R.id.btn_buy_now)));
		// bought now, one goes on to the order's confirmation
		paste.findViewById(R.id.btn_buy_now).performClick();
		// Buying now first shows a spec popup outside the activity's views, so the application's
		// latest popup window is taken and its confirm button pressed to go on.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		// The confirmation screen is the one started for a result from the detail screen, and its
		// amount is the price of product 105 for the default count.
		assertEquals("￥9.90", text(Screens.forResult(paste, ShopGoodsConfirmOrderActivity.class), R.id.tv_order_amount));

		final ShopGoodsDetailActivity detail = Robolectric.buildActivity(ShopGoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopGoodsDetailActivity.class).putExtra("productId", "4").putExtra("shopId", "S3"))
				.setup().get();
		// Waiting on the exact title makes sure the detail of product 4 has loaded before the shop
		// name is compared.
		TestBackend.waitFor(() -> "红富士苹果 5斤".equals(text(detail, R.id.tv_main_title)));
		assertEquals("阳光鲜果铺", text(detail, R.id.tv_shop_name));
		final ToggleButton collect = (ToggleButton) detail.findViewById(R.id.tb_collect);
		detail.findViewById(R.id.ll_collect).performClick();
		// Each click is followed by a wait on the toggle itself, because the collect request
		// finishes later; the backend is read only after the toggle flipped, so the second click
		// never overlaps the first request.
		TestBackend.waitFor(collect::isChecked);
		assertTrue(collected(backend));
		detail.findViewById(R.id.ll_collect).performClick();
		TestBackend.waitFor(() -> !collect.isChecked());
		assertTrue(!collected(backend));

		// Shared through the share service, which can't be reached here
		detail.findViewById(R.id.tv_right).performClick();
		// Item 1 of the share dialog is chosen; since the share service can't be reached, the
		// toast text carrying the platform, the title and the link built from the backend's port
		// is the only trace of what would have been shared.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("WEIXIN: 红富士苹果 5斤 http://127.0.0.1:" + backend.port() + "/pages/fastgoods?id=4"));
	}

	/**
	 * Returns true on the first row of the collects table whose pid is 4; rows without a pid, such
	 * as shop collects, are passed over by the has check, and an empty table gives false.
	 */
	private static boolean collected(Backend backend) {
		for (JsonElement row : backend.table("collects")) {
			if (row.getAsJsonObject().has("pid") && "4".equals(row.getAsJsonObject().get("pid").getAsString())) {
				return true;
			}
		}
		return false;
	}
}
