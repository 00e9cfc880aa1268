/*
 * Turns a JSONArray of property objects into simple one-line rows. The array can be replaced
 * through setPropertyArray, after which the caller must refresh the list. A null array shows no
 * rows, and each row shows its community name directly followed by its room name.
 */
package com.beltario.user.passport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户的房产列表, 每行显示小区名加房间名
 */
public class PropertyAdapterTwo extends BaseAdapter {

	private JSONArray propertyArray;

	// 行按列表所在 (对话框) 的主题加载, 不用 context
	public PropertyAdapterTwo(JSONArray propertyArray, Context context) {
		this.propertyArray = propertyArray;
	}

	public void setPropertyArray(JSONArray propertyArray) {
		this.propertyArray = propertyArray;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list simply draws nothing instead of failing.
		return propertyArray == null ? 0 : propertyArray.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null for an index outside the array instead of throwing.
		return propertyArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching gives the row the list's layout params
			// while leaving the list to add it.
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		// optString yields "" for a missing key, so an absent part just drops out. For example
		// "Garden" and "3-201" display as "Garden3-201", with no separator.
		JSONObject property = propertyArray.optJSONObject(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(
				property.optString("smallCommunityName") + property.optString("roomName"));
		return convertView;
	}
}
