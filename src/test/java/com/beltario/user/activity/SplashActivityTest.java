/*
 * Tests the splash screen's two routes. On a first run it opens the guide and caches the splash
 * advert in the local database, and the guide later moves on to login. With a stored login and
 * version it goes straight to the main screen and loads the community menu. Both routes start the
 * intercom, so tearDown always ends the SIP service, first bringing it up if the test did not.
 */
package com.beltario.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.beltario.linphone.IntercomTests;
import com.beltario.linphone.LinphoneManager;
import com.beltario.linphone.LinphoneService;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.userlogin.UserLoginActivity;
import com.beltario.user.activity.vo.SplashBean;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.Tools;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private ServiceController<LinphoneService> intercom;

	/** The start starts the intercom, which waits for the SIP service: it comes up, if the test has not brought it up, and goes. */
	@After
	public void tearDown() throws Exception {
		if (intercom == null) {
			intercom = IntercomTests.startedService(1);
		}
		intercom.destroy();
	}

	/** Starts the screen, lets the time pass and waits for the screen it opens (the splash counts in real time). */
	private static Intent start(Class<? extends Activity> screen, Duration time) throws Exception {
		// setup runs the activity through create, start and resume. The idle then advances the
		// main looper by the given time so delayed navigation can fire, and the wait covers
		// answers arriving from the backend.
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(time);
		TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// peek leaves the intent queued and get removes it, so each call of start consumes exactly
		// one started screen.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() throws Exception {
		TestBackend.start();
		assertEquals(ViewFlipperActivity.class.getName(), start(SplashActivity.class, Duration.ZERO).getComponent().getClassName());
		// the advert is cached for the next start, and the guide goes on to login by itself
		List<SplashBean> cached = DataBaseHelper.getInstance().getDbUtilsInstance(RuntimeEnvironment.getApplication()).findAll(SplashBean.class);
		assertTrue(cached.get(0).getData().contains("adv_splash.png"));
		// Eight seconds of looper time must be enough for the guide to move on to login with no
		// user action.
		assertEquals(UserLoginActivity.class.getName(), start(ViewFlipperActivity.class, Duration.ofSeconds(8)).getComponent().getClassName());
	}

	@Test
	public void aLoggedInUserGoesStraightToTheMainScreenWithTheCommunityMenu() throws Exception {
		TestBackend.signIn();
		// These stored values mark the app as already run at version 1. Without them the splash
		// takes the first-run route shown in the test above.
		Tools.putValue("enter_times", "1");
		Tools.putValue("versioncode", "1");
		assertEquals(MainActivity.class.getName(), start(SplashActivity.class, Duration.ZERO).getComponent().getClassName());
		assertTrue(AppMenuUtil.hasMenu("bill"));
		// the intercom it starts sets the door's unlock URL once the SIP service is up
		intercom = IntercomTests.startedService(1);
		assertNotNull(LinphoneManager.getInstance().getUnLockUrl(RuntimeEnvironment.getApplication()));
	}
}
