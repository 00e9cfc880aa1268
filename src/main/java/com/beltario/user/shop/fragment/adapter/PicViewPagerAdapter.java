/*
 * Supplies one centre-cropped ImageView per page of a RecyclingPagerAdapter, loading each picture
 * string through PictureHelper.showPictureWithSquare. With infinite looping on, it reports
 * Integer.MAX_VALUE pages and maps each position back into the list by modulo. A single picture
 * always reports one page. size is fixed at construction from the list passed in.
 */
package com.beltario.user.shop.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltario.user.util.PictureHelper;
import com.beltario.user.view.autoscrollviewpager.RecyclingPagerAdapter;

import java.util.List;

public class PicViewPagerAdapter  extends RecyclingPagerAdapter{
	

	private Context context;
	private List<String> picList;
	private int size;
	private boolean isInfiniteLoop;
	
	public PicViewPagerAdapter(Context context, List<String> picList) {
		this.context = context;
		this.picList = picList;
		// Taken once here, so later changes to picList do not change the one-picture check or
		// getPosition.
		this.size = picList.size();
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return size==1?size:(isInfiniteLoop ? Integer.MAX_VALUE : picList.size());
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// For example, with three pictures and looping on, position 7 maps to 7 % 3 = 1. When not
		// looping, or when size is 0, the position is returned unchanged.
		return isInfiniteLoop && size > 0 ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
				view = new ImageView(context);
				holder.imageView = (ImageView) view;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The size check avoids a modulo by zero. A non-empty list maps position 7 over three
		// pictures to index 1, whether or not looping is on.
		if(picList.size() > 0){
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			PictureHelper.showPictureWithSquare(holder.imageView, picList.get(position%picList.size()).toString());
		}
		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop the isInfiniteLoop to set
	 */
	public PicViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns this so the setting can be chained after the constructor.
		return this;
	}
	
}
