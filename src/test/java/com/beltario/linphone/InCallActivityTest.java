/*
 * Robolectric tests of the door unlock button on the in-call screen after a voice call from a door
 * machine is answered. One test checks a refused door and its toast; the other checks a server
 * that cannot be reached. Each test signs in and creates the SIP service, and answer() receives,
 * accepts and shows the call.
 */
package com.beltario.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Intent;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.google.gson.JsonObject;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<LinphoneService> service;
	private InCallActivity inCall;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		service = Robolectric.buildService(LinphoneService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** An answered voice call from the door machine, shown as MainActivity.startIncallActivity shows it. */
	private void answer(String sipAccount) throws Exception {
		LinphoneCall call = LinphoneManager.getLc().receiveCall(IntercomTests.door(sipAccount), false);
		LinphoneManager.getLc().acceptCall(call);
		inCall = Robolectric.buildActivity(InCallActivity.class, new Intent(app, InCallActivity.class)
				.putExtra("VideoEnabled", false)).setup().get();
	}

	@Test
	public void theDoorOfABuildingWithoutTheUsersRoomStaysShut() throws Exception {
		IntercomTests.setUnlockUrl();
		answer("1003001");
		assertEquals(app.getString(R.string.incall_audio), Screens.text(inCall, R.id.incall_state));
		inCall.findViewById(R.id.incall_unlock).performClick();
		TestBackend.waitFor(() -> "您没有开这扇门的权限".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject last = IntercomTests.lastUnlock();
		// The unlocks table may be empty. If it has entries, the newest must not be for 1003001,
		// so the refused door recorded no unlock.
		if (last != null) {
			assertNotEquals("1003001", last.get("sipAccount").getAsString());
		}
	}

	@Test
	public void tellsTheUserWhenTheServerCannotBeReached() throws Exception {
		String port = System.getProperty("beltario.port");
		// Port 0 makes the system pick a free port. The socket closes at the end of this block, so
		// that port then very likely has no listener.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("beltario.port", String.valueOf(closed.getLocalPort()));
		}
		try {
			IntercomTests.setUnlockUrl();
		} finally {
			// Restored in finally so later tests see the original port even if setUnlockUrl
			// throws. The URL built inside keeps the closed port.
			System.setProperty("beltario.port", port);
		}
		answer("1001001");
		inCall.findViewById(R.id.incall_unlock).performClick();
		TestBackend.waitFor(() -> app.getString(R.string.generic_server_down).equals(ShadowToast.getTextOfLatestToast()));
	}
}
