/*
 * Adapter over a JSON array of area objects that shows each one's "name" in a one-line row. The
 * array and the public curArea can be replaced through setters. After that, callers need
 * notifyDataSetChanged for the list to redraw.
 */
package com.beltario.user.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地区选择列表: 每行一个地区 (JSON 的 "name"); curArea 记下列表当前的地区级别, 由调用方在点击时读取
 */
public class SelectAreaAdapter extends BaseAdapter {

	private JSONArray areaArray;
	private Context context;
	public String curArea;

	public SelectAreaAdapter(JSONArray areaArray, Context context, String curArea) {
		this.areaArray = areaArray;
		this.context = context;
		this.curArea = curArea;
	}

	public void setCurArea(String curArea) {
		this.curArea = curArea;
	}

	public void setAreaArray(JSONArray areaArray) {
		this.areaArray = areaArray;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list instead of failing.
		return areaArray == null ? 0 : areaArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return areaArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent, so it uses the layout's default size rather
			// than layout params from the list.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(getItem(position).optString("name"));
		return convertView;
	}
}
