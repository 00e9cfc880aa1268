/*
 * Sends a property suggestion with a voice note and checks that text with emoji is refused. The
 * setup starts the backend, signs in, resets the property state and opens the screen, then picks
 * the first of the three suggestion types from the type dialog. The tap helper presses a button of
 * the latest alert dialog and idles the main looper so that the work it posts has run before the
 * next step.
 */
package com.beltario.user.suggestion;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SuggestionPreviewActivityTest {

	private Backend backend;
	private SuggestionPreviewActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		// The state is reset so the type list and voice notes start the same in every test.
		PropertySteps.freshStart();
		activity = Screens.open(SuggestionPreviewActivity.class);
		activity.findViewById(R.id.suggest_spinner).performClick();
		final ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
		// The type list fills in asynchronously, so the tap waits until all three types are there.
		TestBackend.waitFor(() -> types.getAdapter().getCount() == 3);
		Screens.tap(types, 0);
	}

	/**
	 * Presses the given button of the latest alert dialog, then idles the main looper so the
	 * dialog's follow-up work has run before the test goes on.
	 */
	private static void tap(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsASuggestionWithAVoiceNote() throws Exception {
		type(activity, R.id.et_tsjy, "希望增加儿童游乐设施");
		GridView voices = (GridView) activity.findViewById(R.id.gv_radio);
		// The first cell of the voice grid starts a recording; the first positive button starts
		// speaking and the second one ends it.
		Screens.tap(voices, 0);
		tap(DialogInterface.BUTTON_POSITIVE);
		PropertySteps.speak("最好在中心花园");
		tap(DialogInterface.BUTTON_POSITIVE);
		// The grid grows from 1 to 2 cells once the note is added, so the submit is sent with it.
		TestBackend.waitFor(() -> voices.getAdapter().getCount() == 2);
		activity.findViewById(R.id.btn_submit).performClick();

		TestBackend.waitFor(activity::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonArray complaints = backend.table("complaints");
		JsonObject suggestion = complaints.get(complaints.size() - 1).getAsJsonObject();
		assertEquals("希望增加儿童游乐设施", suggestion.get("serviceContent").getAsString());
		// The cost id is the one of the first suggestion type chosen in the setup.
		assertEquals("201", suggestion.get("costId").getAsString());
		assertEquals(1, suggestion.getAsJsonArray("audios").size());
	}

	@Test
	public void refusesEmoji() throws Exception {
		// The text ends in an emoji written as a surrogate pair, which the screen must refuse
		// before sending.
		type(activity, R.id.et_tsjy, "太吵了\uD83D\uDE21");
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("不允许输入特殊字符和表情", ShadowToast.getTextOfLatestToast());
	}
}
