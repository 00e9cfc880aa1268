/*
 * Drives the app's main screen under Robolectric against the test backend. Each test signs in,
 * sets the menu list, starts MainActivity and the SIP service it asks for, then clicks views and
 * waits for the result. startMain is the common entry and stores the service controller in a field
 * so that tearDown can destroy it after the test. shown finds the fragment now visible in the
 * content frame, which the tab and contacts tests poll on. The intercom test swaps the default
 * uncaught-exception handler during start-up to collect failures thrown on any thread.
 */
package com.beltario.user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.beltario.linphone.CallingActivity;
import com.beltario.linphone.InCallActivity;
import com.beltario.linphone.IntercomTests;
import com.beltario.linphone.LinphoneManager;
import com.beltario.linphone.LinphoneService;
import com.beltario.linphone.communication.fragment.CommunicationFragment;
import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.custom.fragment.ServiceHomeFrgament;
import com.beltario.user.news.NewsMainFragment;
import com.beltario.user.shop.fragment.NewShopMain2Fragment;
import com.beltario.user.systemsetting.fragment.SystemSettingFragment;
import com.beltario.user.util.AppMenuUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ServiceController<LinphoneService> service;

	@After
	public void tearDown() {
		// Null when a test failed before startMain started the service; destroying it stops the
		// SIP service so it does not outlive the test.
		if (service != null) {
			service.destroy();
		}
	}

	/** MainActivity of the signed-in user with the menus, on a first run: the SIP service it starts comes up. */
	private MainActivity startMain(List<?> menus) throws Exception {
		// Sign-in comes first so the activity finds a logged-in user when it is created.
		TestBackend.signIn();
		// Menus are set before the activity is built so they are in place when setup() runs
		// onCreate.
		AppMenuUtil.setlist(menus);
		// a phone has been on for a while before the app starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// setup() runs create, start, postCreate, resume and visible, so the activity is resumed
		// and shown when it returns.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onCreate and onResume each ask for it
		service = IntercomTests.startedService(2);
		return main;
	}

	@Test
	public void eachBottomTabShowsItsFragment() throws Exception {
		MainActivity main = startMain(Arrays.asList("bill", "repair", "onekey", "fastgive", "communication", "collect"));
		// Waits for the start-up fragment to be visible before any tab is switched.
		TestBackend.waitFor(() -> shown(main) instanceof ServiceHomeFrgament);

		// Pairs of bottom-tab view id and the fragment class it must show; the service tab comes
		// last, so the loop also checks switching back to the start-up fragment.
		Object[][] tabs = { { R.id.ll_news, NewsMainFragment.class }, { R.id.ll_shop, NewShopMain2Fragment.class },
				{ R.id.ll_contants, CommunicationFragment.class }, { R.id.ll_setting, SystemSettingFragment.class },
				{ R.id.ll_service, ServiceHomeFrgament.class } };
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			// Polls because the fragment switch can complete after the click returns.
			TestBackend.waitFor(() -> ((Class<?>) tab[1]).isInstance(shown(main)));
			// Besides what is visible, the activity's own fragment field must hold the same class.
			assertEquals(tab[1], main.fragment.getClass());
		}
	}

	@Test
	public void aFirstRunStartsTheIntercomAndADoorCallOpensTheDoor() throws Exception {
		// The community's row in the backend's appMenus table; its menus array becomes the menu
		// list.
		JsonObject community = TestBackend.row("appMenus", "smallCommunityCode", "XQ001");
		// A CopyOnWriteArrayList because the handler may add from any thread while the main thread
		// later reads the list.
		List<Throwable> thrown = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on other threads are recorded here instead of being lost.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		MainActivity main;
		try {
			main = startMain(new Gson().fromJson(community.get("menus"), List.class));
		} finally {
			// Restored even when startMain throws, so later tests get the original handler back.
			Thread.setDefaultUncaughtExceptionHandler(handler);
			// no thread of the start throws while the SIP service is not up yet (checked here: startMain waits in
			// vain for a start that threw)
			assertEquals(Collections.emptyList(), thrown);
		}

		// A call from door account 1001001 arrives at the SIP core.
		LinphoneManager.getLc().receiveCall(IntercomTests.door("1001001"), false);
		// Screens.next returns the activity started by the given one; answering on the calling
		// screen opens the in-call screen.
		Screens.next(main, CallingActivity.class).findViewById(R.id.calling_answer).performClick();
		InCallActivity inCall = Screens.next(main, InCallActivity.class);
		// The unlock button must be visible on a call from a door before it is clicked.
		assertEquals(View.VISIBLE, inCall.findViewById(R.id.incall_unlock).getVisibility());
		inCall.findViewById(R.id.incall_unlock).performClick();
		// The success toast comes after the unlock request returns, hence the wait.
		TestBackend.waitFor(() -> main.getString(R.string.unlock_success).equals(ShadowToast.getTextOfLatestToast()));
		// The backend recorded the unlock for the same account that called.
		assertEquals("1001001", IntercomTests.lastUnlock().get("sipAccount").getAsString());
	}

	@Test
	public void theContactsTabShowsACallThatEndsAndAMessageThatComesIn() throws Exception {
		MainActivity main = startMain(Arrays.asList("communication"));
		main.findViewById(R.id.ll_contants).performClick();
		TestBackend.waitFor(() -> shown(main) instanceof CommunicationFragment);

		// The fragment's root view is fetched once; both lists checked below live in it.
		View tab = shown(main).getView();
		LinphoneCore lc = LinphoneManager.getLc();
		// A door call that is received and at once terminated lands in the call history.
		lc.terminateCall(lc.receiveCall(IntercomTests.door("1000001"), false));
		// The first call row shows the door's display name rather than its SIP account.
		assertEquals("阳光花园大门", Screens.text(Screens.row((ListView) tab.findViewById(R.id.communication_calls), 0), R.id.item_title));
		// A text message from another SIP address arrives; the chat list's first row must show its
		// body.
		lc.receiveMessage("sip:8001@127.0.0.1", "快递到了");
		assertEquals("快递到了", Screens.text(Screens.row((ListView) tab.findViewById(R.id.communication_chats), 0), R.id.item_text));
	}

	@Test
	public void theMissingSmartHomeAppIsFetchedIntoTheAppsOwnFolder() throws Exception {
		MainActivity main = startMain(Arrays.asList("communication"));
		// Makes startActivity throw for intents that no activity resolves, as for an app that is
		// not installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.ll_smart).performClick();
		// Confirms the first dialog opened by the smart-home tab.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-looper work so the next dialog appears.
		shadowOf(Looper.getMainLooper()).idle();
		// The smart home app is not installed: the app offers to fetch it
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Request 0 is the first download enqueued with the system DownloadManager.
		DownloadManager.Request fetch = shadowOf((DownloadManager) main.getSystemService(DownloadManager.class)).getRequest(0);
		// The destination is jerry.apk inside the app's own external files folder named jerry.
		assertEquals(new File(main.getExternalFilesDir("jerry"), "jerry.apk").getPath(), shadowOf(fetch).getDestination().getPath());
	}

	/** The one fragment of the content frame that is added and not hidden. */
	private static Fragment shown(MainActivity main) {
		// Returns the first match in the manager's order; null, while nothing is added and
		// visible, makes the waits keep polling.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment.getId() == R.id.frament_content && fragment.isAdded() && !fragment.isHidden()) {
				return fragment;
			}
		}
		return null;
	}
}
