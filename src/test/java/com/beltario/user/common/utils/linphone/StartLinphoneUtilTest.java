/*
 * Starts the intercom service through StartLinphoneUtil from a bare activity, then builds the
 * service that was asked for and checks what its creation sets up. Only create is run on the
 * ServiceController, and destroy is always run in finally. After creation the manager exposes the
 * unlock URL, a keep-alive service has been started, and an incoming SIP message posts a
 * notification whose content intent opens MainActivity.
 */
package com.beltario.user.common.utils.linphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.beltario.linphone.LinphoneManager;
import com.beltario.linphone.LinphoneService;
import com.beltario.linphone.keeplive.service.BinderKeepLiveService;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.util.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StartLinphoneUtilTest {

	@Test
	public void startsTheIntercomServiceWhoseMessagesOpenTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Any set-up activity serves as the context that does the starting.
		StartLinphoneUtil.startLinphoneService(Robolectric.buildActivity(Activity.class).setup().get());
		// the system starts the service it asks for
		TestBackend.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		// getNextStartedService consumes the intent, so the next call sees the service started
		// after this one.
		Intent intercom = shadowOf(app).getNextStartedService();
		assertEquals(LinphoneService.class.getName(), intercom.getComponent().getClassName());
		// The recorded intent is reused so the service gets the same extras it was started with.
		ServiceController<LinphoneService> service = Robolectric.buildService(LinphoneService.class, intercom).create();
		try {
			// The unlock URL is null until the service has finished setting up the manager, so the
			// test polls for it.
			TestBackend.waitFor(() -> LinphoneManager.getInstance().getUnLockUrl(app) != null);
			// Expected value: the BCP server URL, a colon, the BCP port, then the online-unlock
			// path.
			assertEquals(UrlConstants.getBcpServerUrl() + ":" + UrlConstants.getBcpServerPort() + "/mobileInterface/sip/unlock/onlineUnLock",
					LinphoneManager.getInstance().getUnLockUrl(app));
			// The keep-alive service is the next start recorded after the intercom service, which
			// comes from the service's own creation.
			assertEquals(BinderKeepLiveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			// res says neither the tutorial nor provisioning, so a message's notification opens the main screen
			LinphoneManager.getLc().receiveMessage("sip:8001@127.0.0.1", "您的快递到了");
			NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// get(0) takes the first notification posted, which must be the one for this message.
			Notification notification = shadowOf(manager).getAllNotifications().get(0);
			assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		} finally {
			// Destroying in finally keeps a failed assertion from leaving the service and its
			// manager running.
			service.destroy();
		}
	}
}
