/*
 * Feeds a ViewPager an endless carousel from a fixed list of ImageViews. Page indexes map to
 * images by remainder, so one ImageView serves many pages and is moved into whichever slot asks
 * for it.
 */
package com.beltario.user.view.autoscrollviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播广告: 页号对图片数取余, 两张以上时可一直向后翻. 同一张图片在相邻页出现时, 移到新的位置
 */
public class MyAdvImageAdapter extends PagerAdapter {

	private List<ImageView> mImageList;

	public MyAdvImageAdapter(List<ImageView> mImageList) {
		this.mImageList = mImageList;
	}

	@Override
	public int getCount() {
		// With one image or none the count is the real size, so a single image does not scroll
		// endlessly.
		return mImageList.size() > 1 ? Integer.MAX_VALUE : mImageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 images, page 7 gets image 7 % 3 = 1. An empty list never reaches here because the
		// count is then 0.
		ImageView view = mImageList.get(position % mImageList.size());
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/** 图片可能已移到别的页, 不在这里移除 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
