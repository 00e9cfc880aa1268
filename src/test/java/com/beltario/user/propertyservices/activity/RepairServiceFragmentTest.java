/*
 * Robolectric tests of the repair tab of PropertyMainActivity, the tab the activity opens on.
 * setUp waits for the second fragment and for both its defaults to load: the current room's
 * address and a service type other than the prompt. Tests then fill the form, including the time
 * wheel, the picture picker and the voice dialog, all driven through PropertySteps. They check the
 * last row of the backend's repairs table and that the form resets after a send.
 */
package com.beltario.user.propertyservices.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RepairServiceFragmentTest {

	private Backend backend;
	private PropertyMainActivity activity;
	private View root;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		PropertySteps.freshStart();
		// A phone has been on for a while before the app starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// Started as the home screen's property entry starts it: the repair tab comes first.
		activity = Screens.open(PropertyMainActivity.class);
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_repair_services)).isChecked());
		// The repair fragment is the second one the manager holds, so setUp waits until there are
		// two.
		TestBackend.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
		root = activity.getSupportFragmentManager().getFragments().get(1).getView();
		// The type view shows the prompt string until the type list arrives; waiting past it means
		// a real default was chosen.
		TestBackend.waitFor(() -> text(root, R.id.address_edit).equals("阳光花园1栋1单元101")
				&& !text(root, R.id.select_property_view).equals(activity.getString(R.string.select_services_type)));
	}

	@Test
	public void reportsARepairWithTimePictureAndVoiceNote() throws Exception {
		assertEquals("水电维修", text(root, R.id.select_property_view));
		((EditText) root.findViewById(R.id.content_edit)).setText("厨房水管漏水");
		((EditText) root.findViewById(R.id.contact_edit)).setText("张三");
		((EditText) root.findViewById(R.id.phone_edit)).setText("13800000001");
		root.findViewById(R.id.order_time_view).performClick();
		PropertySteps.takeTimeFromWheel();
		// Read back after confirming, to compare with the stored needFinishedTime.
		String time = text(root, R.id.order_time_view);

		root.findViewById(R.id.add_img_ico).performClick();
		PropertySteps.pickPicture(activity);
		// One pick gives one grid cell.
		assertEquals(1, ((GridView) root.findViewById(R.id.gv_img)).getAdapter().getCount());

		root.findViewById(R.id.add_voice).performClick();
		Dialog voiceDialog = ShadowDialog.getLatestDialog();
		// The same button starts and stops recording, so speak must run between its two taps.
		View recorder = voiceDialog.findViewById(R.id.radio_btn);
		recorder.performClick();
		byte[] sound = PropertySteps.speak("请尽快来修");
		recorder.performClick();
		// The counter on the form shows the number of accepted recordings.
		TestBackend.waitFor(() -> text(root, R.id.radio_num).equals("1"));
		assertEquals(1, ((LinearLayout) voiceDialog.findViewById(R.id.ll_voice_list)).getChildCount());
		// Closing the dialog first lets the submit tap reach the form.
		voiceDialog.dismiss();

		root.findViewById(R.id.btn_submit).performClick();
		TestBackend.waitFor(() -> activity.getString(R.string.commit_success).equals(ShadowToast.getTextOfLatestToast()));
		JsonArray repairs = backend.table("repairs");
		JsonObject repair = repairs.get(repairs.size() - 1).getAsJsonObject();
		assertEquals("厨房水管漏水", repair.get("serviceContent").getAsString());
		// Cost id 101 belongs to the default type shown at setUp.
		assertEquals("101", repair.get("costId").getAsString());
		assertEquals("阳光花园1栋1单元101", repair.get("orderAddress").getAsString());
		assertEquals(time, repair.get("needFinishedTime").getAsString());
		assertEquals(1, repair.getAsJsonArray("pictures").size());
		String voice = repair.getAsJsonArray("audios").get(0).getAsString();
		// Fetching the stored audio name and comparing bytes proves the upload round trip.
		assertArrayEquals(sound, PropertySteps.fetch("http://127.0.0.1:" + backend.port() + "/audio/" + voice));
		// 提交后表单清空
		assertEquals("", text(root, R.id.content_edit));
		// The voice counter is hidden again once the form is cleared.
		assertEquals(View.GONE, root.findViewById(R.id.radio_num).getVisibility());
	}

	@Test
	public void anEmptyDescriptionGetsTheCodesOwnMessage() throws Exception {
		int stored = backend.table("repairs").size();
		((EditText) root.findViewById(R.id.contact_edit)).setText("张三");
		((EditText) root.findViewById(R.id.phone_edit)).setText("13800000001");
		root.findViewById(R.id.order_time_view).performClick();
		PropertySteps.takeTimeFromWheel();
		// With time and contact filled but no description, the repair-specific
		// input_property_error shows, and nothing is stored.
		root.findViewById(R.id.btn_submit).performClick();
		assertEquals(activity.getString(R.string.input_property_error), ShadowToast.getTextOfLatestToast());
		assertEquals(stored, backend.table("repairs").size());
	}

	@Test
	public void anEmptyRecordingIsRefusedAndNotAdded() throws Exception {
		root.findViewById(R.id.add_voice).performClick();
		View recorder = ShadowDialog.getLatestDialog().findViewById(R.id.radio_btn);
		recorder.performClick();
		// An empty file is refused with a toast, and the counter stays hidden.
		PropertySteps.speak("");
		recorder.performClick();
		TestBackend.waitFor(() -> "录音为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, root.findViewById(R.id.radio_num).getVisibility());
	}
}
