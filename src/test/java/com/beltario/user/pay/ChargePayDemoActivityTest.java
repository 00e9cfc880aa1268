/*
 * Tests wallet top-ups paid through the outside pay service. A top-up started on the charge screen
 * creates a charge order. The balance does not change when the pay screen finishes, only once
 * Wallet.charged reports the order as paid. Opened straight from the balance screen, the pay
 * screen first asks for an amount and creates the charge order itself. WXAPIFactory.setPaid
 * switches whether a pay click reports success, and each test leaves it false.
 */
package com.beltario.user.pay;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.systemsetting.activity.ChargeActivity;
import com.beltario.user.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Wallet;

@RunWith(RobolectricTestRunner.class)
public class ChargePayDemoActivityTest {

	private Backend backend;
	/**
	 * The first wallet row; balance() parses it again on every call, so changes made to this
	 * object are seen.
	 */
	private JsonObject wallet;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		wallet = backend.table("wallets").get(0).getAsJsonObject();
	}

	private BigDecimal balance() {
		return new BigDecimal(wallet.get("balance").getAsString());
	}

	@Test
	public void aTopUpPaidThroughTheOutsideServiceReachesTheBalanceWhenTheServiceSaysSo() throws Exception {
		final ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		type(charge, R.id.et_charge, "100");
		charge.findViewById(R.id.btn_send).performClick();
		// The pay screen starts only after the charge request returns, so the test waits for the
		// started intent.
		TestBackend.waitFor(() -> shadowOf(charge).peekNextStartedActivity() != null);
		ChargePayDemoActivity pay = Screens.next(charge, ChargePayDemoActivity.class);
		JsonArray charges = backend.table("charges");
		// The newest charge row is this top-up, and its orderNo is used later to report it paid.
		JsonObject order = charges.get(charges.size() - 1).getAsJsonObject();
		// The 100 that was typed shows with two decimals, as 100.00.
		assertEquals("100.00", Screens.text(pay, R.id.et_charge));
		BigDecimal before = balance();

		pay.findViewById(R.id.btn_pay_weixin).performClick();
		// Without a reported payment, the screen shows the not-done toast and stays open.
		assertEquals(pay.getString(R.string.str_pay_not_done), ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		WXAPIFactory.setPaid(true);
		try {
			pay.findViewById(R.id.btn_pay_weixin).performClick();
		} finally {
			// Reset in finally so that a failing click cannot leave later tests paying.
			WXAPIFactory.setPaid(false);
		}
		assertTrue(pay.isFinishing());
		// A finished pay screen alone leaves the balance unchanged.
		assertEquals(before, balance());
		Wallet.charged(backend, order.get("orderNo").getAsString());
		// After Wallet.charged the balance has risen by exactly the top-up: 100 more than before.
		assertEquals(before.add(new BigDecimal("100")), balance());
	}

	@Test
	public void fromTheBalanceScreenTheAmountIsAskedFirst() throws Exception {
		// Built with no extras, as the balance screen starts it, so no amount is preset and the
		// first click is refused.
		final ChargePayDemoActivity pay = Robolectric.buildActivity(ChargePayDemoActivity.class).setup().get();
		pay.findViewById(R.id.btn_pay_weixin).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.et_charge, "20");
		final int before = backend.table("charges").size();
		pay.findViewById(R.id.btn_pay_weixin).performClick();
		// The amount field is disabled once the charge request has gone through; a new charge row
		// exists, yet the pay still reports not done.
		TestBackend.waitFor(() -> !pay.findViewById(R.id.et_charge).isEnabled());
		assertEquals(before + 1, backend.table("charges").size());
		assertEquals(pay.getString(R.string.str_pay_not_done), ShadowToast.getTextOfLatestToast());
	}
}
