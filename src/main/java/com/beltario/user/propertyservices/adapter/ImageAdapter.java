/*
 * Builds one row per picture path in imgList, showing each picture as a square through
 * PictureHelper. Each row also has a delete icon whose visibility follows isShowImageDelete. Rows
 * are built from the list alone, so positions map to no item object.
 */
package com.beltario.user.propertyservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltario.user.R;
import com.beltario.user.util.PictureHelper;

import java.util.List;

public class ImageAdapter extends BaseAdapter{
	private Context context;
	private List<String> imgList;
	private LayoutInflater inflater;
	private boolean isShowImageDelete;
	public ImageAdapter(Context context,List<String> imgList){
		this.context = context;
		this.imgList = imgList;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Both branches give imgList.size(), so a list of 8 paths gives 8 rows.
		return imgList.size()<6?imgList.size():imgList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows come straight from imgList in getView; no item object or id is exposed.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// convertView is not reused, so each call inflates a fresh row.
		View view = inflater.inflate(R.layout.item_contact_imgview, null);
		ImageView img_pic = (ImageView)view.findViewById(R.id.img_pic);
		LinearLayout ly=(LinearLayout)view.findViewById(R.id.layout);
		ImageView delete = (ImageView)view.findViewById(R.id.img_delete);
		
		if(imgList.size() >= 1) { //如果图片list>0
			if(position < imgList.size()) { //如果当前position小于图片list的长度，就加载图片
				img_pic.setVisibility(View.VISIBLE);
				PictureHelper.showPictureWithSquare(img_pic,imgList.get(position));
				 
				if (isShowImageDelete) {//是否显示图片的删除
					delete.setVisibility(View.VISIBLE);
				}else{
					delete.setVisibility(View.GONE);
				}

			} else if(position == 6) { //当前position等于最大显示数量,就隐藏itemview
				ly.setVisibility(View.GONE);
			}
		}
		return view;
	}

}
