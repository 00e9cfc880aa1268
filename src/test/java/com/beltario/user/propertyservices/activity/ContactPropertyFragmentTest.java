/*
 * Robolectric tests of the complaint tab of PropertyMainActivity. setUp signs in, resets the click
 * guards, opens the activity and switches to the complaint tab. It then waits until the type list
 * has loaded and its first type shows, and fills in the contact name and phone, so tests only
 * supply a type and a text. A sent complaint is checked as the last row of the backend's
 * complaints table.
 */
package com.beltario.user.propertyservices.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ContactPropertyFragmentTest {

	private Backend backend;
	private PropertyMainActivity activity;
	private View root;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		// Without this, the guard could swallow the submit tap as a repeat of an earlier test's
		// click.
		PropertySteps.freshStart();
		// A phone has been on for a while before the app starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		activity = Screens.open(PropertyMainActivity.class);
		activity.findViewById(R.id.rb_contact_property).performClick();
		// Idling runs the tab switch, so the fragment manager holds the complaint fragment.
		shadowOf(Looper.getMainLooper()).idle();
		// All lookups go through this fragment's view, since the fields live there rather than in
		// the activity's own layout.
		root = activity.getSupportFragmentManager().getFragments().get(0).getView();
		TestBackend.waitFor(() -> text(root, R.id.select_property_view).equals("环境卫生"));
		((EditText) root.findViewById(R.id.contact_edit)).setText("张三");
		((EditText) root.findViewById(R.id.phone_edit)).setText("13800000001");
	}

	@Test
	public void complainsWithTheChosenType() throws Exception {
		root.findViewById(R.id.select_property_view).performClick();
		ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
		// Row 1 is the second type; its cost id 202 is checked on the stored row below.
		Screens.tap(types, 1);
		assertEquals("噪音扰民", text(root, R.id.select_property_view));
		((EditText) root.findViewById(R.id.content_edit)).setText("楼上夜里装修很吵");
		root.findViewById(R.id.btn_submit).performClick();

		TestBackend.waitFor(() -> activity.getString(R.string.commit_success).equals(ShadowToast.getTextOfLatestToast()));
		JsonArray complaints = backend.table("complaints");
		// Rows are appended, so the last one is the complaint just sent.
		JsonObject complaint = complaints.get(complaints.size() - 1).getAsJsonObject();
		assertEquals("楼上夜里装修很吵", complaint.get("serviceContent").getAsString());
		assertEquals("202", complaint.get("costId").getAsString());
		assertEquals("R1-1-101", complaint.get("roomCode").getAsString());
		// A successful submit clears the content field.
		assertEquals("", text(root, R.id.content_edit));
	}

	@Test
	public void anEmptyComplaintIsNotSent() throws Exception {
		int stored = backend.table("complaints").size();
		// With no content, the tap is refused on the device: the generic input error shows and the
		// table keeps its size.
		root.findViewById(R.id.btn_submit).performClick();
		assertEquals(activity.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
		assertEquals(stored, backend.table("complaints").size());
	}
}
