/*
 * Hosts the shop tab's goods fragment in a plain FragmentActivity and checks that it lists every
 * good unfiltered and that the category drawer narrows the list. The fragment first asks for
 * categories behind a loading dialog and then asks for goods 600 ms later, so the test waits for
 * the dialog to close before moving the looper on. The top bar is hidden in this host, and the
 * drawer is opened through showCat, as the shop screen's button does.
 */
package com.beltario.user.fastdelivery.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.fastdelivery.activity.FastDeliveryMainActivityTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FastDeliveryMainFragmentTest {

	@Test
	public void theShopTabListsAllGoodsAndTheCategoryDrawerNarrowsThem() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
		// Idling a minute first keeps the splash timing check from holding the first start back,
		// as in the main activity test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// Hosted as the shop screen hosts it
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		// The fragment is a static instance shared by whoever calls getInstant.
		final FastDeliveryMainFragment fragment = FastDeliveryMainFragment.getInstant();
		// commitNow attaches the fragment at once, so its view and first request exist before the
		// waits.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// The goods come 600 ms after the categories were asked for, and asking for them cancels the categories if still out
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		final View root = fragment.getView();
		// Unfiltered, the list shows all six goods.
		TestBackend.waitFor(() -> FastDeliveryMainActivityTest.names(root).split(",").length == 6);
		// Hosted as a tab, the fragment hides its own top bar.
		assertEquals(View.GONE, root.findViewById(R.id.top).getVisibility());

		// The shop screen's category button
		fragment.showCat();
		ListView subcats = (ListView) root.findViewById(R.id.subListView);
		// Position 1 is the first sub-category, whose only good is plain chips.
		subcats.performItemClick(null, 1, 1);
		TestBackend.waitFor(() -> "原味薯片".equals(FastDeliveryMainActivityTest.names(root)));
	}
}
