/*
 * Checks the prestore button for a user who has not switched on automatic payment. It first opens
 * the agreement page, and declining closes that page with nothing started. Agreeing switches
 * automatic payment on and opens prestore, and after that the button leads straight to prestore.
 * prestoreFromTheBills builds a fresh bill page each time and returns the intent its button
 * starts, so each call reflects the backend state at that moment.
 */
package com.beltario.user.bill.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillAutomaticPaymentActivityTest {

	/** Taps the bill page's prestore button and returns the screen it opens. */
	private static Intent prestoreFromTheBills() throws Exception {
		final BillMainActivity main = Robolectric.buildActivity(BillMainActivity.class).setup().get();
		// Two child blocks under ll_billparent mark the page's load as done.
		TestBackend.waitFor(() -> ((ViewGroup) main.findViewById(R.id.ll_billparent)).getChildCount() == 2);
		main.findViewById(R.id.btn_bill_prestore).performClick();
		TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void agreeingSwitchesAutomaticPaymentOnAndLeadsToPrestore() throws Exception {
		TestBackend.signIn();
		Intent toAgreement = prestoreFromTheBills();
		assertEquals(BillAutomaticPaymentActivity.class.getName(), toAgreement.getComponent().getClassName());
		// The agreement page URL carries the signed-in user's id.
		assertTrue(toAgreement.getStringExtra("url").endsWith("/pages/autopay?userId=1001"));

		BillAutomaticPaymentActivity declined = Robolectric.buildActivity(BillAutomaticPaymentActivity.class, toAgreement).setup().get();
		// The web view loads the URL from the intent unchanged.
		assertEquals(toAgreement.getStringExtra("url"), shadowOf((WebView) declined.findViewById(R.id.web_auto)).getLastLoadedUrl());
		declined.findViewById(R.id.btn_bill_notagree).performClick();
		assertTrue(declined.isFinishing());
		assertNull(shadowOf(declined).getNextStartedActivity());

		// After declining, the button still leads to the agreement, so declining stored nothing.
		Intent again = prestoreFromTheBills();
		assertEquals(BillAutomaticPaymentActivity.class.getName(), again.getComponent().getClassName());
		BillAutomaticPaymentActivity agreed = Robolectric.buildActivity(BillAutomaticPaymentActivity.class, again).setup().get();
		agreed.findViewById(R.id.btn_bill_agree).performClick();
		TestBackend.waitFor(agreed::isFinishing);
		assertEquals(BillPrestoreActivity.class.getName(), shadowOf(agreed).getNextStartedActivity().getComponent().getClassName());

		// 已开通: 直接进入预存
		assertEquals(BillPrestoreActivity.class.getName(), prestoreFromTheBills().getComponent().getClassName());
	}
}
