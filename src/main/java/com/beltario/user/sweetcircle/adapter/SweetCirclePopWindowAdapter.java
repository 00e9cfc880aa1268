/*
 * Lists label choices for a popup; each row inflates item_sweetpopwindow and shows the "labelName"
 * value from that entry's map.
 */
package com.beltario.user.sweetcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;
import java.util.Map;

public class SweetCirclePopWindowAdapter extends BaseAdapter{
	List<Map<String, String>> list;
	Context mContext;
	int chooseIndex = -1;
	public SweetCirclePopWindowAdapter(Context context,List<Map<String, String>> list,int chooseIndex){
		this.list = list;
		this.mContext = context;
		this.chooseIndex = chooseIndex;
	}
	public SweetCirclePopWindowAdapter(Context context,List<Map<String, String>> list){
		this.list = list;
		this.mContext = context;
		this.chooseIndex = chooseIndex;
	}
	@Override
	public int getCount() {

		// A null list counts as zero rows.
		return list == null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_sweetpopwindow, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_conent);
		tv.setText(list.get(position).get("labelName"));
		return view;
	}

}
