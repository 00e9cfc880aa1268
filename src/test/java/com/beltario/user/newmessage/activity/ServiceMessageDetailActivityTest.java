/*
 * Tests the customer-service conversation screen. setUp opens it for customer 1 and consulting
 * type 0 and waits for the backend's pending answers. list and last read the on-screen
 * pull-to-refresh list, whose row 0 is not a reply; stored reads the newest row of the backend's
 * customerReplies table. Text, picture and voice replies are sent through the UI and checked in
 * the list and, for the type, in the table. One test reopens the screen to check that both voice
 * players it creates are released.
 */
package com.beltario.user.newmessage.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ServiceMessageDetailActivityTest {

	private Backend backend;
	private ServiceMessageDetailActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		// Started as the message center starts it for a customer service message.
		activity = Screens.open(ServiceMessageDetailActivity.class, "customerId", "1", "consultingType", "0");
		// The question and its replies, asked for apart
		TestBackend.waitForAnswers();
	}

	private ListView list() {
		return ((PullToRefreshListView) activity.findViewById(R.id.list_message_advive)).getRefreshableView();
	}

	/** The newest line of the conversation, shown last. */
	private Map<?, ?> last() {
		return (Map<?, ?>) list().getItemAtPosition(list().getCount() - 1);
	}

	/** The newest line that the stand-in stored. */
	private JsonObject stored() {
		JsonArray replies = backend.table("customerReplies");
		return replies.get(replies.size() - 1).getAsJsonObject();
	}

	/** Waits for the conversation to show one more line than the stand-in held before. */
	private void waitForOneMore(int before) throws Exception {
		// before counts messages without row 0; at most ten are shown, so 10 before still expects
		// 11 rows and 3 before expects 5.
		TestBackend.waitFor(() -> list().getCount() == Math.min(10, before + 1) + 1);
	}

	@Test
	public void showsTheQuestionAndItsRepliesAndRepliesInTextPictureAndVoice() throws Exception {
		assertEquals("物业咨询", text(activity, R.id.tx_message_detail_title));
		assertEquals("小区停车位怎么申请？", text(activity, R.id.tx_message_detail_content));
		// Row 1 holds the first reply, after row 0.
		assertEquals("您好，请携带行驶证到物业服务中心登记。", ((Map<?, ?>) list().getItemAtPosition(1)).get("replyContent"));

		type(activity, R.id.et_message, "需要带身份证吗");
		activity.findViewById(R.id.btn_message_commit).performClick();
		waitForOneMore(list().getCount() - 1);
		assertEquals("需要带身份证吗", last().get("replyContent"));
		View line = Screens.row(list(), list().getCount() - 1);
		assertEquals("需要带身份证吗", text(line, R.id.tx_message));
		// A successful send clears the input box.
		assertEquals("", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());

		int before = list().getCount() - 1;
		activity.findViewById(R.id.img_message_camera).performClick();
		PropertySteps.pickPicture(activity);
		waitForOneMore(before);
		// replyType "1" marks a picture reply, both in the list and in the stored row.
		assertEquals("1", last().get("replyType"));
		assertEquals("1", stored().get("replyType").getAsString());

		before = list().getCount() - 1;
		activity.findViewById(R.id.img_message_audio).performClick();
		byte[] sound = PropertySteps.recordInDialogs("停车场在哪里");
		waitForOneMore(before);
		// A voice reply has replyType "2", and its replyContent is the audio URL, whose bytes must
		// match the recording.
		assertEquals("2", last().get("replyType"));
		assertArrayEquals(sound, PropertySteps.fetch((String) last().get("replyContent")));
	}

	@Test
	public void replyingAndClosingReleaseTheConversationsVoicePlayers() throws Exception {
		JsonArray replies = backend.table("customerReplies");
		int stored = replies.size();
		// A second screen with the same intent, so the adapters read below belong to one
		// controlled instance.
		ActivityController<ServiceMessageDetailActivity> again = Robolectric.buildActivity(ServiceMessageDetailActivity.class,
				activity.getIntent()).setup();
		try {
			ServiceMessageDetailActivity screen = again.get();
			TestBackend.waitForAnswers();
			// The adapter's private player, read by reflection before the reply is sent.
			MediaPlayer first = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "myadapter"), "mediaPlayer");
			// A sent reply reloads page 1, which builds a new adapter with a player of its own.
			type(screen, R.id.et_message, "需要带身份证吗");
			screen.findViewById(R.id.btn_message_commit).performClick();
			// Waits until the reload has swapped in an adapter with a different player.
			TestBackend.waitFor(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "myadapter"), "mediaPlayer") != first);
			MediaPlayer second = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "myadapter"), "mediaPlayer");
			// Destroying the screen must release the player of the replaced adapter as well as the
			// current one.
			again.pause().stop().destroy();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
		} finally {
			// Removes the reply sent here so the table is back to its seeded size.
			while (replies.size() > stored) {
				replies.remove(stored);
			}
		}
	}

	@Test
	public void anEmptyReplyIsNotSent() throws Exception {
		int stored = backend.table("customerReplies").size();
		// Sending with an empty box shows the prompt and stores nothing.
		activity.findViewById(R.id.btn_message_commit).performClick();
		assertEquals("请输入内容后提交", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, backend.table("customerReplies").size());
	}
}
