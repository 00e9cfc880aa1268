package com.beltario.user.propertyservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;
import java.util.Map;

/**
 * 物业服务类型列表, 每行显示 costName
 */
public class ContactPropertyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, String>> list;

	public ContactPropertyAdapter(Context context, List<Map<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.list_item, null);
		}
		((TextView) convertView.findViewById(R.id.listtext)).setText(list.get(position).get("costName"));
		return convertView;
	}
}
