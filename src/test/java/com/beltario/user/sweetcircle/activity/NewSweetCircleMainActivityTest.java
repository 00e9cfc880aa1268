package com.beltario.user.sweetcircle.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.sweetcircle.data.SweetCircleMainListData;
import com.beltario.user.util.Tools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewSweetCircleMainActivityTest {

	private NewSweetCircleMainActivity activity;

	@Before
	public void setUp() throws Exception {
		// the list's picture adapters keep their cache on the storage card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestBackend.signIn();
		Tools.putValue("smallHeadPicPath", "");
	}

	private void show() {
		activity = Robolectric.buildActivity(NewSweetCircleMainActivity.class).setup().get();
	}

	private ListView list() {
		return ((PullToRefreshListView) activity.findViewById(R.id.mlist)).getRefreshableView();
	}

	/** The posts shown, after the refreshing header and the user header. */
	private int posts() {
		return list().getAdapter().getCount() - 2;
	}

	private SweetCircleMainListData post(int index) {
		return (SweetCircleMainListData) list().getAdapter().getItem(index + 2);
	}

	@Test
	public void showsTheNewestPostsPageByPageAndTheNewMessages() throws Exception {
		Forum.message(Forum.post("1002", "小区停车位调整"), "收到", "1");
		// The newest post is longer than five lines.
		Forum.post("1002", "车位调整说明\n一、地面车位\n二、地下车位\n三、临时车位\n四、访客车位\n五、办理时间");
		int total = 0;
		int fresh = 0;
		for (JsonElement note : TestBackend.start().table("forumNotes")) {
			total += "XQ001".equals(note.getAsJsonObject().get("smallCommunityCode").getAsString()) ? 1 : 0;
		}
		for (JsonElement message : TestBackend.start().table("forumMessages")) {
			JsonObject row = message.getAsJsonObject();
			fresh += row.get("userId").getAsString().equals("1001") && row.get("status").getAsString().equals("1") ? 1 : 0;
		}
		show();
		TestBackend.waitFor(() -> posts() == 10);
		JsonObject newest = TestBackend.start().table("forumNotes").get(TestBackend.start().table("forumNotes").size() - 1).getAsJsonObject();
		assertEquals(newest.get("content").getAsString(), post(0).getContent());
		View row = Screens.row(list(), 2);
		assertEquals(post(0).getNickName(), text(row, R.id.author_name));
		shadowOf(Looper.getMainLooper()).idle();
		View shown = list().getChildAt(2 - list().getFirstVisiblePosition());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.morecontent).getVisibility());

		TextView badge = (TextView) activity.findViewById(R.id.tv_myreply);
		TestBackend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("您有" + fresh + "条新消息", badge.getText().toString());

		Screens.pullUp(activity.findViewById(R.id.mlist), list());
		final int expected = Math.min(total, 20);
		TestBackend.waitFor(() -> posts() == expected);
	}

	@Test
	public void showsOnlyThePostsOfTheChosenType() throws Exception {
		show();
		TestBackend.waitFor(() -> posts() == 10);
		activity.findViewById(R.id.ll_class).performClick();
		ListView types = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.poplist);
		assertEquals("全部", ((TextView) Screens.row(types, 0).findViewById(R.id.tv_conent)).getText().toString());
		types.performItemClick(null, 2, 2);
		assertEquals("闲置转让", text(activity, R.id.tv_title));
		TestBackend.waitFor(() -> posts() > 0 && posts() < 10);
		for (int i = 0; i < posts(); i++) {
			assertEquals("闲置转让", post(i).getLabelName());
		}
		assertTrue(posts() >= 3);
	}
}
