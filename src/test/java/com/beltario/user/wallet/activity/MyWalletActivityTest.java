/*
 * A single Robolectric test walks MyWalletActivity: the balance tab shows the wallet's balance
 * followed by 元, its withdraw button opens DrawmoneyApplyActivity with the bare balance as
 * totalMoney, the detail link opens TransactListActivity, and the prestore tab shows the same
 * amount and opens its settings screen.
 */
package com.beltario.user.wallet.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.wallet.fragment.AccountBalanceFragment;
import com.beltario.user.wallet.fragment.PropertyPrestoreFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

	@Test
	public void showsTheBalanceWithItsWithdrawingTheCashFlowsAndThePrestoreSettings() throws Exception {
		TestBackend.signIn();
		JsonObject wallet = TestBackend.start().table("wallets").get(0).getAsJsonObject();
		// The controller is kept so that the activity can be taken through destroy at the end.
		ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
		final MyWalletActivity screen = controller.get();
		final String balance = wallet.get("balance").getAsString() + "元";
		TestBackend.waitFor(() -> balance.equals(text(screen, R.id.tv_account_balance)));
		// The button belongs to the fragment returned by the static getInstant, so it is found on
		// that fragment's view.
		AccountBalanceFragment.getInstant().getView().findViewById(R.id.btn_drawings_apply).performClick();
		Intent withdraw = shadowOf(screen).getNextStartedActivity();
		assertEquals(DrawmoneyApplyActivity.class.getName(), withdraw.getComponent().getClassName());
		// The extra carries the balance without the 元 the screen shows.
		assertEquals(wallet.get("balance").getAsString(), withdraw.getStringExtra("totalMoney"));
		screen.findViewById(R.id.tv_transact_detail).performClick();
		assertEquals(TransactListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen.findViewById(R.id.rb_property_prestore).performClick();
		// The tab switch counts as done only when the prestore fragment is visible and its amount
		// equals the shown balance string.
		TestBackend.waitFor(() -> PropertyPrestoreFragment.getInstant().isVisible()
				&& balance.equals(text(screen, R.id.tv_property_prestore)));
		screen.findViewById(R.id.iv_property_set).performClick();
		assertEquals(PropertyPrestoreSetActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// the user leaves the wallet: its tabs (kept in static fields) can be added to the next one
		controller.pause().stop().destroy();
	}
}
