/*
 * Pages a ViewPager through a fixed list of ready-built views; the same View objects are added to
 * the container when a page is created and removed when it is dropped.
 */
package com.beltario.user.custom.fragment.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 滑动页适配器: 每页一个现成的 View
 */
public class GuidePageAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;

	public GuidePageAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
