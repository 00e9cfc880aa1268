/*
 * Robolectric tests for the detail screen of one forum post, opened with the note id and a
 * noteSource of "1" as the messages list opens it. They cover replying to the post and to a reply,
 * showing eight replies until more is tapped, praising and taking the praise back, deleting the
 * user's own reply and post, and the share dialog. Posts seeded as user 1002 belong to someone
 * else, so their delete icon stays hidden. Posts seeded as 1001 belong to the signed-in user and
 * can be deleted.
 */
package com.beltario.user.sweetcircle.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReplyListDetailActivityTest {

	private ReplyListDetailActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
	}

	/** Opens the post as the forum messages open it, and waits for it to show. */
	private void open(String noteId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyListDetailActivity.class)
				.putExtra("forumNoteId", noteId).putExtra("noteSource", "1");
		// setup() runs the screen through to resumed, but the post and its replies arrive later,
		// so each test waits before it asserts.
		activity = Robolectric.buildActivity(ReplyListDetailActivity.class, intent).setup().get();
	}

	private ListView replies() {
		return (ListView) activity.findViewById(R.id.list_reply);
	}

	private TextView reply(int index) {
		// Every reply row shows its whole author-and-text line in textView1, so tests compare the
		// full line.
		return (TextView) Screens.row(replies(), index).findViewById(R.id.textView1);
	}

	private void send(String text) {
		// type fills the reply box and the send button submits it; the input panel must already be
		// open.
		type(activity, R.id.reply_edt, text);
		activity.findViewById(R.id.btn_send_reply).performClick();
	}

	@Test
	public void repliesToThePostAndToAReply() throws Exception {
		String noteId = Forum.post("1002", "小区花园的桂花开了");
		Forum.reply(noteId, "有人一起去看吗？");
		open(noteId);
		// The reply adapter is only set once the backend answers, so the wait checks for null
		// before counting.
		TestBackend.waitFor(() -> replies().getAdapter() != null && replies().getAdapter().getCount() == 1);
		assertEquals("李四", text(activity, R.id.author_name));
		assertEquals("小区花园的桂花开了", text(activity, R.id.content));
		// The delete icon stays hidden on a post that user 1002 wrote.
		assertEquals(View.GONE, activity.findViewById(R.id.img_delet).getVisibility());

		activity.findViewById(R.id.img_comment).performClick();
		// Tapping the comment icon opens the input panel; a successful send closes it again, as
		// checked below.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_parent).getVisibility());
		send("桂花真香");
		TestBackend.waitFor(() -> replies().getAdapter().getCount() == 2);
		assertEquals(View.GONE, activity.findViewById(R.id.rl_parent).getVisibility());
		// Runs of whitespace are collapsed so that only the author, separator and text are
		// compared.
		assertEquals("张三 : 桂花真香", reply(1).getText().toString().replaceAll("\\s+", " "));

		// Tapping the first reply makes it the target, so the next send is an answer to that reply
		// rather than to the post.
		Forum.tap(reply(0), 0);
		send("我去！");
		TestBackend.waitFor(() -> replies().getAdapter().getCount() == 3);
		// An answer to a reply names both authors with the word for "reply to" between them.
		assertEquals("张三 回复 李四: 我去！", reply(2).getText().toString().replaceAll("\\s+", " "));
		JsonObject stored = TestBackend.row("forumMessages", "discussContent", "我去！");
		// The message row for the answer goes to user 1002, whose reply was answered.
		assertEquals("1002", stored.get("userId").getAsString());
	}

	@Test
	public void showsEightRepliesUntilMoreIsTapped() throws Exception {
		String noteId = Forum.post("1002", "电梯今天检修");
		for (int i = 1; i <= 9; i++) {
			Forum.reply(noteId, "收到" + i);
		}
		open(noteId);
		// Nine replies are seeded, but only eight are listed at first, and the more-replies
		// control is visible.
		TestBackend.waitFor(() -> replies().getAdapter() != null && replies().getAdapter().getCount() == 8);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.moreReply).getVisibility());
		activity.findViewById(R.id.moreReply).performClick();
		// The count is read right after the click with no wait, so expanding uses the replies
		// already loaded.
		assertEquals(9, replies().getAdapter().getCount());
	}

	@Test
	public void praisesAndTakesThePraiseBack() throws Exception {
		final String noteId = Forum.post("1002", "今晚有流星雨");
		open(noteId);
		final GridView men = (GridView) activity.findViewById(R.id.gv_shareman);
		TestBackend.waitFor(() -> men.getAdapter() != null);
		// The first tap praises the post: the user appears in the praise grid, the icon turns to
		// the heart and a praise row is stored.
		activity.findViewById(R.id.img_zan).performClick();
		TestBackend.waitFor(() -> men.getAdapter().getCount() == 1);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.heart, shadowOf(((ImageView) activity.findViewById(R.id.img_zan)).getDrawable()).getCreatedFromResId());
		assertNotNull(TestBackend.row("forumPraises", "forumNoteId", noteId));

		// A second tap on the same icon undoes the praise, which empties the grid and removes the
		// row.
		activity.findViewById(R.id.img_zan).performClick();
		TestBackend.waitFor(() -> men.getAdapter().getCount() == 0);
		assertEquals("已取消点赞", ShadowToast.getTextOfLatestToast());
		assertNull(TestBackend.row("forumPraises", "forumNoteId", noteId));
	}

	@Test
	public void deletesOwnReplyThenOwnPost() throws Exception {
		String noteId = Forum.post("1001", "出一辆自行车");
		open(noteId);
		TestBackend.waitFor(() -> replies().getAdapter() != null);
		activity.findViewById(R.id.img_comment).performClick();
		send("八成新");
		TestBackend.waitFor(() -> replies().getAdapter().getCount() == 1);

		// On the user's own reply, a tap opens a delete confirmation instead of choosing a reply
		// target.
		Forum.tap(reply(0), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		TestBackend.waitFor(() -> replies().getAdapter().getCount() == 0);
		assertNull(TestBackend.row("forumDiscusses", "forumNoteId", noteId));

		// Deleting the user's own post also asks for confirmation, and the screen finishes once
		// the backend has removed the note.
		activity.findViewById(R.id.img_delet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		TestBackend.waitFor(activity::isFinishing);
		assertNull(TestBackend.row("forumNotes", "forumNoteId", noteId));

		// Reopening a note that no longer exists hides the whole post view rather than showing an
		// empty post.
		open(noteId);
		TestBackend.waitFor(() -> activity.findViewById(R.id.parentview).getVisibility() == View.GONE);
	}

	@Test
	public void sharesThroughTheShareService() throws Exception {
		open(Forum.post("1002", "周末跳蚤市场"));
		TestBackend.waitFor(() -> replies().getAdapter() != null);
		activity.findViewById(R.id.img_share).performClick();
		AlertDialog platforms = (AlertDialog) ShadowDialog.getLatestDialog();
		// The share dialog lists three platforms, and picking the first one gives a toast that
		// contains the post's text.
		assertEquals(3, platforms.getListView().getCount());
		shadowOf(platforms).clickOnItem(0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("周末跳蚤市场"));
	}
}
