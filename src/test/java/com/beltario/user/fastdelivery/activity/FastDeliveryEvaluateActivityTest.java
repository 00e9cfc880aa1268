/*
 * Checks that the evaluation screen labels its grade tabs with review counts and lists the
 * matching reviews under each tab. comments joins the content of every row after a tab list's pull
 * header, so a tab's rows can be compared as one string. Each tab's fragment is reached through
 * its static getInstant.
 */
package com.beltario.user.fastdelivery.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.fastdelivery.fragment.EvaluateAllFragment;
import com.beltario.user.fastdelivery.fragment.EvaluateBadFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FastDeliveryEvaluateActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
	}

	/** The comments a tab's list shows (row 0 is the pull header). */
	private static String comments(View page) {
		// Each tab page holds a pull-to-refresh list; its inner ListView carries the adapter.
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		StringBuilder comments = new StringBuilder();
		// The null-adapter guard makes this return an empty string until the list has loaded; i
		// starts at 1 to skip the header.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = Screens.row(list, i);
			// Rows are joined with commas, so a review containing a comma would be counted as two.
			comments.append(comments.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.tv_eval_content)).getText());
		}
		return comments.toString();
	}

	@Test
	public void listsAGoodsCommentsByGrade() throws Exception {
		// As the good's page opens it
		final FastDeliveryEvaluateActivity evaluate = Robolectric.buildActivity(FastDeliveryEvaluateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FastDeliveryEvaluateActivity.class).putExtra("productId", "101"))
				.setup().get();
		// All 4 = 2 good + 1 middle + 1 bad, matching the labels checked next.
		TestBackend.waitFor(() -> "全部(4)".equals(evaluate.rbAll.getText().toString()));
		assertEquals("好评(2)", evaluate.rbGood.getText().toString());
		assertEquals("中评(1)", evaluate.rbMiddle.getText().toString());
		assertEquals("差评(1)", evaluate.rbBad.getText().toString());
		assertEquals(4, comments(EvaluateAllFragment.getInstant().getView()).split(",").length);
		// The bad tab's fragment is created and loaded only when the tab is picked, so its view
		// may still be null while the wait runs.
		evaluate.rbBad.performClick();
		TestBackend.waitFor(() -> EvaluateBadFragment.getInstant().getView() != null
				&& "送晚了一小时".equals(comments(EvaluateBadFragment.getInstant().getView())));
	}
}
