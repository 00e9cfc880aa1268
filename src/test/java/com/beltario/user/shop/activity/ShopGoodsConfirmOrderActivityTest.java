/*
 * Checks the shop confirm order screen for two of one good delivered home. The test posts the same
 * show request the goods page makes and hands the answer to the screen as the fast_delivery_list
 * extra. It then checks the shown totals, submits, reads the new order from the backend and
 * follows on to the pay screen.
 */
package com.beltario.user.shop.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.propertyservices.PropertySteps;
import com.beltario.user.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ShopGoodsConfirmOrderActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	@Test
	public void confirmsTwoOfAGoodDeliveredHomeAndGoesOnToPayWithTheFreight() throws Exception {
		// What the goods page asks and hands on when the user buys two now
		JsonObject shown = PropertySteps.post("/appInterface.php?m=order&s=confirm_order&version=3.0", "{\"action\":\"show\","
				+ "\"user\":\"13800000001\",\"smallUnitCode\":\"XQ001\",\"from\":\"product\",\"houseNo\":\"R1-1-101\","
				+ "\"productid\":[{\"pid\":\"101\",\"num\":2,\"spec_id\":\"0\"}]}");
		final ShopGoodsConfirmOrderActivity confirm = Robolectric.buildActivity(ShopGoodsConfirmOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopGoodsConfirmOrderActivity.class).putExtra("fast_delivery_list", shown.toString())
						.putExtra("fromMode", "product").putExtra("productId", "101").putExtra("userId", "1001")).setup().get();
		assertEquals("阳光花园便利店", text(confirm, R.id.tv_shop_name));
		// The default address
		assertTrue(text(confirm, R.id.tv_consignee).length() > 0);
		// The goods amount here leaves out any freight.
		assertEquals("￥25.00", text(confirm, R.id.tv_order_amount));
		confirm.findViewById(R.id.rb_home_delivery).performClick();
		// Choosing home delivery shows a freight fee of 5.0.
		assertEquals("￥5.0", text(confirm, R.id.tv_freight_fee));

		final JsonArray orders = backend.table("fastOrders");
		// The table size before submitting is the index the new order will take.
		final int count = orders.size();
		confirm.findViewById(R.id.btn_confirm_submit).performClick();
		// Finishing marks the order answer as handled, so the new table row exists by now.
		TestBackend.waitFor(confirm::isFinishing);
		JsonObject order = orders.get(count).getAsJsonObject();
		assertEquals("25.00", order.get("product_price").getAsString());
		assertEquals("0", order.get("method_type").getAsString());
		PayDemoActivity pay = Screens.next(confirm, PayDemoActivity.class);
		assertEquals(order.get("order_id").getAsString(), text(pay, R.id.tx_pay_order_no));
		// The pay price adds the freight to the goods, 25.00 + 5.0 = 30.0, and is shown with one
		// decimal like the fee.
		assertEquals("￥30.0", text(pay, R.id.tx_pay_price));
	}
}
