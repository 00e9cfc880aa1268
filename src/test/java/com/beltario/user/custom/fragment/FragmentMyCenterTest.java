/*
 * Opens MainActivity on its service home, opens the drawer with the top-right button and checks
 * the signed-in user's name and room. Each my-center entry is then tapped, and the screen it
 * starts is read back through started. The shop entry opens a web screen whose URL is fetched from
 * the test server. The wallet entry can wait on the server before it starts its screen, so it is
 * polled.
 */
package com.beltario.user.custom.fragment;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.base.NormalWebViewActivity;
import com.beltario.user.integral.activity.MyIntegralMainActivity;
import com.beltario.user.myactivity.activity.MyActivityActivity;
import com.beltario.user.mycollect.MyCollectActivity;
import com.beltario.user.myservice.MyServiceListActivity;
import com.beltario.user.order.MyOrderActivity;
import com.beltario.user.property.activity.MyPropertyActivity;
import com.beltario.user.propertyservices.PropertySteps;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.wallet.activity.MyWalletActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyCenterTest {

	/**
	 * getNextStartedActivity both reads and removes the recorded start, so each tap's check sees
	 * only its own screen; null when nothing was started.
	 */
	private static String started(MainActivity main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void theHomesDrawerShowsTheUserAndOpensEachPartOfMyCenter() throws Exception {
		TestBackend.signIn();
		// The menu list decides which entries the community offers, so it is set before the
		// activity is built.
		AppMenuUtil.setlist(Arrays.asList("bill", "wallet", "order", "serverorder", "collect", "fastgive"));
		// Idling first lets work already posted run before MainActivity is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both the home fragment and the drawer's nickname view must exist before the drawer is
		// opened.
		TestBackend.waitFor(() -> main.fragment instanceof ServiceHomeFrgament && main.findViewById(R.id.tv_nicheng) != null);
		// the home's top right opens the drawer that holds my center
		main.findViewById(R.id.tx_open).performClick();
		assertEquals("张三", text(main, R.id.tv_nicheng));
		assertEquals("阳光花园1栋1单元101", text(main, R.id.tv_roomName));

		// Each entry pairs a view id with the activity class its tap must start.
		Object[][] entries = { { R.id.my_order, MyOrderActivity.class }, { R.id.myintegral, MyIntegralMainActivity.class },
				{ R.id.myservice, MyServiceListActivity.class }, { R.id.mycollect, MyCollectActivity.class },
				{ R.id.myactivity, MyActivityActivity.class }, { R.id.aboutmyproperty, MyPropertyActivity.class } };
		for (Object[] entry : entries) {
			// These taps start their screens at once, with no wait.
			main.findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(), started(main));
		}
		// my shop opens the shop server's page of the user's own shop: the seed user has none
		main.findViewById(R.id.myshop).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(NormalWebViewActivity.class.getName(), shop.getComponent().getClassName());
		// The page is downloaded from the URL it was given and decoded as UTF-8, and it must carry
		// the no-shop message for the seeded user.
		assertTrue(new String(PropertySteps.fetch(shop.getStringExtra("url")), "UTF-8").contains("您还没有店铺"));
		// the wallet of a user whose identity and pay password are set opens at once
		main.findViewById(R.id.mywallet).performClick();
		// A one-element array lets the lambda store what it consumed, since a lambda can only
		// capture effectively final locals.
		final String[] next = new String[1];
		// The assignment inside the condition keeps the class name that the poll consumed, so it
		// is not lost to a second read.
		TestBackend.waitFor(() -> (next[0] = started(main)) != null);
		assertEquals(MyWalletActivity.class.getName(), next[0]);
	}
}
