/*
 * Adapts a list of maps to one-line rows whose text is each map's "name" entry; the item id is
 * simply the position.
 */
package com.beltario.user.property.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 选择列表: 每行显示 name
 */
public class TypeListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map> list;

	public TypeListViewAdapter(Context context, List<Map> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, which is why the row view itself is
			// cast below; recycled rows skip the inflate.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText((String) list.get(position).get("name"));
		return convertView;
	}
}
