/*
 * Starts the news detail screen with an id and a page address, as the news list would, and checks
 * its picture pager, dot indicator and web view. The dots are added only once the pictures load,
 * so the test waits for two of them before paging.
 */
package com.beltario.user.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

	@Test
	public void showsTheItemsPicturesWithDotsAndLoadsItsPage() throws Exception {
		TestBackend.start();
		String page = "http://127.0.0.1:" + System.getProperty("beltario.port") + "/pages/news?id=1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra(NewsDetailActivity.NEWS_ID, "1").putExtra(NewsDetailActivity.HTML_FILE_PATH, page);
		final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		final ViewGroup dots = (ViewGroup) activity.findViewById(R.id.viewGroup);
		TestBackend.waitFor(() -> dots.getChildCount() == 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_Group).getVisibility());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		// Each call gives a new drawable instance, so equality is checked on their shared constant
		// state.
		assertEquals(activity.getResources().getDrawable(R.drawable.page_indicator_focused).getConstantState(),
				dots.getChildAt(1).getBackground().getConstantState());
		// The web view is expected to have loaded exactly the address passed in the intent.
		assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.news_webview)).getLastLoadedUrl());
	}
}
