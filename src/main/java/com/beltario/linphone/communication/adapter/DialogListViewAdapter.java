/*
 * Shows a list of strings in the platform's single-line layout, one string per row, with the
 * position doubling as the item id.
 */
package com.beltario.linphone.communication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 对话框中的文字列表
 */
public class DialogListViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public DialogListViewAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only their text is replaced; the layout's root is itself a
		// TextView, which the cast relies on.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
