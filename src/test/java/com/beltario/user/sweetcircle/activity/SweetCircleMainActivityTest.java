/*
 * A Robolectric test for the older forum main screen, whose plain ListView holds maps rather than
 * data objects and has no header rows. The first page must hold ten posts, with the newest note
 * first and its row showing the item's nickname.
 */
package com.beltario.user.sweetcircle.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SweetCircleMainActivityTest {

	@Test
	public void showsTheFirstPageOfPosts() throws Exception {
		TestBackend.signIn();
		SweetCircleMainActivity activity = Robolectric.buildActivity(SweetCircleMainActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.mlist);
		// The adapter is null until the first page arrives, so the wait checks it before counting.
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// The newest note is the last row of forumNotes and must be item 0, since this list has no
		// header offset.
		JsonObject newest = TestBackend.start().table("forumNotes").get(TestBackend.start().table("forumNotes").size() - 1).getAsJsonObject();
		assertEquals(newest.get("content").getAsString(), ((Map<?, ?>) list.getAdapter().getItem(0)).get("content"));
		TextView author = (TextView) Screens.row(list, 0).findViewById(R.id.author_name);
		assertEquals(((Map<?, ?>) list.getAdapter().getItem(0)).get("nickName"), author.getText().toString());
	}
}
