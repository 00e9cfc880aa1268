/*
 * Opens the fast-delivery product detail for product 201, signed in against the test backend, and
 * waits until the title shows the loaded product's name.
 */
package com.beltario.user.fastdelivery.activity;

import static com.beltario.user.Screens.text;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastDeliveryDetailActivity2Test {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
	}

	@Test
	public void opensAndShowsTheLoadedProductsName() throws Exception {
		// The productId extra picks which backend product the screen loads.
		final FastDeliveryDetailActivity2 detail = Screens.open(FastDeliveryDetailActivity2.class, "productId", "201");
		TestBackend.waitFor(() -> "空调清洗".equals(text(detail, R.id.tv_main_title)));
	}
}
