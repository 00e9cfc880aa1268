/*
 * Robolectric tests for the push settings screen. Its system, property and legal switches, plus an
 * all switch, are saved in the first msgReminds row of the backend. remind is that row, which is
 * why the saved values can be read straight from it. store writes one value to all three keys, and
 * saved compares all three. tearDown waits for outstanding answers and then turns every setting
 * back on, so later tests see the seeded state.
 */
package com.beltario.user.systemsetting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.newmessage.activity.MessageCenterActivityTest;
import com.beltario.user.service.InformationServiceTest;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsActivityTest {

	private JsonObject remind;

	@Before
	public void setUp() throws Exception {
		// The row is taken straight from the backend table, so it reflects every save the screen
		// makes.
		remind = TestBackend.start().table("msgReminds").get(0).getAsJsonObject();
		TestBackend.signIn();
	}

	@After
	public void tearDown() throws Exception {
		// The screens' last requests are answered before the settings are put back (all on, as seeded)
		TestBackend.waitForAnswers();
		// Setting the values before the screen's last requests were answered could let a late save
		// overwrite them.
		store("1");
	}

	private void store(String value) {
		for (String key : new String[] { "sysMsgRemind", "psMsgRemind", "legalMsgRemind" }) {
			remind.addProperty(key, value);
		}
	}

	private boolean saved(String sys, String ps, String legal) {
		return sys.equals(remind.get("sysMsgRemind").getAsString()) && ps.equals(remind.get("psMsgRemind").getAsString())
				&& legal.equals(remind.get("legalMsgRemind").getAsString());
	}

	@Test
	public void eachSwitchIsSavedAndAllSwitchesOnShowAsAll() throws Exception {
		// Every setting is off before the screen opens.
		store("0");
		PushSettingsActivity push = Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
		final SwitchButton all = push.findViewById(R.id.sb_all);
		final SwitchButton system = push.findViewById(R.id.sb_system);
		SwitchButton property = push.findViewById(R.id.sb_property);
		// The saved settings (all off) come first
		TestBackend.waitForAnswers();
		system.performClick();
		// Turning only the system switch on saves "1", "0", "0", and the all switch stays off
		// because the others are off.
		TestBackend.waitFor(() -> saved("1", "0", "0"));
		assertFalse(all.isChecked());
		all.performClick();
		// The all switch turns all three settings on, and the property switch follows.
		TestBackend.waitFor(() -> saved("1", "1", "1"));
		assertTrue(property.isChecked());

		// A fresh screen shows the all switch checked from the saved settings alone.
		final PushSettingsActivity again = Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
		TestBackend.waitFor(() -> ((SwitchButton) again.findViewById(R.id.sb_all)).isChecked());
		assertTrue(((SwitchButton) again.findViewById(R.id.sb_property)).isChecked());
	}

	@Test
	public void withAllSwitchedOffTheUnreadMessagesBringNoNotice() throws Exception {
		MessageCenterActivityTest.applyToTheOwner("周九");
		PushSettingsActivity push = Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
		SwitchButton all = push.findViewById(R.id.sb_all);
		// With the seeded settings all on, the all switch shows checked once they load.
		TestBackend.waitFor(all::isChecked);
		// the switches that the saved settings turned on save them again first
		TestBackend.waitForAnswers();
		all.performClick();
		// Turning the all switch off saves all three settings as "0".
		TestBackend.waitFor(() -> saved("0", "0", "0"));
		InformationServiceTest.poll();
		// After a poll with everything switched off, the notification manager must hold no
		// notifications.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
	}
}
