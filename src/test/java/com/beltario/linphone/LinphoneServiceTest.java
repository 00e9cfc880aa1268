/*
 * Robolectric tests of the SIP service. It reports ready once created, and an incoming call opens
 * the calling screen. An incoming message is stored in ChatStorage and raises a notification whose
 * tap opens the chosen screen at that chat, until the notification is removed.
 */
package com.beltario.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.beltario.linphone.tutorials.TutorialLauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LinphoneServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<LinphoneService> service;

	@Before
	public void setUp() {
		// Requires that no service is left ready from an earlier test, which tearDown's destroy
		// provides.
		assertFalse(LinphoneService.isReady());
		service = Robolectric.buildService(LinphoneService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	@Test
	public void isReadyOnceStartedAndAnIncomingCallOpensTheCallScreen() throws Exception {
		assertTrue(LinphoneService.isReady());
		LinphoneManager.getLc().receiveCall("\"1栋1单元门口机\" <sip:1001001@127.0.0.1>", true);
		// The incoming call alone starts CallingActivity; the test opens no activity itself.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(CallingActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void keepsAMessageAndItsNotificationOpensTheChatInTheChosenScreen() throws Exception {
		// As StartLinphoneUtil.onServiceReady sets it (MainActivity unless res says otherwise).
		LinphoneService.instance().setActivityToLaunchOnIncomingReceived(TutorialLauncherActivity.class);
		LinphoneManager.getLc().receiveMessage("sip:8001@127.0.0.1", "快递放在门卫室了");

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification is the message's, and its PendingIntent's saved intent shows
		// where a tap leads.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent target = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TutorialLauncherActivity.class.getName(), target.getComponent().getClassName());
		assertTrue(target.getBooleanExtra("GoToChat", false));
		assertEquals("sip:8001@127.0.0.1", target.getStringExtra("ChatContactSipUri"));
		// try-with-resources closes the cursor. The first row's message column holds the text just
		// received.
		try (Cursor chats = ChatStorage.getInstance().getChatList()) {
			assertTrue(chats.moveToFirst());
			assertEquals("快递放在门卫室了", chats.getString(chats.getColumnIndex("message")));
		}

		// MainActivity.displayChat clears it when the chat opens.
		LinphoneService.instance().removeMessageNotification();
		// Removing clears every posted notification, leaving the manager with none.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}
}
