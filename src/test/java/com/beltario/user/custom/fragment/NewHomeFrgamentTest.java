/*
 * Checks NewHomeFrgament hosted in a bare FragmentActivity. home turns notices on, adds the
 * fragment and then builds its panels by calling initViewPager. The first test signs in to the
 * seeded community and works through the notices, the scratch-card pop-up, the two panel pages of
 * entries, the large image buttons, the market entry and the call button. For each, it checks the
 * screen that opens. The second test switches to a community with no forum, law advice or draw,
 * and checks the refusal toasts and the hidden views. open and tapEntry both read started screens
 * from the host's shadow, so each check must consume its own start before the next tap.
 */
package com.beltario.user.custom.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.GuaGuaKaActivity;
import com.beltario.user.activity.intelligenthome.IntelligentHomeActivity;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.bill.activity.BillMainActivity;
import com.beltario.user.fastdelivery.activity.FastDeliverySplashActivity;
import com.beltario.user.housekeeeping.activity.HouseKeepingActivity;
import com.beltario.user.integral.activity.IntegralExchangeActivity;
import com.beltario.user.law.activity.LawAdviceActivity;
import com.beltario.user.myactivity.activity.CommunityActivityActivity;
import com.beltario.user.newmessage.activity.MessageCenterActivity;
import com.beltario.user.online_customer_service.activity.OnlineCustomerServiceActivity;
import com.beltario.user.passport.PassportActivity;
import com.beltario.user.propertyservices.activity.PropertyMainActivity;
import com.beltario.user.renthouse.HouseListAvtivity;
import com.beltario.user.sweetcircle.activity.NewSweetCircleMainActivity;
import com.beltario.user.util.Constants;
import com.beltario.user.util.Tools;
import com.beltario.user.view.SoftarticleViewFlipper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewHomeFrgamentTest {

	/** Shows the home as its activity does: added to the screen (notices on), then its panels built. */
	private static FragmentActivity home() {
		// Both values are set before the fragment is built, which is how notices come on.
		Tools.putValue("softarticle", "true");
		Constants.isfirst = true;
		// Idling a minute lets work already posted run before the host is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NewHomeFrgament home = new NewHomeFrgament();
		// commitNow attaches the fragment at once, so its views exist when initViewPager runs.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		home.initViewPager();
		return host;
	}

	/** Waits for the screen that the tap on the view opens (some ask the server first). */
	private static String open(FragmentActivity host, View view) throws Exception {
		view.performClick();
		// peek waits without consuming; the get that follows removes the start, so the next tap is
		// not confused by it.
		TestBackend.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
	}

	private static void tapEntry(FragmentActivity host, int page, int position) {
		// page indexes the pager's child views, so it only works for pages the pager has already
		// laid out as children.
		GridView grid = ((ViewPager) host.findViewById(R.id.panel_pager)).getChildAt(page).findViewById(R.id.gv);
		// The entry position also serves as the item id passed to the click listener.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void showsTheNoticesAndTheDrawAndOpensEachPart() throws Exception {
		TestBackend.signIn();
		FragmentActivity host = home();
		// the community's notices, newest first; one opens its page over the message center
		SoftarticleViewFlipper notices = host.findViewById(R.id.article_viewFlipper);
		// The seeded community has two notices, and the strip is polled until both are children.
		TestBackend.waitFor(() -> notices.getChildCount() == 2);
		assertEquals(View.VISIBLE, host.findViewById(R.id.ll_softarticle).getVisibility());
		// Child 0 is the newest notice.
		assertEquals("下周一起各栋电梯轮流年检", ((TextView) notices.getChildAt(0).findViewById(R.id.tx_article_title)).getText().toString());
		notices.getChildAt(0).performClick();
		// One tap starts two screens, the notice page and then the message center, in that order.
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(HasTitleWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/pages/notice?id=2"));
		assertEquals(MessageCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// the community's scratch card pops up once a start
		View draw = host.findViewById(R.id.img_pop_choujiang);
		// The scratch card shows only after the server answers, so its visibility is polled.
		TestBackend.waitFor(() -> draw.getVisibility() == View.VISIBLE);
		assertEquals(GuaGuaKaActivity.class.getName(), open(host, draw));

		// Each entry is a panel page, a position in that page's grid, and the activity it must
		// start.
		Object[][] entries = { { 0, 0, BillMainActivity.class }, { 0, 1, PropertyMainActivity.class }, { 0, 2, NewSweetCircleMainActivity.class },
				{ 0, 3, HouseKeepingActivity.class }, { 1, 0, PassportActivity.class }, { 1, 1, LawAdviceActivity.class },
				{ 1, 2, HouseListAvtivity.class }, { 1, 3, IntelligentHomeActivity.class } };
		for (Object[] entry : entries) {
			tapEntry(host, (Integer) entry[0], (Integer) entry[1]);
			// Some entries check with the server before they start anything, so each tap is
			// polled.
			TestBackend.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
			assertEquals(((Class<?>) entry[2]).getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
		Object[][] buttons = { { R.id.img_large_leftbottom, HouseListAvtivity.class }, { R.id.img_large_righttop, IntegralExchangeActivity.class },
				{ R.id.img_large_rightcenter, CommunityActivityActivity.class }, { R.id.img_large_rightbottom, HouseKeepingActivity.class },
				{ R.id.img_chat, OnlineCustomerServiceActivity.class }, { R.id.img_notification, MessageCenterActivity.class } };
		for (Object[] button : buttons) {
			assertEquals(((Class<?>) button[1]).getName(), open(host, host.findViewById((Integer) button[0])));
		}
		// the community has its own market: fast delivery opens on its categories
		TestBackend.waitFor(() -> "1".equals(Tools.getValue("fastDeliveryType")));
		host.findViewById(R.id.img_large_lefttop).performClick();
		TestBackend.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent market = shadowOf(host).getNextStartedActivity();
		assertEquals(FastDeliverySplashActivity.class.getName(), market.getComponent().getClassName());
		// The market's categories are passed along as the json extra.
		assertTrue(market.getStringExtra("json").contains("食品饮料"));
		// and the call button dials the community
		View call = host.findViewById(R.id.img_call);
		// The call button is hidden until the community's phone number has loaded.
		TestBackend.waitFor(() -> call.getVisibility() == View.VISIBLE);
		call.performClick();
		assertEquals("tel:0571-88880001", shadowOf(host).getNextStartedActivity().getDataString());
	}

	@Test
	public void aCommunityWithoutForumLawOfficeOrDrawSaysSo() throws Exception {
		TestBackend.signIn();
		// switched to another community, as the community picker stores it
		Tools.putValue("smallCommunityCode", "XQ002");
		Tools.putValue("smallCommunityname", "阳光小区");
		// The community values are stored before home() builds the fragment, so it loads XQ002.
		FragmentActivity host = home();
		// the room is not in this community, so it gets no notices
		TestBackend.waitFor(() -> host.findViewById(R.id.ll_softarticle).getVisibility() == View.GONE);
		tapEntry(host, 0, 2);
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("本小区尚未开通甜甜圈", ShadowToast.getTextOfLatestToast());
		// Resetting clears the last toast, so the next wait sees only the law-advice toast.
		ShadowToast.reset();
		tapEntry(host, 1, 1);
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("本小区暂未开通法律咨询", ShadowToast.getTextOfLatestToast());
		// Neither refused entry started a screen.
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(View.GONE, host.findViewById(R.id.img_pop_choujiang).getVisibility());
	}
}
