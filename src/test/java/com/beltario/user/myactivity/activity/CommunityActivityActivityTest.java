/*
 * Tests the community activity screens, the activity details screen, the publish screen and the
 * user's own activity lists against the backend's "activities" and "activityJoins" tables. setUp
 * signs in, keeps live references to both tables with their starting sizes, and idles the main
 * looper one minute. Tests append rows to those same arrays, directly or through the screens, and
 * tearDown trims every array back to its recorded size. The helpers shown, pick and details read
 * list contents, tap popup rows and open a details screen once it has loaded.
 */
package com.beltario.user.myactivity.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.myactivity.vo.ActivityVo;
import com.beltario.user.propertyservices.PropertySteps;
import com.beltario.user.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunityActivityActivityTest {

	/**
	 * These are the backend's own arrays, so rows the screens store show up here, and rows added
	 * here are seen by the screens.
	 */
	private JsonArray activities, joins;
	private int activityCount, joinCount;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		activities = TestBackend.start().table("activities");
		joins = TestBackend.start().table("activityJoins");
		activityCount = activities.size();
		joinCount = joins.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	@After
	public void tearDown() {
		// Rows are only ever appended, so removing the row at the recorded count repeatedly drops
		// exactly the rows the test added. For example, with 2 activities at start and 3 after,
		// one removal at index 2 restores the table.
		while (activities.size() > activityCount) {
			activities.remove(activityCount);
		}
		while (joins.size() > joinCount) {
			joins.remove(joinCount);
		}
	}

	/** The names of the activities a list shows. */
	private static List<String> shown(Fragment list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = ((PullToRefreshListView) list.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView().getAdapter();
		// Position 0 is the pull-to-refresh header, so names start at 1. A null adapter yields an
		// empty list, which keeps the waits false until data arrives.
		for (int i = 1; adapter != null && i < adapter.getCount(); i++) {
			names.add(((ActivityVo) adapter.getItem(i)).getActivityName());
		}
		return names;
	}

	/** Picks the row of that text in the list popup that is showing. */
	private static void pick(String name) {
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialoglist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The match is by containment, and every matching row is clicked, not only the first.
			if (list.getAdapter().getItem(i).toString().contains(name)) {
				list.performItemClick(null, i, i);
			}
		}
	}

	private static ActivityDetailsActivity details(String id) throws Exception {
		final ActivityDetailsActivity details = Robolectric.buildActivity(ActivityDetailsActivity.class,
				new android.content.Intent().putExtra("activityId", id)).setup().get();
		// An empty address means the details have not loaded yet, so callers get a screen whose
		// fields and join button are already filled.
		TestBackend.waitFor(() -> !text(details, R.id.tv_activity_addr).isEmpty());
		return details;
	}

	@Test
	public void listsTheActivitiesByTypeAndJoinsOneFromItsDetails() throws Exception {
		final CommunityActivityActivity community = Robolectric.buildActivity(CommunityActivityActivity.class).setup().get();
		// The type list must be loaded before the type menu is opened, and both names must be
		// present before the filter is checked.
		TestBackend.waitFor(() -> community.allActivityFragment != null && shown(community.allActivityFragment).contains("兴趣交流")
				&& shown(community.allActivityFragment).contains("运动健身") && community.activityTypeList != null);
		ListView list = ((PullToRefreshListView) community.allActivityFragment.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// The last position is count minus 1. The test checks that its view is visible and bound
		// to that item's name, so the final row is rendered.
		int end = list.getAdapter().getCount() - 1;
		View last = Screens.row(list, end);
		assertEquals(View.VISIBLE, last.getVisibility());
		assertEquals(((ActivityVo) list.getAdapter().getItem(end)).getActivityName(), text(last, R.id.tv_activity_name));
		community.findViewById(R.id.v_all_activity).performClick();
		pick("运动健身");
		// Filtering is confirmed by the other type's name leaving the list, since the first list
		// already held both.
		TestBackend.waitFor(() -> !shown(community.allActivityFragment).contains("兴趣交流"));
		assertEquals("运动健身", text(community, R.id.rb_all_activity));

		((PullToRefreshListView) community.allActivityFragment.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView()
				.performItemClick(null, 1, 1);
		// The details screen is started for a result, and the test later checks that it finishes
		// with RESULT_OK.
		ActivityDetailsActivity details = Screens.forResult(community, ActivityDetailsActivity.class);
		TestBackend.waitFor(() -> "参加".equals(text(details, R.id.btn_join)));
		assertEquals("小区活动中心", text(details, R.id.tv_activity_addr));
		assertEquals("李四", text(details, R.id.tv_initiator_name));
		details.findViewById(R.id.btn_join).performClick();
		TestBackend.waitFor(details::isFinishing);
		assertEquals("参加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		JsonObject join = joins.get(joins.size() - 1).getAsJsonObject();
		// The stored join must carry the chosen activity's id and the signed-in user's id.
		assertEquals("2", join.get("activityId").getAsString());
		assertEquals("1001", join.get("userId").getAsString());
	}

	@Test
	public void joiningTwiceIsRefused() throws Exception {
		// Both screens load before either join is tapped, so the second still offers the join
		// button. Only the backend can refuse the second click.
		ActivityDetailsActivity first = details("2");
		final ActivityDetailsActivity second = details("2");
		first.findViewById(R.id.btn_join).performClick();
		TestBackend.waitFor(first::isFinishing);
		second.findViewById(R.id.btn_join).performClick();
		TestBackend.waitFor(() -> "您已参加该活动".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one join row was added despite two taps.
		assertEquals(joinCount + 1, joins.size());
		// A third screen opened afterwards shows the already-joined label instead of the join
		// button.
		assertEquals("已参加", text(details("2"), R.id.btn_join));
	}

	@Test
	public void publishesAnActivityWithAPictureThatTheUsersActivitiesList() throws Exception {
		// joined before
		joins.add(JsonParser.parseString("{activityId:'2',userId:'1001'}"));
		CommunityActivityActivity community = Robolectric.buildActivity(CommunityActivityActivity.class).setup().get();
		community.findViewById(R.id.tv_publish_activity).performClick();
		final PublishActivity publish = Screens.forResult(community, PublishActivity.class);
		TestBackend.waitFor(() -> publish.activityTypeList != null);
		publish.findViewById(R.id.tv_activity_type).performClick();
		pick("亲子活动");
		type(publish, R.id.et_activity_addr, "小区儿童乐园");
		type(publish, R.id.et_activity_content, "周末亲子手工");
		publish.findViewById(R.id.tv_activity_time).performClick();
		PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		NumberPicker year = wheel.getContentView().findViewById(R.id.wheel_year);
		// Only the year wheel is moved, one past its shown value, before the wheel's time is
		// taken.
		year.setValue(year.getValue() + 1);
		PropertySteps.takeTimeFromWheel();
		publish.findViewById(R.id.ll_add_picture).performClick();
		PropertySteps.pickPicture(publish);
		publish.findViewById(R.id.btn_publish).performClick();
		TestBackend.waitFor(publish::isFinishing);
		JsonObject stored = activities.get(activities.size() - 1).getAsJsonObject();
		// The type picked from the menu is stored by its id, which the test expects to be "2".
		assertEquals("2", stored.get("activityTypeId").getAsString());
		assertEquals("小区儿童乐园", stored.get("activityAdress").getAsString());
		assertEquals(1, stored.getAsJsonArray("pictures").size());

		// my center's entry
		final MyActivityActivity mine = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
		// The created list must show only the activity just published.
		TestBackend.waitFor(() -> mine.myCreateActivityFragment != null && shown(mine.myCreateActivityFragment).contains("亲子活动"));
		assertEquals(1, shown(mine.myCreateActivityFragment).size());
		mine.findViewById(R.id.rb_join_activity).performClick();
		TestBackend.waitFor(() -> mine.myJoinActivityFragment != null && shown(mine.myJoinActivityFragment).contains("运动健身"));
		assertEquals(1, shown(mine.myJoinActivityFragment).size());
	}

	@Test
	public void theStartedActivitiesAreListedAloneAfterARotation() throws Exception {
		// deepCopy keeps the original first row unchanged while the copy gets a new id and the
		// signed-in user as its creator.
		JsonObject started = activities.get(0).deepCopy().getAsJsonObject();
		started.addProperty("id", "3");
		started.addProperty("phoneUserId", "1001");
		activities.add(started);
		joins.add(JsonParser.parseString("{activityId:'2',userId:'1001'}"));
		final ActivityController<MyActivityActivity> mine = Robolectric.buildActivity(MyActivityActivity.class).setup();
		TestBackend.waitFor(() -> mine.get().myCreateActivityFragment != null && !shown(mine.get().myCreateActivityFragment).isEmpty());
		// recreate rebuilds the activity as a rotation would. The fragment list is then read from
		// the new instance's fragment manager.
		mine.recreate();
		final List<Fragment> lists = mine.get().getSupportFragmentManager().getFragments();
		TestBackend.waitFor(() -> !shown(lists.get(0)).isEmpty());
		// After recreation only one list fragment exists, and it holds only the copied activity.
		assertEquals(1, lists.size());
		assertEquals(Arrays.asList("兴趣交流"), shown(lists.get(0)));
	}

	@Test
	public void anActivityWithoutATypeIsNotPublished() throws Exception {
		// An address is typed but no type is chosen, so the refusal can only come from the missing
		// type.
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
		type(publish, R.id.et_activity_addr, "小区儿童乐园");
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请选择活动类型", ShadowToast.getTextOfLatestToast());
		assertEquals(activityCount, activities.size());
	}
}
