/*
 * Shows area names in single-text rows and tags each text view with its area id. curArea is only
 * stored and exposed through a getter and setter; rendering never reads it.
 */
package com.beltario.user.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.wallet.vo.AreaVo;

import java.util.ArrayList;

public class SelectAreaAdapter extends BaseAdapter{
	ArrayList<AreaVo> areaList;
	Context mContext;
	public String curArea;
	
	public SelectAreaAdapter(ArrayList<AreaVo> areaList,Context context, String curArea){
		this.areaList = areaList;
		mContext = context;
		this.curArea = curArea;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return areaList==null?0:areaList.size();
	}

	@Override
	public AreaVo getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getCurArea() {
		return curArea;
	}

	public void setCurArea(String curArea) {
		this.curArea = curArea;
	}

	public ArrayList<AreaVo> getAreaList() {
		return areaList;
	}

	/**
	 * Swapping the list does not refresh the view; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setAreaList(ArrayList<AreaVo> areaList) {
		this.areaList = areaList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		// A new row caches its TextView in a ViewHolder stored as the row's tag, so a recycled row
		// skips findViewById.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, null);
			mViewHolder.tv_conent = (TextView) convertView.findViewById(R.id.itemTv);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		AreaVo areaVo = areaList.get(position);
		mViewHolder.tv_conent.setText(areaVo.getName());
		// The area id is put on the text view so code that gets the clicked view can read it back
		// without the adapter.
		mViewHolder.tv_conent.setTag(areaVo.getId());
		return convertView;
	}
	
	/**
	 * Row cache for getView; holds the one text view of the item layout.
	 */
	class ViewHolder{
		TextView tv_conent;
	}
}
