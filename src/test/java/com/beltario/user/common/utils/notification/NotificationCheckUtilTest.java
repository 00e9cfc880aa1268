/*
 * Checks NotificationCheckUtil.start against a MainActivity whose home is ServiceHomeFrgament.
 * With notifications off, the first call asks with a dialog, and the positive button opens the
 * app's notification settings. A second call on the same day shows the top tip instead of the
 * question. Once the stored date under "show_notification_dialog_date" is more than seven days
 * old, the question comes back and the tip hides again. With notifications on, neither shows.
 */
package com.beltario.user.common.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.base.common.utils.sharedpreferences.SharedPreferencesUtil;
import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.custom.fragment.ServiceHomeFrgament;
import com.beltario.user.util.AppMenuUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationCheckUtilTest {

	@Test
	public void asksToTurnNotificationsOnThenShowsTheTipForAWeek() throws Exception {
		TestBackend.signIn();
		// A one-entry menu is enough to reach the service home.
		AppMenuUtil.setlist(Arrays.asList("bill"));
		// Idling the main looper for a minute lets work already posted run before the activity is
		// built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home fragment is attached after setup, so the test polls until main.fragment is a
		// ServiceHomeFrgament.
		TestBackend.waitFor(() -> main.fragment instanceof ServiceHomeFrgament);
		ServiceHomeFrgament home = (ServiceHomeFrgament) main.fragment;
		View tip = main.findViewById(R.id.tv_top_notification_tip);
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The check reads this shadowed manager, so the disabled state must be set before start is
		// called.
		shadowOf(manager).setNotificationsEnabled(false);

		NotificationCheckUtil.start(main, home);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.str_to_open_notification), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's posted handling run, which starts the settings screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
		// The settings intent names the app's own package, so the right app's page opens.
		assertEquals("com.beltario.user", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

		// asked today: the tip shows instead of the question
		NotificationCheckUtil.start(main, home);
		// The latest dialog is still the same object, so this call opened no new dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, tip.getVisibility());
		// asked more than seven days ago: asked again
		SharedPreferencesUtil.putValue("show_notification_dialog_date", "2020-01-01 08:00:00");
		NotificationCheckUtil.start(main, home);
		// A different latest dialog means the question was asked again, and the tip is hidden
		// while it shows.
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, tip.getVisibility());

		shadowOf(manager).setNotificationsEnabled(true);
		NotificationCheckUtil.start(main, home);
		assertEquals(View.GONE, tip.getVisibility());
		// With notifications on, the tip stays hidden and the dialog left from the last call is no
		// longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
