/*
 * Opens the list of nearby shops at a clock where one shop is closed, sorts it by rating and taps
 * that shop. The closed shop must show a notice dialog, and only its confirm button leads to the
 * shop's goods list with the shop name in the intent. The default time zone is changed for the run
 * by ShopSteps.noon and is always set back in the finally block, so other tests keep their clock.
 */
package com.beltario.user.shop.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.shop.ShopSteps;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SuroundShopActivityTest {

	@Test
	public void theBestRatedShopIsClosedAtNoonAndTakesOrdersAfterTheNotice() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
		// The zone given back is the default before the change, kept for the finally block.
		TimeZone zone = ShopSteps.noon();
		try {
			// Idling the main looper for a minute lets timed work posted before the screen is
			// built run first.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			// As the shop tab's "more" opens it
			final SuroundShopActivity shops = Robolectric.buildActivity(SuroundShopActivity.class).setup().get();
			final ViewGroup list = (ViewGroup) shops.findViewById(R.id.list_suround);
			// (the shops cached by this load may be read back onto it, so the rows can come twice)
			TestBackend.waitFor(() -> list.getChildCount() >= 2 && "邻里百货".equals(text(list.getChildAt(0), R.id.tx_store_name)));
			shops.findViewById(R.id.radio_praise).performClick();
			// After the rating sort the first row is the shop open from 06:00 to 09:00, which is
			// closed at the clock set above.
			TestBackend.waitFor(() -> "阳光鲜果铺".equals(text(list.getChildAt(0), R.id.tx_store_name)));
			assertEquals("营业:06:00—09:00", text(list.getChildAt(0), R.id.tx_time));
			list.getChildAt(0).performClick();
			// Tapping a closed shop shows a notice dialog instead of opening the shop at once; the
			// dialog's message is read from its decor view.
			Dialog notice = ShadowDialog.getLatestDialog();
			assertEquals("店铺非营业时间，您所下的订单商家会在营业时间中提供服务", text(notice.getWindow().getDecorView(), R.id.tv_msg_content));
			notice.findViewById(R.id.btn_msg_confirm).performClick();
			// Only after the notice is confirmed is the shop's goods list started.
			GoodsListActivity shop = Screens.next(shops, GoodsListActivity.class);
			assertEquals("阳光鲜果铺", shop.getIntent().getStringExtra("shop_name"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
