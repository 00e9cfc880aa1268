/*
 * Robolectric tests of an incoming door-machine call on the calling screen. Before each test the
 * user signs in, the SIP service is created and the unlock URL is set, and the service is
 * destroyed after. One test answers a video call, follows it to the in-call screen, unlocks the
 * door and hangs up; the other declines the call.
 */
package com.beltario.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallingActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<LinphoneService> service;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		service = Robolectric.buildService(LinphoneService.class).create();
		IntercomTests.setUnlockUrl();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	@Test
	public void answeringADoorCallLetsTheUserOpenTheDoor() throws Exception {
		// The call is received with true, and the checks below expect the video path: the
		// VideoEnabled extra and the video state text.
		LinphoneManager.getLc().receiveCall(IntercomTests.door("1001001"), true);
		// MainActivity.startCallingActivity sends no extras.
		CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, new Intent(app, CallingActivity.class)).setup().get();
		// The calling screen shows the door's machine name, taken from the display-name part of
		// the address that IntercomTests.door builds.
		assertEquals("1栋1单元门口机", Screens.text(calling, R.id.calling_name));

		calling.findViewById(R.id.calling_answer).performClick();
		assertTrue(calling.isFinishing());
		// Answering finishes the calling screen and starts the in-call screen. That started intent
		// is used to build the in-call screen, so its extras are the ones under test.
		Intent next = shadowOf(calling).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("VideoEnabled", false));
		InCallActivity inCall = Robolectric.buildActivity(InCallActivity.class, next).setup().get();
		assertEquals(app.getString(R.string.incall_video), Screens.text(inCall, R.id.incall_state));

		inCall.findViewById(R.id.incall_unlock).performClick();
		// The test waits for the success toast before reading the backend's unlocks table, since
		// the unlock completes later than the click.
		TestBackend.waitFor(() -> app.getString(R.string.unlock_success).equals(ShadowToast.getTextOfLatestToast()));
		JsonObject unlock = IntercomTests.lastUnlock();
		assertEquals("1001", unlock.get("userId").getAsString());
		assertEquals("1001001", unlock.get("sipAccount").getAsString());

		inCall.findViewById(R.id.incall_hangup).performClick();
		assertTrue(inCall.isFinishing());
		// Hanging up must leave no calls in the core.
		assertEquals(0, LinphoneManager.getLc().getCallsNb());
	}

	@Test
	public void decliningEndsTheCallAndClosesTheScreen() throws Exception {
		LinphoneManager.getLc().receiveCall(IntercomTests.door("1000001"), false);
		Activity calling = Robolectric.buildActivity(CallingActivity.class, new Intent(app, CallingActivity.class)).setup().get();
		calling.findViewById(R.id.calling_decline).performClick();
		assertTrue(calling.isFinishing());
		assertEquals(0, LinphoneManager.getLc().getCallsNb());
	}
}
