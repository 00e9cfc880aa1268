package com.beltario.user.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.TestBackend;

import java.util.TimeZone;

import org.robolectric.Robolectric;

/**
 * Steps of the shop tests: a time of day when the shops' hours are known, and tapping a row of a
 * list.
 */
public class ShopSteps {

	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	/** Puts the phone in a time zone where it is about noon now (the first shop is open 08:00-22:00, the second 06:00-09:00). */
	public static TimeZone noon() {
		TimeZone before = TimeZone.getDefault();
		long offset = Math.floorMod(12 * HOUR - System.currentTimeMillis() % DAY + DAY / 2, DAY) - DAY / 2;
		TimeZone.setDefault(new java.util.SimpleTimeZone((int) offset, "noon"));
		return before;
	}

	/** The screen of the type that the activity starts (once it has started it), started with its Intent. */
	public static <T extends Activity> T next(final Activity from, final Class<T> type) throws Exception {
		final Intent[] found = new Intent[1];
		TestBackend.waitFor(() -> {
			for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null;) {
				found[0] = type.getName().equals(started.getComponent().getClassName()) ? started : found[0];
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the row of the list at the adapter's position (a pull-to-refresh list counts its header row). */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
