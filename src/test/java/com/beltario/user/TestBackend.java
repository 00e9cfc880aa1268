/*
 * Gives every test one shared in-process backend, started lazily and kept for the whole JVM, plus
 * helpers that store a login taken from its first user row and look up rows. Tests change the
 * backend's JsonArray tables directly, so those changes carry over to later tests unless a
 * teardown undoes them. The wait helpers poll while running Robolectric's main looper, so
 * asynchronous answers are delivered on the test thread. start must run before the app sends any
 * request, so that the port property is already set.
 */
package com.beltario.user;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltario.user.util.Tools;
import com.beltario.user.volley.VolleyRequestManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Starts the backend stand-in once, on a free port, points the app's server setting at it, and
 * runs the main looper until the app has its answers.
 */
public class TestBackend {

	private static Backend backend;

	/**
	 * Synchronized so two callers never start two backends. Every later call returns the same
	 * instance, and the port is published in the beltario.port system property before the first
	 * return.
	 */
	public static synchronized Backend start() throws Exception {
		if (backend == null) {
			backend = Backend.start(0);
			System.setProperty("beltario.port", String.valueOf(backend.port()));
		}
		return backend;
	}

	/** Stores what a login of the stand-in's first user stores, as the app's login does. */
	public static void signIn() throws Exception {
		// Calls start first, so signing in also brings the backend up. It throws
		// IndexOutOfBoundsException if the users table is empty, and NullPointerException if any
		// of these fields is missing from the row.
		JsonObject user = start().table("users").get(0).getAsJsonObject();
		Tools.putValue("userId", user.get("userId").getAsString());
		Tools.putValue("registerMobile", user.get("mobile").getAsString());
		Tools.putValue("usertype", user.get("userType").getAsString());
		Tools.putValue("key_tone", user.get("token").getAsString());
		Tools.putValue("nickName", user.get("nickName").getAsString());
		Tools.putValue("roomCode", user.get("newRoomCode").getAsString());
		Tools.putValue("roomName", user.get("roomName").getAsString());
		Tools.putValue("smallCommunityCode", user.get("newSmallCommunityCode").getAsString());
		Tools.putValue("smallCommunityname", user.get("smallCommunityName").getAsString());
	}

	/** The stand-in's stored row of the table whose key holds the value, or null. */
	public static JsonObject row(String table, String key, String value) throws Exception {
		// A linear scan that returns the first match. A row that lacks the key throws
		// NullPointerException instead of being skipped.
		for (JsonElement row : start().table(table)) {
			if (value.equals(row.getAsJsonObject().get(key).getAsString())) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds (10 s at most) and fails past that. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is checked only after a looper pass and a call of the condition, so the
		// condition always gets at least one try.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// The short sleep gives network threads time to post answers that the next idle pass
			// then runs.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the app has had the answers to all the requests it sent. */
	public static void waitForAnswers() throws Exception {
		// Reads the private set of requests still in flight inside the queue held in
		// VolleyRequestManager.mRequestQueue; the set is empty once every answer or error has been
		// delivered.
		final Set<?> open = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(VolleyRequestManager.class, "mRequestQueue"),
				"mCurrentRequests");
		waitFor(() -> {
			// Volley's RequestQueue synchronizes on this same set when it adds and finishes
			// requests, so the emptiness check sees a consistent state.
			synchronized (open) {
				return open.isEmpty();
			}
		});
	}
}
