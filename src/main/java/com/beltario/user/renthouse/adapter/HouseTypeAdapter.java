/*
 * Adapts a list of name/value maps into rows for a popup-window list, showing each entry's
 * "itemName" and marking the row or rows whose "itemValue" equals the value given at construction
 * with a check image.
 */
package com.beltario.user.renthouse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.renthouse.PopWindowAdapter2;

import java.util.List;
import java.util.Map;

public class HouseTypeAdapter extends PopWindowAdapter2 {
	
	List<Map<String, String>> list;
	
	

	/**
	 * The value whose rows get the check image; it is fixed at construction.
	 */
	String chooseValue = "";
	
	Context mContext;
	
	public HouseTypeAdapter(Context context, List<Map<String, String>> list, String chooseValue){
		
		super(context, null, 0);
		this.list=list;
		this.mContext=context;
		this.chooseValue = chooseValue;
		
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list give null instead of throwing.
		if (list!=null&&list.size()>position) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
		
		TextView tv = (TextView) view.findViewById(R.id.listtext);
		tv.setText(list.get(position).get("itemName"));
		
		ImageView choose = (ImageView) view.findViewById(R.id.choose);
		// For example, with chooseValue "2", only rows whose itemValue is "2" show the check; the
		// others use GONE, so the image takes no space.
		if (chooseValue.equals(list.get(position).get("itemValue"))) {
			choose.setVisibility(View.VISIBLE);
		} else {
			choose.setVisibility(View.GONE);
		}
		
		
		
		return view;
	
		
	}
}
