/*
 * Robolectric tests for the profile editor. The form loads the signed-in user's backend row.
 * Saving a name, sex and photo updates that row and the locally stored nickname, and the own forum
 * list then shows them; a nickname with symbols or an age over 150 is refused. user is the
 * backend's row object itself, which is why the app's saves show up in it. setUp keeps a deep
 * copy, and restoreTheUser writes every saved field back after each test.
 */
package com.beltario.user.systemsetting.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.sweetcircle.activity.Forum;
import com.beltario.user.sweetcircle.activity.MySweetCircleMainActivity;
import com.beltario.user.sweetcircle.data.SweetCircleMainListData;
import com.beltario.user.util.Tools;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyEditorActivityTest {

	private JsonObject user;
	private JsonObject saved;
	private MyEditorActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		user = TestBackend.row("users", "userId", "1001");
		// A deep copy is needed because user changes in place when the app saves.
		saved = user.deepCopy();
		activity = Robolectric.buildActivity(MyEditorActivity.class).setup().get();
		// the server's profile fills the form
		TestBackend.waitFor(() -> user.get("age").getAsString().equals(text(activity, R.id.my_age)));
	}

	@After
	public void restoreTheUser() {
		// Each saved field overwrites the live one; a field added during a test and missing from
		// the copy would stay.
		for (Map.Entry<String, com.google.gson.JsonElement> field : saved.entrySet()) {
			user.add(field.getKey(), field.getValue());
		}
	}

	@Test
	public void savesNameSexAndPictureAndTheForumShowsThem() throws Exception {
		type(activity, R.id.tv_nicheng, "张小三");
		((Spinner) activity.findViewById(R.id.my_sex)).setSelection(1);
		activity.findViewById(R.id.owner_photo).performClick();
		Forum.choosePicture(activity);
		activity.findViewById(R.id.right).performClick();
		// The screen finishes only after the backend has accepted the save.
		TestBackend.waitFor(activity::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张小三", user.get("nickName").getAsString());
		assertEquals("1", user.get("sex").getAsString());
		// Only the prefix of the uploaded picture's name is checked, since the rest is not fixed
		// by the test.
		assertTrue(user.get("smallHeadPicPath").getAsString().startsWith("upload-"));
		assertEquals("张小三", Tools.getValue("nickName"));

		MySweetCircleMainActivity mine = Robolectric.buildActivity(MySweetCircleMainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.mlist)).getRefreshableView();
		TestBackend.waitFor(() -> list.getAdapter().getCount() > 2);
		SweetCircleMainListData post = (SweetCircleMainListData) list.getAdapter().getItem(2);
		assertEquals("张小三", post.getNickName());
		// The forum builds the author's picture path from the stored picture name, so the path
		// must end with /pictures/ followed by that name.
		assertTrue(post.getUserPicturePath().endsWith("/pictures/" + user.get("smallHeadPicPath").getAsString()));
	}

	@Test
	public void refusesSymbolsInTheNicknameAndAnAgeOver150() throws Exception {
		// The checks run in order: the nickname is rejected first, so the age check is reached
		// only after a clean nickname is typed.
		type(activity, R.id.tv_nicheng, "张三<>");
		activity.findViewById(R.id.right).performClick();
		assertEquals("昵称不允许输入特殊字符和表情", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.tv_nicheng, "张三");
		type(activity, R.id.my_age, "151");
		activity.findViewById(R.id.right).performClick();
		assertEquals("年龄应在150岁之内", ShadowToast.getTextOfLatestToast());
		// Neither refused save may change the stored age.
		assertEquals(saved.get("age"), user.get("age"));
	}
}
