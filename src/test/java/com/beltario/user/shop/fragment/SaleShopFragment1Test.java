/*
 * Hosts the discount-shops fragment in a bare FragmentActivity, waits until its list holds exactly
 * one shop and taps it. The tap must start the goods list of that shop, whose name and main lines
 * of sale are then read from the started screen.
 */
package com.beltario.user.shop.fragment;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.shop.activity.GoodsListActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaleShopFragment1Test {

	@Test
	public void listsTheShopsWithADiscountAndOpensOne() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
		// a phone has been on for a while before the app starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// A plain FragmentActivity is enough to host the fragment; commitNow attaches it at once
		// so its view exists on the next line.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SaleShopFragment1 discounts = new SaleShopFragment1();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discounts).commitNow();
		final ViewGroup list = (ViewGroup) discounts.getView().findViewById(R.id.list_suround);
		// Exactly one row is expected, since only one shop of the backend has a discount.
		TestBackend.waitFor(() -> list.getChildCount() == 1);
		assertEquals("邻里百货", text(list.getChildAt(0), R.id.tx_store_name));
		list.getChildAt(0).performClick();
		// The shop screen is started from the host activity, which is where the next screen is
		// looked up.
		final GoodsListActivity shop = Screens.next(host, GoodsListActivity.class);
		TestBackend.waitFor(() -> "邻里百货".equals(text(shop, R.id.tx_store_name)));
		assertEquals("主营:杯壶, 收纳, 家居日用", text(shop, R.id.tx_main_sell));
	}
}
