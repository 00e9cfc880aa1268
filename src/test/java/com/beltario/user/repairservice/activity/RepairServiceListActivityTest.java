/*
 * Checks the signed-in user's repair list: newest first, paging by pull-up until every repair in
 * the backend table is shown, and opening a row's detail with its formCode. A second case switches
 * to a user with no repairs and expects the message view instead of the list. setUp starts the
 * backend and signs in before each test, so open() always finds a signed-in user.
 */
package com.beltario.user.repairservice.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.util.Tools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RepairServiceListActivityTest {

	private Backend backend;
	private RepairServiceListActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	private void open() {
		// Started as "my services" starts it.
		activity = Screens.open(RepairServiceListActivity.class);
	}

	private ListView list() {
		// The pull-to-refresh wrapper holds the real ListView, whose row 0 is the pull header.
		return ((PullToRefreshListView) activity.findViewById(R.id.list_repair_service)).getRefreshableView();
	}

	@Test
	public void listsTheUsersRepairsPagesOnAndOpensOne() throws Exception {
		open();
		// The first row is the pull-to-refresh header; the newest repair comes first.
		TestBackend.waitFor(() -> list().getAdapter() != null && list().getCount() == 11);
		final JsonArray repairs = backend.table("repairs");
		JsonObject latest = repairs.get(repairs.size() - 1).getAsJsonObject();
		View newest = Screens.row(list(), 1);
		assertEquals("维修服务订单:" + latest.get("formCode").getAsString(),
				text(newest, R.id.tx_repair_title));
		assertEquals("未处理", text(newest, R.id.tx_repair_processed));
		assertEquals(latest.get("serviceContent").getAsString(),
				text(newest, R.id.tx_repair_content));

		Screens.pullUp(activity.findViewById(R.id.list_repair_service), list());
		// After paging on, the list must hold the header plus one row for every repair in the
		// table.
		TestBackend.waitFor(() -> list().getCount() == 1 + repairs.size());

		// Position 1 is the newest repair, so the started intent must carry that repair's
		// formCode.
		list().performItemClick(newest, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(RepairServiceDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(latest.get("formCode").getAsString(), opened.getStringExtra("formCode"));
	}

	@Test
	public void tellsAUserWithoutRepairsSo() throws Exception {
		// Overrides the userId stored by signIn, so the list is asked for a user who has no
		// repairs.
		Tools.putValue("userId", "1002");
		open();
		TestBackend.waitFor(() -> activity.findViewById(R.id.tx_message).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.list_repair_service).getVisibility());
	}
}
