/*
 * Robolectric tests of PropertyPrestoreSetActivity, which turns paying property fees from the
 * balance on or off. The radio group shows the stored status of the first autoPayment row; tapping
 * the area laid over it asks for confirmation in a dialog, after which both the checked choice and
 * the row's status flip. tearDown sets status back to false, so each test starts with the payment
 * off.
 */
package com.beltario.user.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PropertyPrestoreSetActivityTest {

	/**
	 * The backend's own row: tests set it to choose the starting state and read it back to see
	 * what the screen stored.
	 */
	private JsonObject autoPayment;

	@Before
	public void setUp() throws Exception {
		autoPayment = TestBackend.start().table("autoPayment").get(0).getAsJsonObject();
		TestBackend.signIn();
	}

	@After
	public void tearDown() {
		autoPayment.addProperty("status", false);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void turnsOnPayingPropertyFeesFromTheBalance() throws Exception {
		PropertyPrestoreSetActivity set = Robolectric.buildActivity(PropertyPrestoreSetActivity.class).setup().get();
		final RadioGroup choice = set.findViewById(R.id.rg_auto_pay);
		TestBackend.waitForAnswers();
		// The note shows under the choices, which the tap area covers
		View note = set.findViewById(R.id.tv_transact_detail), tapArea = set.findViewById(R.id.v_auto_pay);
		// The note must be inside the window and start at or below the bottom of the group's
		// parent; equal heights show the tap area spans the whole group.
		assertTrue(Screens.inWindow(note) && note.getTop() >= ((View) choice.getParent()).getBottom());
		assertEquals(choice.getHeight(), tapArea.getHeight());
		assertEquals(R.id.rb_auto_pay_close, choice.getCheckedRadioButtonId());
		// The click goes to the covering view, not a radio button, so the change must go through
		// the confirmation dialog.
		set.findViewById(R.id.v_auto_pay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认开启自动缴费功能吗", ((android.widget.TextView) dialog.findViewById(R.id.tv_msg_content)).getText().toString());
		dialog.findViewById(R.id.btn_msg_confirm).performClick();
		TestBackend.waitFor(() -> choice.getCheckedRadioButtonId() == R.id.rb_account_balance);
		// A true status shows the screen's change reached the backend, not only the radio group.
		assertTrue(autoPayment.get("status").getAsBoolean());
	}

	@Test
	public void opensShowingTheStoredStatusAndTurnsItOff() throws Exception {
		// Set before the screen is built, so it opens with the payment already on.
		autoPayment.addProperty("status", true);
		PropertyPrestoreSetActivity set = Robolectric.buildActivity(PropertyPrestoreSetActivity.class).setup().get();
		final RadioGroup choice = set.findViewById(R.id.rg_auto_pay);
		TestBackend.waitFor(() -> choice.getCheckedRadioButtonId() == R.id.rb_account_balance);
		set.findViewById(R.id.v_auto_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_confirm).performClick();
		TestBackend.waitFor(() -> choice.getCheckedRadioButtonId() == R.id.rb_auto_pay_close);
		assertFalse(autoPayment.get("status").getAsBoolean());
	}
}
