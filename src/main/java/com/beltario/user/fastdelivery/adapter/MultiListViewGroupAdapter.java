/*
 * Shows a list of first-level categories, each row a built-in activated-style TextView holding the
 * map's "cat" value. The highlighted row is whichever position equals selectedPosition. After
 * setSelectedPosition, rows change only when they are next drawn, e.g. after notifyDataSetChanged.
 */
package com.beltario.user.fastdelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 侧滑菜单的一级类目: 每行显示类目名 ("cat"), 选中的一行高亮
 */
public class MultiListViewGroupAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Starts at 0, so the first row is highlighted until a caller sets another position.
	 */
	private int selectedPosition;

	public MultiListViewGroupAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_activated_1, null);
		}
		((TextView) convertView).setText(String.valueOf(list.get(position).get("cat")));
		// Set on every call so a recycled row drops an old highlight; a null "cat" shows as
		// "null".
		convertView.setActivated(position == selectedPosition);
		return convertView;
	}
}
