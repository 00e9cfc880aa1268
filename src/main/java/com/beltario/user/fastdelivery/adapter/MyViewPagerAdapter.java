/*
 * Pages a ViewPager through a fixed list of views. When a page is created, an ImageView whose tag
 * is a String has that string loaded as a square picture before the view is added. Pictures
 * therefore load only for pages the pager builds, and load again each time a page is rebuilt.
 */
package com.beltario.user.fastdelivery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltario.user.util.PictureHelper;

import java.util.List;

/**
 * 图片翻页: 每页一个视图; 图片视图的 tag 是图片地址, 翻到时加载
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private List<View> viewList;

	public MyViewPagerAdapter(Context context, List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because each page's key is the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		if (view instanceof ImageView && view.getTag() instanceof String) {
			PictureHelper.showPictureWithSquare((ImageView) view, (String) view.getTag());
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
