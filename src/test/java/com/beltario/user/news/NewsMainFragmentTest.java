/*
 * Hosts the news fragment in a bare FragmentActivity the same way the main screen hosts it, then
 * checks list paging, opening an item, an empty category and an unreachable server. show()
 * rebuilds both the activity and the fragment, so a test can change system properties first and
 * then show the fragment again. Every wait polls the list adapter count, and that count includes
 * the pull header row.
 */
package com.beltario.user.news;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.net.ServerSocket;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.news.activity.NewsDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsMainFragmentTest {

	private FragmentActivity activity;
	private View root;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		show();
	}

	private void show() {
		activity = Robolectric.setupActivity(FragmentActivity.class);
		// Hosted as MainActivity hosts it: added into the content frame by a fragment transaction.
		NewsMainFragment fragment = new NewsMainFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		root = fragment.getView();
	}

	private ListView list() {
		return ((PullToRefreshListView) root.findViewById(R.id.pull_news)).getRefreshableView();
	}

	/**
	 * Scrolls to the end and idles the main looper so the selection is laid out. It then drags 200
	 * pixels upward (y 300 to 100) over the pull view in one down, move and up gesture, which
	 * triggers loading the next page.
	 */
	private void pullUp() {
		final ListView list = list();
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View pull = root.findViewById(R.id.pull_news);
		long now = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void listsTheCategoryPagesOnAndOpensAnItem() throws Exception {
		// The list's row 0 is the pull header, as in the library.
		TestBackend.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 6);
		// Row 1 is the first news item because row 0 is the header. Its view is kept and clicked
		// later, after paging.
		View first = Screens.row(list(), 1);
		assertEquals("小区新增充电桩", text(first, R.id.tx_newstitle));

		pullUp();
		// 6 rows were the header plus the first page; 8 means the next page added two items.
		TestBackend.waitFor(() -> list().getAdapter().getCount() == 8);

		first.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra(NewsDetailActivity.NEWS_ID));
		// The detail page address is built on the configured server, so only its path and query
		// are checked.
		assertTrue(opened.getStringExtra(NewsDetailActivity.HTML_FILE_PATH).endsWith("/pages/news?id=1"));
	}

	@Test
	public void showsTheNoDataTextForACategoryWithoutNews() throws Exception {
		TestBackend.waitFor(() -> list().getAdapter() != null);
		// A category with no news must hide the list and show the no-data text.
		root.findViewById(R.id.radio_fashion).performClick();
		TestBackend.waitFor(() -> root.findViewById(R.id.tx_message).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, root.findViewById(R.id.pull_news).getVisibility());
	}

	@Test
	public void tellsTheUserWhenTheServerCannotBeReached() throws Exception {
		String port = System.getProperty("beltario.port");
		// Binding port 0 yields a free port. Closing the socket at once leaves nothing listening
		// there, so the fragment's requests are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("beltario.port", String.valueOf(closed.getLocalPort()));
		}
		try {
			show();
			TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(activity.getString(R.string.generic_server_down), ShadowToast.getTextOfLatestToast());
		} finally {
			// Restores the port so later tests reach the running backend.
			System.setProperty("beltario.port", port);
		}
	}
}
