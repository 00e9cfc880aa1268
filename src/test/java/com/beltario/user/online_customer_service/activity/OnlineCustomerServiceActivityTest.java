/*
 * Submits a customer service question with a service type, text, a picture and a recording, then
 * opens the question's conversation screen to check that they are shown. setUp advances the main
 * looper clock by a minute before opening the screen. It then waits until the type selector shows
 * its placeholder, which marks the form as ready. add and chooseType drive the form's grids and
 * its type dialog. The second test checks the order of the form's checks and that no question
 * reaches the customers table.
 */
package com.beltario.user.online_customer_service.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.newmessage.activity.ServiceMessageDetailActivity;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OnlineCustomerServiceActivityTest {

	private Backend backend;
	private OnlineCustomerServiceActivity activity;
	private View root;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		PropertySteps.freshStart();
		// A phone has been on for a while before the app starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// Started as the home screen's customer service entry starts it.
		activity = Screens.open(OnlineCustomerServiceActivity.class);
		// The form is the activity's first fragment, and all form views are found under its root.
		root = activity.getSupportFragmentManager().getFragments().get(0).getView();
		TestBackend.waitFor(() -> text(root, R.id.suggest_spinner).equals("请选择服务类型"));
	}

	/** Taps the last cell of a grid, where pictures and recordings are added. */
	private void add(int grid) {
		AbsListView cells = (AbsListView) root.findViewById(grid);
		// The last cell is the add cell, so its index is the adapter count minus one.
		int last = cells.getAdapter().getCount() - 1;
		Screens.tap(cells, last);
	}

	private void chooseType(int row) {
		root.findViewById(R.id.suggest_spinner).performClick();
		// The types are listed in an alert dialog, and row numbers are positions in that dialog's
		// list.
		ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
		Screens.tap(types, row);
	}

	@Test
	public void asksWithPictureAndVoiceAndTheConversationShowsTheQuestion() throws Exception {
		assertEquals("scities客服", text(activity, R.id.tx_Communityname));
		chooseType(1);
		assertEquals("停车咨询", text(root, R.id.suggest_spinner));
		((EditText) root.findViewById(R.id.et_tsjy)).setText("访客车辆可以停多久");
		add(R.id.gv_img);
		PropertySteps.pickPicture(activity);
		add(R.id.gv_radio);
		PropertySteps.recordInDialogs("访客停车");
		// 2 cells means the recording plus the add cell, so the test waits for this before
		// submitting.
		TestBackend.waitFor(() -> ((AbsListView) root.findViewById(R.id.gv_radio)).getAdapter().getCount() == 2);

		root.findViewById(R.id.btn_submit).performClick();
		// The form finishes after a successful submit, so isFinishing marks the end of the
		// request.
		TestBackend.waitFor(activity::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonArray customers = backend.table("customers");
		// The newest customers row is the question just stored.
		JsonObject question = customers.get(customers.size() - 1).getAsJsonObject();
		assertEquals("停车咨询", question.get("serviceName").getAsString());
		// The room code is never entered on the form, yet it is expected on the stored row.
		assertEquals("R1-1-101", question.get("roomCode").getAsString());

		// The message center opens the question's conversation from the message it brought.
		final ServiceMessageDetailActivity conversation = Robolectric.buildActivity(ServiceMessageDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServiceMessageDetailActivity.class)
						.putExtra("customerId", question.get("id").getAsString()).putExtra("consultingType", "0")).setup().get();
		final TextView content = (TextView) conversation.findViewById(R.id.tx_message_detail_content);
		// Waits for both the reply area and the question content to fill before checking either.
		TestBackend.waitFor(() -> conversation.findViewById(R.id.tx_message).getVisibility() == View.VISIBLE && content.length() > 0);
		assertEquals("访客车辆可以停多久", content.getText().toString());
		// The _1 rows are expected to show the question's picture and recording.
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.ll_messageimages_1).getVisibility());
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.ll_radios_1).getVisibility());
	}

	@Test
	public void anEmptyQuestionGetsTheCodesOwnMessage() throws Exception {
		int stored = backend.table("customers").size();
		root.findViewById(R.id.btn_submit).performClick();
		// The type is checked first: with nothing filled in, the type message appears.
		assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
		PropertySteps.freshStart();
		chooseType(0);
		root.findViewById(R.id.btn_submit).performClick();
		// With a type chosen but no text or recording, the content message appears instead.
		assertEquals("请填写您的投诉意见或者录制语音", ShadowToast.getTextOfLatestToast());
		// Neither rejected submit added a customers row.
		assertEquals(stored, backend.table("customers").size());
	}
}
