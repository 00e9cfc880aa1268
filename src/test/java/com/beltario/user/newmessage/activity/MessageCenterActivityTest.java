/*
 * Tests the message center against the backend's "messages" table. It also supplies static helpers
 * that ApplyAuthorizationActivityTest reuses: applyToTheOwner posts an application, open starts
 * the screen once its unread counts are in, and choose picks a header-menu item. showAll, row and
 * tap make all messages visible, find a message, loading further pages by pulling up, and tap it.
 * The caller must call open before the other helpers, which all work on the returned screen. Tests
 * compare the shown titles with stored ones, check the unread badge, and check which screen each
 * kind of message opens.
 */
package com.beltario.user.newmessage.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.bill.activity.BillMainActivity;
import com.beltario.user.law.activity.LawAdviceActivity;
import com.beltario.user.propertyservices.PropertySteps;
import com.beltario.user.util.Tools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

	private Backend backend;
	private MessageCenterActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	/** Someone applies to be authorised by the signed-in owner; the owner gets a message. */
	public static void applyToTheOwner(String applicant) throws Exception {
		PropertySteps.post("/mobileInterface/authorize/userApplyAuthorize/add", "{\"applyUserName\":\"" + applicant
				+ "\",\"applyUserPhone\":\"13900000003\",\"residentName\":\"张三\",\"residentMobileNumber\":\"13800000001\","
				+ "\"authorizeAddress\":\"阳光花园1栋1单元101\",\"applyDesc\":\"租住\",\"smallCommunityCode\":\"XQ001\"}");
	}

	/** Opens the message center as the user centre opens it, once its unread counts are in. */
	static MessageCenterActivity open() throws Exception {
		// A phone has been on for a while before the app starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		final MessageCenterActivity center = Screens.open(MessageCenterActivity.class);
		// The state header gets its click listener only once its data is in, so the test uses it
		// as the loaded signal.
		TestBackend.waitFor(() -> center.findViewById(R.id.re_messagestate).hasOnClickListeners());
		return center;
	}

	static ListView list(MessageCenterActivity center) {
		return ((PullToRefreshListView) center.findViewById(R.id.pull_message)).getRefreshableView();
	}

	/** Picks the item of a header's menu. */
	static void choose(MessageCenterActivity center, int header, int item) {
		center.findViewById(header).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The all-messages header uses the first-level menu and every other header uses the
		// second. item is a child index in that menu.
		int level = header == R.id.re_allmessage ? R.id.ll_menu_firstlevel : R.id.ll_menu_secondlevel;
		((LinearLayout) menu.getContentView().findViewById(level)).getChildAt(item).performClick();
	}

	/** Shows all messages, read or not, and waits for them. */
	static void showAll(MessageCenterActivity center) throws Exception {
		// The current adapter is compared by reference, so showAll returns once the screen has set
		// a new adapter.
		final Object shown = list(center).getAdapter();
		choose(center, R.id.re_messagestate, 0);
		TestBackend.waitFor(() -> list(center).getAdapter() != shown);
	}

	/** The row holding the value (row 0 is the pull header), loading further pages as the user pulls. */
	static int row(MessageCenterActivity center, String key, String value) throws Exception {
		final ListView list = list(center);
		while (true) {
			// Scanning starts at 1 because position 0 is the pull header. Each pass that misses
			// pulls up and waits for the count to grow before scanning again.
			for (int i = 1; i < list.getCount(); i++) {
				if (value.equals(((Map<?, ?>) list.getItemAtPosition(i)).get(key))) {
					return i;
				}
			}
			final int count = list.getCount();
			Screens.pullUp(center.findViewById(R.id.pull_message), list);
			TestBackend.waitFor(() -> list.getCount() > count);
		}
	}

	/** Taps the message holding the value and returns the screen the app then opens. */
	static Intent tap(MessageCenterActivity center, String key, String value) throws Exception {
		ListView list = list(center);
		int row = row(center, key, value);
		Screens.tap(list, row);
		// peek waits without taking the Intent, and the following get consumes it, so the next
		// tap's check starts empty.
		TestBackend.waitFor(() -> shadowOf(center).peekNextStartedActivity() != null);
		return shadowOf(center).getNextStartedActivity();
	}

	/** The titles of the signed-in user's stored messages that are read or not, newest first. */
	private List<String> stored(boolean read) {
		List<String> titles = new ArrayList<String>();
		for (JsonElement element : backend.table("messages")) {
			JsonObject message = element.getAsJsonObject();
			if (message.get("userId").getAsString().equals("1001") && message.get("read").getAsBoolean() == read) {
				// Inserting at index 0 reverses table order. Rows are appended as they arrive, so
				// the list ends up newest first.
				titles.add(0, message.get("title").getAsString());
			}
		}
		return titles;
	}

	private List<String> shown() {
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < list(activity).getCount(); i++) {
			titles.add((String) ((Map<?, ?>) list(activity).getItemAtPosition(i)).get("title"));
		}
		return titles;
	}

	@Test
	public void showsTheUnreadMessagesWithTheirCountAndThenTheReadOnes() throws Exception {
		applyToTheOwner("王五");
		activity = open();
		TestBackend.waitFor(() -> list(activity).getCount() > 1);
		// Only the first page of up to 10 unread messages is shown. For example, 4 unread rows
		// compare against subList(0, 4).
		assertEquals(stored(false).subList(0, Math.min(10, stored(false).size())), shown());
		View first = list(activity).getAdapter().getView(1, null, list(activity));
		assertEquals("授权申请", text(first, R.id.tx_message_title));
		assertEquals("王五申请授权阳光花园1栋1单元101", text(first, R.id.tx_message_content));
		assertEquals("未读", text(first, R.id.tx_message_state));
		// The badge counts the unread official, property, law and order messages.
		int counted = 0;
		for (JsonElement element : backend.table("messages")) {
			JsonObject message = element.getAsJsonObject();
			// Only unread messages whose serviceType appears in the string "1 2 5 7" are counted.
			counted += !message.get("read").getAsBoolean() && "1 2 5 7".contains(message.get("serviceType").getAsString()) ? 1 : 0;
		}
		assertEquals(String.valueOf(counted), text(activity, R.id.tx_notreadnums_allmessage));

		// The history tab must show the read messages, newest first, up to a page of 10.
		activity.findViewById(R.id.rb_messagecenter_history).performClick();
		final List<String> read = stored(true);
		TestBackend.waitFor(() -> shown().equals(read.subList(0, Math.min(10, read.size()))));
	}

	@Test
	public void opensEachMessageOnItsScreen() throws Exception {
		activity = open();
		showAll(activity);

		assertEquals(BillMainActivity.class.getName(), tap(activity, "title", "物业费欠费提醒").getComponent().getClassName());

		// The message with serviceIdFk "1" opens a conversation with customerId "1" and
		// consultingType "0".
		Intent conversation = tap(activity, "serviceIdFk", "1");
		assertEquals(ServiceMessageDetailActivity.class.getName(), conversation.getComponent().getClassName());
		assertEquals("1", conversation.getStringExtra("customerId"));
		assertEquals("0", conversation.getStringExtra("consultingType"));
		// opening the conversation marks its message read
		final JsonObject message = TestBackend.row("messages", "id", "4");
		message.addProperty("read", false);
		Robolectric.buildActivity(ServiceMessageDetailActivity.class, conversation).setup();
		TestBackend.waitFor(() -> message.get("read").getAsBoolean());

		Intent lawReply = tap(activity, "title", "法律咨询已回复");
		assertEquals(HasTitleWebViewActivity.class.getName(), lawReply.getComponent().getClassName());
		assertTrue(new String(PropertySteps.fetch(lawReply.getStringExtra("url")), "UTF-8").contains("建议先发书面催告函"));

		// A new application is posted after the screen loaded, so showAll reloads the list for its
		// message to appear.
		applyToTheOwner("赵六");
		showAll(activity);
		Intent application = tap(activity, "summary", "赵六申请授权阳光花园1栋1单元101");
		assertEquals(ApplyAuthorizationActivity.class.getName(), application.getComponent().getClassName());
	}

	@Test
	public void opensLawAdviceWhereTheCommunityHasALawOffice() throws Exception {
		activity = open();
		// Item 3 of the first-level menu opens law advice for the stored community.
		choose(activity, R.id.re_allmessage, 3);
		TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(LawAdviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// After smallCommunityCode is switched to XQ002, the same item only shows a toast and
		// starts no screen.
		Tools.putValue("smallCommunityCode", "XQ002");
		choose(activity, R.id.re_allmessage, 3);
		TestBackend.waitFor(() -> ShadowToast.showedToast("本小区暂未开通法律咨询"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
