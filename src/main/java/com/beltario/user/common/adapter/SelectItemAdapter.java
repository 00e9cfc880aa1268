/*
 * Dropdown adapter over a JSON array that shows the field named by key in each row. For example,
 * key "typeName" shows {"typeName":"Repair"} as Repair. curArea is only stored and returned, so
 * the caller can record which field opened the list and read it back on a click.
 */
package com.beltario.user.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * 下拉选择列表: 每行显示一项的 key 字段. curArea 记下是哪一栏打开的列表, 由调用方读回
 */
public class SelectItemAdapter extends BaseAdapter {

	private JSONArray areaArray;
	private Context mContext;
	private String key;
	private String curArea;

	public SelectItemAdapter(JSONArray areaArray, Context context, String key, String curArea) {
		this.areaArray = areaArray;
		mContext = context;
		this.key = key;
		this.curArea = curArea;
	}

	public void setAreaArray(JSONArray areaArray) {
		this.areaArray = areaArray;
	}

	public String getCurArea() {
		return curArea;
	}

	public void setCurArea(String curArea) {
		this.curArea = curArea;
	}

	/** 类型列表未取到时为 null: 没有行 */
	@Override
	public int getCount() {
		return areaArray == null ? 0 : areaArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an index whose entry is not a JSON object.
		return areaArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated against parent without attaching, so it gets the list's layout
			// params.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(areaArray.optJSONObject(position).optString(key));
		return convertView;
	}
}
