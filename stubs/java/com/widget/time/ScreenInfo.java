/*
 * Stand-in for the date-time wheel's screen helper (com.widget.time), which no registry serves.
 * Written from the app's calls: it tells the screen's height in pixels.
 */
package com.widget.time;

import android.app.Activity;

public class ScreenInfo {

	private final int mHeight;

	public ScreenInfo(Activity activity) {
		mHeight = activity.getResources().getDisplayMetrics().heightPixels;
	}

	public int getHeight() {
		return mHeight;
	}
}
