/*
 * Robolectric tests for the publishing screen. The main test opens it for a result from the
 * forum's top-right button, waits for the default category, types text, adds one picture through
 * the grid and publishes. It then checks the stored note and that handing the result back makes
 * the forum list the new post first. The second test checks that whitespace-only text is refused
 * with a toast and stores nothing.
 */
package com.beltario.user.sweetcircle.activity;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.sweetcircle.data.SweetCircleMainListData;
import com.beltario.user.util.Tools;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishSweetCircleActivityTest {

	@Before
	public void setUp() throws Exception {
		// As on the forum screen, external storage is mounted before any screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestBackend.signIn();
		Tools.putValue("smallHeadPicPath", "");
	}

	@Test
	public void publishesTextAndAPictureAndTheForumListsIt() throws Exception {
		NewSweetCircleMainActivity forum = Robolectric.buildActivity(NewSweetCircleMainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) forum.findViewById(R.id.mlist)).getRefreshableView();
		// The forum list must have loaded before its top-right button is used, so the later result
		// reload has something to replace.
		TestBackend.waitFor(() -> list.getAdapter().getCount() > 2);
		forum.findViewById(R.id.img_top_right).performClick();
		// The screen is started for a result, so the intent is only peeked at; it is kept to
		// deliver the result back at the end of the test.
		Intent opened = shadowOf(forum).peekNextStartedActivityForResult().intent;
		final PublishSweetCircleActivity publish = Robolectric.buildActivity(PublishSweetCircleActivity.class, opened).setup().get();
		final TextView classify = (TextView) publish.findViewById(R.id.classify);
		// The category label is filled asynchronously with the default type, so the test waits for
		// it before typing.
		TestBackend.waitFor(() -> "邻里互助".equals(classify.getText().toString()));

		type(publish, R.id.edt, "楼下新开了一家面包店");
		publish.findViewById(R.id.img_tackphoto).performClick();
		GridView pictures = (GridView) publish.findViewById(R.id.gv_img);
		// The grid then holds two cells while the stored note gets only one picture, so the grid's
		// count is not the picture count.
		pictures.performItemClick(null, 1, 0);
		Forum.choosePicture(publish);
		assertEquals(2, pictures.getAdapter().getCount());
		publish.findViewById(R.id.btn_publish).performClick();
		// The screen finishes only after the backend has answered the publish request.
		TestBackend.waitFor(publish::isFinishing);

		JsonObject stored = TestBackend.start().table("forumNotes").get(TestBackend.start().table("forumNotes").size() - 1).getAsJsonObject();
		assertEquals("楼下新开了一家面包店", stored.get("content").getAsString());
		assertEquals("1001", stored.get("userId").getAsString());
		assertEquals(1, stored.getAsJsonArray("pictures").size());
		// Passing the publish screen's result code and intent to the forum is what makes it
		// reload, so the new post reaches position 2.
		shadowOf(forum).receiveResult(opened, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		TestBackend.waitFor(() -> "楼下新开了一家面包店".equals(((SweetCircleMainListData) list.getAdapter().getItem(2)).getContent()));
		assertEquals(1, ((SweetCircleMainListData) list.getAdapter().getItem(2)).getPicList().size());
	}

	@Test
	public void anEmptyPostIsNotSent() throws Exception {
		// The number of notes before the attempt, to show that nothing was added.
		int posts = TestBackend.start().table("forumNotes").size();
		PublishSweetCircleActivity publish = Robolectric.buildActivity(PublishSweetCircleActivity.class,
				new Intent().putExtra("type", "1")).setup().get();
		// Text made only of spaces counts as empty, so with no picture either the publish is
		// refused.
		type(publish, R.id.edt, "   ");
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请输入文字内容或者添加图片", ShadowToast.getTextOfLatestToast());
		assertEquals(posts, TestBackend.start().table("forumNotes").size());
	}
}
