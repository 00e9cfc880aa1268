/*
 * Recycles pager pages. A page the pager discards is removed from the container and cached. The
 * next page created hands the most recently cached view to the subclass's getView as convertView,
 * which is null when the cache is empty.
 */
package com.beltario.user.view.autoscrollviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 移出的页面留作下一页的 convertView 复用
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final List<View> recycledViews = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Takes from the end, so reuse is last-in first-out.
		View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
