/*
 * When Robolectric ends a test it calls onTerminate. This subclass then cancels and stops the
 * shared Volley queue, removes every window still attached, and clears MainActivity.instance
 * before the base class's own teardown.
 */
package com.beltario.user.application;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.android.volley.RequestQueue;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.volley.VolleyRequestManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application in tests (Robolectric takes Test + the application's name): when a test ends,
 * Robolectric terminates it, and then its screens' windows close and the requests still out are
 * dropped, so that no answer, picture or list of this test's screens is handled or laid out while
 * the next test starts; the SIP service no longer finds this test's main screen (MainActivity.instance).
 */
public class TestVicinityApplication extends VicinityApplication {

	@Override
	public void onTerminate() {
		RequestQueue queue = ReflectionHelpers.getStaticField(VolleyRequestManager.class, "mRequestQueue");
		// The filter accepts every request, so all pending ones are cancelled before the queue is
		// stopped.
		queue.cancelAll(request -> true);
		queue.stop();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			// The true argument removes the window immediately rather than later, so nothing of it
			// remains when the next test starts.
			WindowManagerGlobal.getInstance().removeView(window, true);
		}
		MainActivity.instance = null;
		super.onTerminate();
	}
}
