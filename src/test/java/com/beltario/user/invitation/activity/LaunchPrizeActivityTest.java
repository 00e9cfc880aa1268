/*
 * Checks the points-prize grid: the first page shows ten prizes right after setup, and a pull-up
 * past the last item loads a second page. pullUp selects the last item, flushes the main looper so
 * the selection takes effect, then sends a down, move and up touch sequence with the finger
 * travelling from y 300 to 100, which the pull-to-refresh view reads as a pull from the bottom.
 */
package com.beltario.user.invitation.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchPrizeActivityTest {

	private void pullUp(View pull, GridView grid) {
		grid.setSelection(grid.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// All three events share the down time now; only the event times advance, in 50 ms steps.
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void showsThePrizesAndPagesOnOnceTheShopsAnswer() throws Exception {
		TestBackend.signIn();
		LaunchPrizeActivity activity = Robolectric.setupActivity(LaunchPrizeActivity.class);
		final View pull = activity.findViewById(R.id.pullToRefreshGridView);
		final GridView grid = ((PullToRefreshGridView) pull).getRefreshableView();
		assertEquals(10, grid.getAdapter().getCount());
		View item = Screens.row(grid, 0);
		// The first prize's point cost and count as the grid cell shows them.
		assertEquals("34", text(item, R.id.tv_point));
		assertEquals("1", text(item, R.id.tv_count));

		// Paging on is allowed only after the nearby shops' answer has come.
		TestBackend.waitFor(() -> {
			// Repeating the pull inside the wait retries it until one lands after the shops'
			// answer; 20 means a second page of ten was appended.
			pullUp(pull, grid);
			return grid.getAdapter().getCount() == 20;
		});
	}
}
