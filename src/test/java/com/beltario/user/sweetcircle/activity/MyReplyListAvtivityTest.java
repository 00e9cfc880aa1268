/*
 * Robolectric tests for the screen that lists the signed-in user's forum messages, reached by
 * tapping the top-right image of MySweetCircleMainActivity. Each test seeds a post and its
 * messages through Forum, opens the own-forum screen, builds MyReplyListAvtivity from the intent
 * that tap started, and waits on TestBackend until the list fills. The adapter puts a refreshing
 * header at position 0 and the earlier-messages footer at the end. Because of that, message rows
 * start at position 1 and every count is offset by two.
 */
package com.beltario.user.sweetcircle.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyReplyListAvtivityTest {

	private MyReplyListAvtivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
	}

	private ListView list() {
		return ((PullToRefreshListView) activity.findViewById(R.id.myreply_list)).getRefreshableView();
	}

	/** The messages shown, between the refreshing header and the "earlier messages" footer. */
	private int messages() {
		// With a header and a footer always present, an adapter count of 4 means two messages are
		// on screen, and a count of 2 means none.
		return list().getAdapter().getCount() - 2;
	}

	@Test
	public void listsNewThenEarlierMessagesOpensOneAndClearsThem() throws Exception {
		String noteId = Forum.post("1001", "明早停水");
		// The last argument decides where a message appears: the one seeded with "1" shows on the
		// first page, while the one with "0" only appears after the earlier-messages tap below.
		Forum.message(noteId, "几点恢复？", "0");
		Forum.message(noteId, "知道了，谢谢", "1");
		MySweetCircleMainActivity mine = Robolectric.buildActivity(MySweetCircleMainActivity.class).setup().get();
		mine.findViewById(R.id.img_top_right).performClick();
		Intent opened = shadowOf(mine).getNextStartedActivity();
		activity = Robolectric.buildActivity(MyReplyListAvtivity.class, opened).setup().get();
		// The list loads asynchronously, so a count above 2 is the first sign that at least one
		// message row has arrived.
		TestBackend.waitFor(() -> list().getAdapter().getCount() > 2);
		View first = Screens.row(list(), 1);
		assertEquals("李四", text(first, R.id.tx_store_name));
		assertEquals("知道了，谢谢", text(first, R.id.tx_mian_sell));

		// Earlier messages are appended after the new ones, so the first earlier message sits at
		// adapter position fresh + 1; with one new message that is position 2.
		final int fresh = messages();
		activity.findViewById(R.id.tv_more).performClick();
		TestBackend.waitFor(() -> messages() > fresh);
		assertEquals("几点恢复？", ((Map<?, ?>) list().getAdapter().getItem(fresh + 1)).get("discussContent"));

		// Position 1 is the first message row, and opening it must carry that message's note id to
		// the detail screen.
		list().performItemClick(first, 1, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReplyListDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(noteId, detail.getStringExtra("forumNoteId"));

		// Deleting asks for confirmation; after the yes button both the list and the backend's
		// messages for user 1001 must be empty.
		activity.findViewById(R.id.delet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		TestBackend.waitFor(() -> messages() == 0);
		assertNull(TestBackend.row("forumMessages", "userId", "1001"));
	}

	@Test
	public void aTapOnTheEarlierMessagesRowOpensNoMessage() throws Exception {
		Forum.message(Forum.post("1001", "明早停水"), "几点恢复？", "1");
		MySweetCircleMainActivity mine = Robolectric.buildActivity(MySweetCircleMainActivity.class).setup().get();
		mine.findViewById(R.id.img_top_right).performClick();
		activity = Screens.next(mine, MyReplyListAvtivity.class);
		TestBackend.waitFor(() -> messages() > 0);
		// The footer is always the last adapter position, so count - 1 targets it whatever the
		// number of messages.
		int footer = list().getAdapter().getCount() - 1;
		// A null view is enough here, since the footer must start no activity at all.
		list().performItemClick(null, footer, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
