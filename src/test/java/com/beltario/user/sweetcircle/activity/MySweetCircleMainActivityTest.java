/*
 * Robolectric tests for MySweetCircleMainActivity against a signed-in test backend. The first
 * posts a note as user 1001, opens the activity and waits for that note at list position 2. It
 * then checks every later row's user, the cached first page and the row's text, and sends a reply
 * through the comment dialog, checking both the row and the backend's forumDiscusses table. The
 * second clicks the background image, picks a picture and waits for a forumBackgrounds row for
 * user 1001. Each test calls open() itself, after setUp, so data it creates exists before the
 * activity first loads.
 */
package com.beltario.user.sweetcircle.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.sweetcircle.data.MySweetCircleBean;
import com.beltario.user.sweetcircle.data.SweetCircleMainListData;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MySweetCircleMainActivityTest {

	private MySweetCircleMainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		Tools.putValue("smallHeadPicPath", "");
	}

	private void open() {
		// setup() runs the activity through create, start and resume, so its views exist and its
		// first list load has begun when this returns.
		activity = Robolectric.buildActivity(MySweetCircleMainActivity.class).setup().get();
	}

	private ListView list() {
		// Adapter counts, items and positions are read from the plain ListView inside the
		// pull-to-refresh wrapper, not from the wrapper.
		return ((PullToRefreshListView) activity.findViewById(R.id.mlist)).getRefreshableView();
	}

	@Test
	public void showsOnlyMyPostsAndRepliesToOne() throws Exception {
		// Posted before open() so the activity's first load can already include this note.
		final String noteId = Forum.post("1001", "谁有多余的纸箱？");
		open();
		// Waits until position 2 holds the new note, so the newest post is shown first; only
		// positions from 2 onward are treated as posts here.
		TestBackend.waitFor(() -> list().getAdapter().getCount() > 2
				&& noteId.equals(((SweetCircleMainListData) list().getAdapter().getItem(2)).getForumNoteId()));
		for (int i = 2; i < list().getAdapter().getCount(); i++) {
			assertEquals("1001", ((SweetCircleMainListData) list().getAdapter().getItem(i)).getUserId());
		}
		// The first page is kept to show before the next answer
		assertTrue(DataBaseHelper.getInstance().getDbUtilsInstance(activity).findAll(MySweetCircleBean.class).get(0).getData()
				.contains(noteId));
		// getChildAt counts only laid-out rows from the first visible one, so with first visible
		// position 1, adapter position 2 is child 1.
		final View row = list().getChildAt(2 - list().getFirstVisiblePosition());
		assertEquals("谁有多余的纸箱？", text(row, R.id.content));

		row.findViewById(R.id.img_comment).performClick();
		// Clicking the comment icon opens the reply dialog, which is the most recently created
		// dialog.
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.reply_edt)).setText("我有两个");
		reply.findViewById(R.id.btn_send_reply).performClick();
		// Held in a final local so the waitFor lambda can read it after the send click.
		final LinearLayout replies = (LinearLayout) row.findViewById(R.id.ll_reply);
		TestBackend.waitFor(() -> replies.getChildCount() == 1);
		// Only the ending ": 我有两个" is checked; the text before the colon is left unchecked.
		assertTrue(((TextView) replies.getChildAt(0).findViewById(R.id.textView1)).getText().toString().endsWith(": 我有两个"));
		// The reply must also reach the backend, stored under the same note id.
		assertEquals("我有两个", TestBackend.row("forumDiscusses", "forumNoteId", noteId).get("content").getAsString());
	}

	@Test
	public void setsMyForumBackground() throws Exception {
		open();
		TestBackend.waitFor(() -> list().getAdapter().getCount() > 2);
		activity.findViewById(R.id.img_mybackround).performClick();
		Forum.choosePicture(activity);
		TestBackend.waitFor(() -> TestBackend.row("forumBackgrounds", "userId", "1001") != null);
		assertTrue(TestBackend.row("forumBackgrounds", "userId", "1001").get("backgroundPicture").getAsString().startsWith("upload-"));
	}
}
