/*
 * Supplies the rows of a popup choice list from maps, showing each map's "name" value and a check
 * icon only on the row whose index equals the chosen index given at construction. Each getView
 * call inflates a fresh list_item row rather than reusing the recycled view, and getItem and
 * getItemId return fixed placeholders, so callers work with the row index.
 */
package com.beltario.user.renthouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;
import java.util.Map;

public class PopWindowAdapter extends BaseAdapter{
	List<Map<String,String>> list;
	Context mContext;
	/**
	 * -1 marks no row as chosen; only the constructor sets it.
	 */
	int chooseIndex = -1;
	public PopWindowAdapter(Context context,List<Map<String,String>> list,int index ){
		this.list = list;
		this.mContext = context;
		this.chooseIndex = index;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View arg1, ViewGroup arg2) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
		TextView tv = (TextView) view.findViewById(R.id.listtext);
		ImageView choose = (ImageView) view.findViewById(R.id.choose);
		if(index == chooseIndex){
			choose.setVisibility(View.VISIBLE);
		}else{
			choose.setVisibility(View.GONE);
		}
		tv.setText(list.get(index).get("name"));
		return view;
	}
	
	

}
