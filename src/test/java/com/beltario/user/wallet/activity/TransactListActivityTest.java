/*
 * A Robolectric test of the cash-flow list: TransactListActivity groups flows by month in a
 * pull-to-refresh expandable list, and clicking a flow opens TransactDetailsActivity for result.
 * That intent is replayed into a new activity to check the amount and the property-fee rows of the
 * chosen flow.
 */
package com.beltario.user.wallet.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.wallet.vo.TransactDetailsVo;
import com.beltario.user.wallet.vo.TransactTimeVo;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactListActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
	}

	@Test
	public void listsTheCashFlowsByMonthAndShowsOneWithItsPropertyFees() throws Exception {
		TransactListActivity list = Robolectric.buildActivity(TransactListActivity.class).setup().get();
		// getRefreshableView unwraps the pull-to-refresh wrapper to the ExpandableListView that
		// holds the adapter.
		final ExpandableListView flows = ((PullToRefreshExpandableListView) list.findViewById(R.id.elv_transact_list)).getRefreshableView();
		// Two groups at least, so that the last group read below exists.
		TestBackend.waitFor(() -> flows.getExpandableListAdapter() != null && flows.getExpandableListAdapter().getGroupCount() >= 2);
		// Newest first: the months of the seed's flows are the last two groups
		int groups = flows.getExpandableListAdapter().getGroupCount();
		assertEquals("11月", ((TransactTimeVo) flows.getExpandableListAdapter().getGroup(groups - 1)).getTranMonth());
		// The second child of the last group is expected to be the property-fee flow.
		TransactDetailsVo fee = (TransactDetailsVo) flows.getExpandableListAdapter().getChild(groups - 1, 1);
		assertEquals("物业费", fee.getTranTitle());

		// The row view is built from the adapter to pass to performItemClick; getFlatListPosition
		// turns the packed group and child into the flat index the click expects.
		View row = flows.getExpandableListAdapter().getChildView(groups - 1, 1, false, null, flows);
		flows.performItemClick(row, flows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groups - 1, 1)), 0);
		// Robolectric only records the started intent, so the details screen is built from it by
		// hand.
		final TransactDetailsActivity details = Robolectric.buildActivity(TransactDetailsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("-150.00", text(details, R.id.tv_transact_sum));
		final LinearLayout items = details.findViewById(R.id.ll_transact_property);
		// The property rows arrive with a later answer; exactly one is expected, with its month
		// and room.
		TestBackend.waitFor(() -> items.getChildCount() == 1);
		assertEquals("2026年10月", ((TextView) items.getChildAt(0).findViewById(R.id.tv_transact_month)).getText().toString());
		assertEquals("1栋1单元101", ((TextView) items.getChildAt(0).findViewById(R.id.tv_transact_room)).getText().toString());
	}
}
