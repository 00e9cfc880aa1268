/*
 * Only declares a page-change callback with scroll progress, selection and scroll-state events.
 * The class itself holds no state.
 */
package com.beltario.user.view;

/**
 * 上下翻页的页面容器; 调用方只用到它的翻页监听
 */
public class VerticalViewPager {

	public interface OnPageChangeListener {

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}
}
