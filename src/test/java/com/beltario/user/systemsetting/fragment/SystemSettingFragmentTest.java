/*
 * Robolectric tests for logging out and the other settings, both in the settings tab of
 * MainActivity and in SystemSettingActivity. They cover the about screen's version text, wiping
 * the image disk cache, and the logout confirmation. The positive answer clears the stored user
 * values and leads through UserLoadParent to the login screen, while the negative answer keeps the
 * user signed in. answer clicks a button of the latest alert dialog and then idles the main
 * looper, so work the click posts runs before the asserts.
 */
package com.beltario.user.systemsetting.fragment;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.activity.userlogin.UserLoginActivity;
import com.beltario.user.systemsetting.activity.AboutUsActivity;
import com.beltario.user.systemsetting.activity.SystemSettingActivity;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.Tools;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingFragmentTest {

	/** Answers the "是否注销？" question. */
	private static void answer(int button) {
		// Only the most recent alert dialog is used, so the logout button must have been clicked
		// just before.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSettingsTabShowsAboutClearsTheCacheAndLogsOutToLogin() throws Exception {
		TestBackend.signIn();
		// A one-entry menu list is set so the standalone screen's logout can be shown to drop it.
		AppMenuUtil.setlist(Arrays.asList("bill"));
		// Runs every main-looper task due within a minute before MainActivity is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_setting).performClick();
		// The tab switch replaces the fragment asynchronously, so the test waits for the settings
		// fragment to be current.
		TestBackend.waitFor(() -> main.fragment instanceof SystemSettingFragment);
		View settings = main.fragment.getView();

		settings.findViewById(R.id.aboutUs).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("v1.0", text(about, R.id.textView1));

		// a picture the app keeps on disk
		DiskCache disk = ImageLoader.getInstance().getDiskCache();
		// A one-byte entry is saved and confirmed present so that its removal proves the wipe
		// reached the disk cache.
		disk.save("http://127.0.0.1/pictures/kept.png", new ByteArrayInputStream(new byte[] { 1 }), null);
		assertNotNull(disk.get("http://127.0.0.1/pictures/kept.png"));
		settings.findViewById(R.id.tv_wipe_cache).performClick();
		// The wipe reports with a toast and removes the entry at once, with no wait.
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertNull(disk.get("http://127.0.0.1/pictures/kept.png"));

		settings.findViewById(R.id.btn_login_out).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The positive answer clears the user id, key_tone and roomCode.
		assertNull(Tools.getValue("userId"));
		assertNull(Tools.getValue("key_tone"));
		assertNull(Tools.getValue("roomCode"));
		Intent out = shadowOf(main).getNextStartedActivity();
		// The intent started at logout leads to UserLoadParent, which in turn starts the login
		// screen.
		UserLoadParent start = Robolectric.buildActivity(UserLoadParent.class, out).setup().get();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mySettingsScreenKeepsTheUserOnNoAndOnYesAlsoDropsTheMenu() throws Exception {
		TestBackend.signIn();
		AppMenuUtil.setlist(Arrays.asList("bill"));
		SystemSettingActivity settings = Robolectric.setupActivity(SystemSettingActivity.class);
		settings.findViewById(R.id.btn_login_out).performClick();
		// The negative answer leaves user 1001 signed in and the screen open.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1001", Tools.getValue("userId"));
		assertFalse(settings.isFinishing());

		settings.findViewById(R.id.btn_login_out).performClick();
		// The positive answer clears the user and the menu, finishes the screen and starts
		// UserLoadParent.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(Tools.getValue("userId"));
		assertFalse(AppMenuUtil.hasMenu("bill"));
		assertTrue(settings.isFinishing());
		assertEquals(UserLoadParent.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
