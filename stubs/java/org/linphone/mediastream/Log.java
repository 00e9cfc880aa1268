/*
 * Stand-in for the SIP library's logger (org.linphone.mediastream.Log), which no registry serves:
 * the calls the app makes, written through android.util.Log.
 */
package org.linphone.mediastream;

public final class Log {

	private static final String TAG = "mediastream";

	public static void e(Throwable e) {
		android.util.Log.e(TAG, e.toString(), e);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
