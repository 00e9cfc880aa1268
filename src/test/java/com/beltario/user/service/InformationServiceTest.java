/*
 * Checks the background polling that reports unread messages. A boot broadcast schedules a
 * repeating alarm whose pending intent starts InformationService. poll() runs that service once at
 * a fixed clock time and waits until its reply has been handled. The notice it posts is then
 * compared with a count of user 1001's unread messages recomputed from the backend's messages
 * table.
 */
package com.beltario.user.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.newmessage.activity.MessageCenterActivity;
import com.beltario.user.newmessage.activity.MessageCenterActivityTest;
import com.beltario.user.util.Tools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class InformationServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startsAtBootAndThenEveryTenMinutes() throws Exception {
		// The broadcast's receiver runs only once the main looper is idled.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
		assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
		// Firing the alarm's pending intent must start the service.
		alarm.operation.send();
		assertEquals(InformationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void postsANoticeOfTheUnreadMessagesThatOpensTheMessageCenter() throws Exception {
		TestBackend.signIn();
		MessageCenterActivityTest.applyToTheOwner("孙八");
		poll();
		final NotificationManager notices = app.getSystemService(NotificationManager.class);
		TestBackend.waitFor(() -> shadowOf(notices).size() == 1);
		Notification notice = shadowOf(notices).getNotification(0);
		int unread = 0;
		int bills = 0;
		for (JsonElement element : TestBackend.start().table("messages")) {
			JsonObject message = element.getAsJsonObject();
			if (message.get("userId").getAsString().equals("1001") && !message.get("read").getAsBoolean()) {
				unread++;
				// Padding with spaces makes the match whole-token: " 6 " is not found in " 3 16 17
				// ", though "6" alone would be, so only sub types 3, 16 and 17 count as bills.
				bills += message.get("serviceType").getAsString().equals("2")
						&& " 3 16 17 ".contains(" " + message.get("subServiceType").getAsString() + " ") ? 1 : 0;
			}
		}
		// The notice carries remote views, so they are inflated into a throwaway parent to read
		// the shown text.
		TextView text = (TextView) notice.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tx_content);
		// The bill clause is added only when at least one unread message is a bill.
		assertEquals("您有" + unread + "条未读消息!" + (bills > 0 ? "其中包含" + bills + "条物业账单信息！" : ""), text.getText().toString());
		assertEquals(MessageCenterActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Runs the service once, at ten in the morning (it asks only by day), until it has read the stand-in's answer. */
	public static void poll() throws Exception {
		Calendar morning = Calendar.getInstance();
		// Starting from millis 0, adding a day and setting the hour to 10 gives the same ten
		// o'clock in the default time zone on every run, whatever the real clock says.
		morning.setTimeInMillis(0);
		morning.add(Calendar.DAY_OF_MONTH, 1);
		morning.set(Calendar.HOUR_OF_DAY, 10);
		SystemClock.setCurrentTimeMillis(morning.getTimeInMillis());
		// the answer stores the user's type again
		Tools.putValue("usertype", "");
		Robolectric.buildService(InformationService.class).create().startCommand(0, 1);
		// Because the key was cleared just before, this wait ends only after the service's reply
		// has written it again.
		TestBackend.waitFor(() -> !"".equals(Tools.getValue("usertype")));
	}
}
