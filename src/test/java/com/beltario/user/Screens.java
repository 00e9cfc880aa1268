/*
 * Static helpers for Robolectric screen tests. Activities are built with setup(), and list rows
 * are produced through the list's adapter instead of being read from the laid-out list. Following
 * a started screen waits through TestBackend.waitFor until the source activity has started it.
 */
package com.beltario.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Steps the screen tests share: starting a screen, reading and typing into it, tapping a row of a
 * list, and following the screens that a screen opens.
 */
public class Screens {

	/** The screen started with the extras (key, value, key, value, ...). */
	public static <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras come in key-value pairs; an odd count makes extras[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Whether the view is shown, with a height, wholly inside its window's height. */
	public static boolean inWindow(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// at[1] is the view's top in window coordinates. A view at y 1700 with height 200 fits a
		// 1920-high root (1900 ≤ 1920); at y 1800 it does not.
		return view.isShown() && view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
	}

	/** The row the list shows for the position of its adapter (headers counted). */
	public static View row(AbsListView list, int position) {
		// A fresh view from getView with no convertView, not the one on screen, so it reflects the
		// adapter's data even for rows not laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Scrolls the list to its end and drags the pull-to-refresh view holding it up there. */
	public static void pullUp(View pull, AbsListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// DOWN at y 300 then MOVE to y 100 50 ms later drags 200 px upward. No UP follows, so the
		// gesture is left open.
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
	}

	/** Taps the row of the list at the adapter's position (a pull-to-refresh list counts its header row). */
	public static void tap(AbsListView list, int position) {
		// The position doubles as the row id passed to the click listener.
		list.performItemClick(row(list, position), position, position);
	}

	/** The screen of the type that the activity started last (once it has started it), started with its Intent. */
	public static <T extends Activity> T next(final Activity from, final Class<T> type) throws Exception {
		final Intent[] found = new Intent[1];
		TestBackend.waitFor(() -> {
			// Each check drains the whole started-activity queue, and when several intents match,
			// the last one wins.
			for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null;) {
				found[0] = type.getName().equals(started.getComponent().getClassName()) ? started : found[0];
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/** The screen of the type that the activity starts for a result (once it has started it). */
	public static <T extends Activity> T forResult(final Activity from, final Class<T> type) throws Exception {
		final Intent[] found = new Intent[1];
		TestBackend.waitFor(() -> {
			// Stops at the first match, and unmatched entries taken before it are dropped from the
			// queue.
			for (ShadowActivity.IntentForResult next; found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null;) {
				found[0] = type.getName().equals(next.intent.getComponent().getClassName()) ? next.intent : null;
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/** Hands the activity what the screen it started for a result gives back. */
	public static void answer(Activity from, Activity picker) {
		// The picker's own intent serves as the request intent, and its result code and data are
		// delivered to the activity.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
