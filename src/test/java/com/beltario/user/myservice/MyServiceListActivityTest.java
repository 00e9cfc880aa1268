/*
 * Tests the user's service-request summary screen. Some tests post a complaint first or store a
 * stale sign-in value. open() then starts the screen, and open(title) taps the row with that title
 * and returns the Intent it starts. The test checks the row count, the untreated repair count
 * against the backend's "repairs" table, and which screen each row opens. For complaints it also
 * checks the page content fetched from the row's url.
 */
package com.beltario.user.myservice;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.law.activity.LawAdviceActivity;
import com.beltario.user.propertyservices.PropertySteps;
import com.beltario.user.repairservice.activity.RepairServiceListActivity;
import com.beltario.user.util.Tools;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyServiceListActivityTest {

	private Backend backend;
	private MyServiceListActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	private void open() {
		// Started as the user centre starts it.
		activity = Screens.open(MyServiceListActivity.class);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list_services);
	}

	/** Taps the row of the kind and returns the screen the app then opens. */
	private Intent open(String title) {
		// Each row is built with Screens.row to read its title. An AssertionError is thrown if no
		// row has that title.
		for (int i = 0; i < list().getCount(); i++) {
			View row = Screens.row(list(), i);
			if (title.equals(text(row, R.id.tx_service_titile))) {
				list().performItemClick(row, i, i);
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		throw new AssertionError("no " + title);
	}

	@Test
	public void listsTheRequestsOfEveryKindAndOpensEachOnItsScreen() throws Exception {
		// The complaint is posted before the screen opens, so the complaints page fetched at the
		// end must contain its text.
		PropertySteps.post("/mobileInterface/service/complain/add", "{\"userId\":\"1001\",\"roomCode\":\"R1-1-101\","
				+ "\"costId\":\"201\",\"content\":\"电梯异响\",\"picList\":[],\"audioList\":[]}");
		open();
		TestBackend.waitFor(() -> list().getAdapter() != null);
		assertEquals(3, list().getCount());
		int untreated = 0;
		// The expected badge is the number of repairs whose serviceStatus is "0". For example, two
		// such rows must show "2".
		for (JsonElement repair : backend.table("repairs")) {
			untreated += repair.getAsJsonObject().get("serviceStatus").getAsString().equals("0") ? 1 : 0;
		}
		View repairs = Screens.row(list(), 0);
		assertEquals("报修服务", text(repairs, R.id.tx_service_titile));
		assertEquals(String.valueOf(untreated), text(repairs, R.id.tx_noDealNum));

		assertEquals(RepairServiceListActivity.class.getName(), open("报修服务").getComponent().getClassName());
		assertEquals(LawAdviceActivity.class.getName(), open("法律咨询").getComponent().getClassName());
		Intent complaints = open("联系物业");
		assertEquals(HasTitleWebViewActivity.class.getName(), complaints.getComponent().getClassName());
		assertEquals("联系物业", complaints.getStringExtra("type"));
		// The complaints page url must end with the signed-in user's id.
		assertTrue(complaints.getStringExtra("url").endsWith("&userId=1001"));
		assertTrue(new String(PropertySteps.fetch(complaints.getStringExtra("url")), "UTF-8").contains("电梯异响"));
	}

	@Test
	public void aLapsedSignInIsTold() throws Exception {
		// Storing "old" under key_tone before opening makes the screen show its message and hide
		// the list, with the lapsed-sign-in toast.
		Tools.putValue("key_tone", "old");
		open();
		TestBackend.waitFor(() -> activity.findViewById(R.id.tx_message).getVisibility() == View.VISIBLE);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list().getVisibility());
	}
}
