/*
 * Tests the law-advice chat screen against the test backend. setUp starts the backend, signs in
 * and opens the screen, waiting until the list holds more than one row; tearDown pauses and stops
 * that controller. list, last and waitForOneMore read the pull-to-refresh list, whose row 0 is not
 * a message, so the counts below add or subtract one for it. Tests that need other data change the
 * backend's lawMessages table, open a second controller, and in finally remove the added rows and
 * stop that controller so later tests see the seeded table.
 */
package com.beltario.user.law.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LawAdviceActivityTest {

	private Backend backend;
	private ActivityController<LawAdviceActivity> controller;
	private LawAdviceActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		// Started as the message center starts it once the community's law office is found.
		controller = Robolectric.buildActivity(LawAdviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LawAdviceActivity.class)).setup();
		activity = controller.get();
		// More than one row means at least one message is shown besides row 0.
		TestBackend.waitFor(() -> list().getCount() > 1);
	}

	@After
	public void tearDown() {
		// Leaving the screen stops its 30-second reload.
		controller.pause().stop();
	}

	private ListView list() {
		return ((PullToRefreshListView) activity.findViewById(R.id.list_law_advive)).getRefreshableView();
	}

	/** The newest line of the conversation, shown last. */
	private Map<?, ?> last() {
		return (Map<?, ?>) list().getItemAtPosition(list().getCount() - 1);
	}

	private void waitForOneMore(int before) throws Exception {
		// before counts messages without row 0, and the screen shows at most ten, so the expected
		// count is min(10, before + 1) plus row 0: 4 messages before gives 6 rows, 10 before gives
		// 11, not 12.
		TestBackend.waitFor(() -> list().getCount() == Math.min(10, before + 1) + 1);
	}

	@Test
	public void showsTheOfficesRepliesAndAsksInTextPictureAndVoice() throws Exception {
		int office = -1;
		// Starts at 1 to skip row 0 and keeps the index of the last row posted by user L1; office
		// stays -1 if there is none.
		for (int i = 1; i < list().getCount(); i++) {
			office = "L1".equals(((Map<?, ?>) list().getItemAtPosition(i)).get("userId")) ? i : office;
		}
		View reply = Screens.row(list(), office);
		assertEquals("明德律师事务所", text(reply, R.id.tx_nickname));
		assertEquals("建议先发书面催告函，保留证据，必要时起诉。",
				text(reply, R.id.tx_message));
		// The top-right icon starts a dial intent with the office's number.
		activity.findViewById(R.id.img_top_right).performClick();
		assertEquals("tel:0571-88889999", shadowOf(activity).getNextStartedActivity().getData().toString());

		// Messages shown before sending, without row 0.
		int before = list().getCount() - 1;
		type(activity, R.id.et_law, "押金可以不退吗");
		activity.findViewById(R.id.btn_law_commit).performClick();
		waitForOneMore(before);
		assertEquals("押金可以不退吗", last().get("replyContent"));
		assertEquals("张三", last().get("nickName"));

		before = list().getCount() - 1;
		activity.findViewById(R.id.img_law_camera).performClick();
		// The camera icon opens the picker; pickPicture completes it, and the picture is uploaded
		// and sent as a message.
		PropertySteps.pickPicture(activity);
		waitForOneMore(before);
		// The picture path points into the backend's upload folder.
		assertTrue(((String) last().get("replyPicture")).contains("/pictures/upload-"));

		before = list().getCount() - 1;
		activity.findViewById(R.id.img_law_audio).performClick();
		// recordInDialogs returns the bytes it recorded, compared with what the sent audio URL
		// serves.
		byte[] sound = PropertySteps.recordInDialogs("合同在这里");
		waitForOneMore(before);
		assertArrayEquals(sound, PropertySteps.fetch((String) last().get("replyAudio")));
	}

	@Test
	public void pullingDownShowsTheOlderPageOfTwentyMessages() throws Exception {
		JsonArray messages = backend.table("lawMessages");
		int stored = messages.size();
		// Pads the table with copies of the first message up to at least 20 rows and a multiple of
		// ten, so one full page and an older page exist: 13 stored rows grow to 20, 25 grow to 30.
		while (messages.size() < 20 || messages.size() % 10 != 0) {
			messages.add(messages.get(0).deepCopy());
		}
		// A new screen is needed because the one from setUp loaded before the padding.
		ActivityController<LawAdviceActivity> again = Robolectric.buildActivity(LawAdviceActivity.class).setup();
		try {
			ListView rows = ((PullToRefreshListView) again.get().findViewById(R.id.list_law_advive)).getRefreshableView();
			// 11 rows: one full page of ten plus row 0.
			TestBackend.waitFor(() -> rows.getCount() == 11);
			// Selects the top so the pull gesture starts at the start of the list.
			rows.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			View pull = again.get().findViewById(R.id.list_law_advive);
			// The first drag scrolls the list to its top, the second pulls it down.
			for (int i = 0; i < 2; i++) {
				long now = SystemClock.uptimeMillis();
				pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
				pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
			}
			// 21 rows: two pages of ten plus row 0.
			TestBackend.waitFor(() -> rows.getCount() == 21);
		} finally {
			// Removes only the rows added past the seeded count, so later tests see the seeded
			// table.
			while (messages.size() > stored) {
				messages.remove(stored);
			}
			again.pause().stop();
		}
	}

	@Test
	public void tappingASecondVoiceMessageStopsTheFirstOnesAnimation() throws Exception {
		JsonArray messages = backend.table("lawMessages");
		int stored = messages.size();
		// Appends two voice-only messages copied from the first, each with empty content and its
		// own audio file.
		for (String voice : new String[] {"voice-a.aac", "voice-b.aac"}) {
			JsonObject message = messages.get(0).deepCopy().getAsJsonObject();
			message.addProperty("content", "");
			message.addProperty("audio", voice);
			messages.add(message);
		}
		ActivityController<LawAdviceActivity> again = Robolectric.buildActivity(LawAdviceActivity.class).setup();
		try {
			ListView rows = ((PullToRefreshListView) again.get().findViewById(R.id.list_law_advive)).getRefreshableView();
			// The seeded messages, the two voice ones and row 0.
			TestBackend.waitFor(() -> rows.getCount() == stored + 3);
			View[] voices = new View[2];
			for (int i = 0; i < 2; i++) {
				// The voice rows sit at stored + 1 and stored + 2, after row 0 and the seeded
				// messages.
				String url = (String) ((Map<?, ?>) rows.getItemAtPosition(stored + 1 + i)).get("replyAudio");
				// Registers a 3000 ms clip for each URL so ShadowMediaPlayer can prepare it.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
				voices[i] = Screens.row(rows, stored + 1 + i);
			}
			// Starting the second voice while the first plays must stop the first row's animation.
			voices[0].findViewById(R.id.ll_own).performClick();
			voices[1].findViewById(R.id.ll_own).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Drawable first = ((ImageView) voices[0].findViewById(R.id.img_audio)).getDrawable();
			// Passes when the first drawable is no animation or is one that has stopped.
			assertFalse(first instanceof AnimationDrawable && ((AnimationDrawable) first).isRunning());
		} finally {
			while (messages.size() > stored) {
				messages.remove(stored);
			}
			again.pause().stop();
		}
	}

	@Test
	public void closingTheConversationReleasesItsVoicePlayer() throws Exception {
		ActivityController<LawAdviceActivity> again = Robolectric.buildActivity(LawAdviceActivity.class).setup();
		ListView rows = ((PullToRefreshListView) again.get().findViewById(R.id.list_law_advive)).getRefreshableView();
		TestBackend.waitFor(() -> rows.getCount() > 1);
		// Reads the adapter's private mediaPlayer by reflection before the screen is destroyed.
		MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(again.get(), "myadapter"), "mediaPlayer");
		again.pause().stop().destroy();
		// END is the state MediaPlayer enters after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void anEmptyQuestionGetsTheCodesOwnMessage() throws Exception {
		int stored = backend.table("lawMessages").size();
		// Clicks send with nothing typed.
		activity.findViewById(R.id.btn_law_commit).performClick();
		assertEquals("请输入内容后提交", ShadowToast.getTextOfLatestToast());
		// The table keeps its size, so nothing was posted.
		assertEquals(stored, backend.table("lawMessages").size());
	}
}
