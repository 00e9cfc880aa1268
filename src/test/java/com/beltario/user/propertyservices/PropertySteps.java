/*
 * Static helpers that play the user's part in the photo picker, the time wheel, the voice
 * recorders and the click guards, plus two raw HTTP calls to the test backend. pickPicture chains
 * two result hand-offs. The host's request starts the picker, and the picker's own request is
 * answered with a content URI that serves a PNG from the stubs folder. The picker's result is then
 * passed back to the host. speak writes bytes where the recorder's file lives, so it must run
 * between the taps that start and stop recording.
 */
package com.beltario.user.propertyservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.audio.MediaRecorderUtil;
import com.beltario.user.view.ButtonSingle;
import com.beltario.user.view.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

/**
 * Steps the repair, complaint and suggestion screens share: what a user does in the photo picker,
 * the time wheel and the recorder.
 */
public class PropertySteps {

	/**
	 * As after a new start of the app: the click guards, which keep the last click's time, let the
	 * first click through (each test's clock starts at the same time).
	 */
	public static void freshStart() {
		ReflectionHelpers.setStaticField(ButtonSingle.class, "lastClickTime", -1000L);
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", -1000L);
	}

	/** The picker the screen started: the user picks one picture, which is uploaded and handed back. */
	public static void pickPicture(Activity host) throws Exception {
		// The request the tapped control made; if none is pending this is null and the next line
		// throws.
		ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		// The class comes from the intent, so whichever PhotoMultipleActivity subclass the screen
		// asked for is built, with the screen's own extras.
		final Activity photo = Robolectric.buildActivity(Class.forName(pick.intent.getComponent().getClassName())
				.asSubclass(PhotoMultipleActivity.class), pick.intent).setup().get();
		Uri picture = Uri.parse("content://media/external/images/1");
		final byte[] png = Files.readAllBytes(Paths.get("stubs/backend/pictures/repair_gray.png"));
		// Each read of the URI gets a fresh stream over the same bytes, so the picture can be
		// opened more than once.
		shadowOf(photo.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
		// Answers the picker's own request with RESULT_OK and the URI, as a gallery would.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picture));
		// The picker finishes only after its upload, so its result code and intent are set by
		// then.
		TestBackend.waitFor(photo::isFinishing);
		shadowOf(host).receiveResult(pick.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
	}

	/** Takes the time the wheel shows (now) and returns it as shown. */
	public static void takeTimeFromWheel() {
		// The latest popup of the application is the wheel the preceding tap opened; confirming
		// keeps the time it preselected.
		PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		wheel.getContentView().findViewById(R.id.btn_ok).performClick();
	}

	/** What the device's recorder writes while recording (the host's recorder writes nothing). */
	public static byte[] speak(String words) throws Exception {
		// The path comes from MediaRecorderUtil so the file lands where the app reads it. mkdirs
		// covers a parent missing on a fresh run.
		File file = new File(new MediaRecorderUtil().getAppRecoderPath());
		file.getParentFile().mkdirs();
		byte[] sound = words.getBytes("UTF-8");
		// Replaces any earlier recording; empty words give an empty file.
		Files.write(file.toPath(), sound);
		return sound;
	}

	/**
	 * The recorder of the chat and question screens: the user agrees to record, says the words and
	 * taps done.
	 */
	public static byte[] recordInDialogs(String words) throws Exception {
		// The first dialog asks to record, and its positive button starts recording. Idling the
		// looper then shows the recording dialog, whose positive button ends it after the words
		// are written.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog recording = ShadowAlertDialog.getLatestAlertDialog();
		byte[] sound = speak(words);
		recording.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return sound;
	}

	/** Sends the stand-in what the app sends it, and returns its answer. */
	public static JsonObject post(String path, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("beltario.port")
				+ path).openConnection();
		// Asking for output turns the request into a POST; no content type is set.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		// For an error status getInputStream throws, so a refused call fails the step instead of
		// returning a body.
		try (InputStream in = connection.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
		}
	}

	/** What the stand-in serves at the address. */
	public static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
