/*
 * Shows picture thumbnails, each described by a Map whose "localPath" entry is loaded into a
 * square image view. When picSize is positive, every image is forced to that width and height. One
 * shared click listener reads the tag on the clicked image and reports through the IPictureBack
 * callback. An image tagged with its map calls pictureView with that map; an untagged image calls
 * pictureAdd.
 */
package com.beltario.user.myactivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltario.user.R;
import com.beltario.user.util.PictureHelper;

import java.util.List;
import java.util.Map;

/**
 * 
 * 图片适配器
 */
public class PictureAdapter extends BaseAdapter {
	/**
	 * Public and non-final, so any code can change this value for every instance.
	 */
	public static int MAX_PIC_NUM = 4;

	Context mContext;
	List<Map<String, String>> picList;
	/**
	 * Side length applied to each image; zero or below keeps the layout's own size.
	 */
	private int picSize;

	public PictureAdapter(Context mContext, List<Map<String, String>> pictureList, int picSize) {
		super();
		this.mContext = mContext;
		this.picSize = picSize;
		this.picList = pictureList;
	}

	@Override
	public int getCount() {
		return (picList == null) ? 0 : picList.size();
	}

	public List<Map<String, String>> getPicList() {
		return picList;
	}

	public void setPicList(List<Map<String, String>> picList) {
		this.picList = picList;
	}

	public int getPicSize() {
		return picSize;
	}

	public void setPicSize(int picSize) {
		this.picSize = picSize;
	}

	public IPictureBack getPictureBack() {
		return pictureBack;
	}

	public void setPictureBack(IPictureBack pictureBack) {
		this.pictureBack = pictureBack;
	}

	@Override
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so size, tag and
		// listener are always set on a fresh view.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_activity_pic, null);
		ImageView iv_activity_pic = (ImageView) view
				.findViewById(R.id.iv_activity_pic);
		ViewGroup.LayoutParams lp = iv_activity_pic.getLayoutParams();
		if (picSize > 0){
			lp.width = picSize;
			lp.height = picSize;
		}
		iv_activity_pic.setLayoutParams(lp);
		// A null list or a position past its end shows the add icon with a null tag, which the
		// listener turns into a pictureAdd call.
		if(picList != null&& position < picList.size()){
			Map<String,String> picMap = picList.get(position);
			PictureHelper.showPictureWithSquare(iv_activity_pic, picMap.get("localPath"));
			// The tag carries the picture's map so the listener can tell a picture apart from the
			// add slot.
			iv_activity_pic.setTag(picMap);
		} else{
			iv_activity_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_ico_1));
			iv_activity_pic.setTag(null);
		}
		iv_activity_pic.setOnClickListener(clickListener);
		return view;
	}

	/**
	 * All images share this listener, which chooses the callback from the view's tag alone.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The instanceof test already rejects a null tag, and with no callback set a click
			// does nothing.
			if(pictureBack != null&&v.getTag() != null&&v.getTag() instanceof Map){
				@SuppressWarnings("unchecked")
				Map<String,String> picMap = (Map<String,String>) v.getTag();
				pictureBack.pictureView(picMap);
			} else if (pictureBack != null) {
				pictureBack.pictureAdd();
			}

		}
	};
	
	IPictureBack pictureBack;
	/**
	 * Implemented by the screen that owns the pictures: pictureAdd for the add slot, pictureView
	 * for an existing picture's map.
	 */
	public interface IPictureBack {
		void pictureAdd();
		void pictureView(Map<String,String> v);
	}
}
