package com.beltario.user.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.beltario.user.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Steps of the wallet, shop and account tests: reading a screen, and following the screens that a
 * screen opens.
 */
public class Screens {

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen of the type that the activity started last, started with its Intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = null;
		for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null;) {
			intent = type.getName().equals(started.getComponent().getClassName()) ? started : intent;
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen of the type that the activity starts for a result (once it has started it). */
	public static <T extends Activity> T forResult(final Activity from, final Class<T> type) throws Exception {
		final Intent[] found = new Intent[1];
		TestBackend.waitFor(() -> {
			for (ShadowActivity.IntentForResult next; found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null;) {
				found[0] = type.getName().equals(next.intent.getComponent().getClassName()) ? next.intent : null;
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/** Hands the activity what the screen it started for a result gives back. */
	public static void answer(Activity from, Activity picker) {
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
