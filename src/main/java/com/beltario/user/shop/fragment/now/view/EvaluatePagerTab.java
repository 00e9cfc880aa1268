/*
 * Builds a row of equal-width text tabs from a ViewPager adapter's page titles. A tap on a tab
 * moves the pager to that page, and a page change highlights the matching tab through selectTab.
 */
package com.beltario.user.shop.fragment.now.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 评价页的标签栏: 每页一个标签 (页标题), 点标签翻到该页, 翻页时选中对应标签
 */
public class EvaluatePagerTab extends LinearLayout {

	private ViewPager viewPager;

	public EvaluatePagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The pager must already have its adapter, since the tab count and titles come from it; old
	 * tabs are removed before new ones are built.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the row evenly, so three pages give each tab a third.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	/**
	 * Only the tab at position is selected and given the first color; a position outside the child
	 * range leaves every tab unselected.
	 */
	public void selectTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? 0xffe8541e : 0xff333333);
		}
	}
}
