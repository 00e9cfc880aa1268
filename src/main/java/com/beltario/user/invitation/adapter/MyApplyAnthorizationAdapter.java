/*
 * Shows authorization applications from a list of maps, one map per row. setlist swaps in a new
 * list without notifying, so the list view must be refreshed for rows to change. getCount treats a
 * null list as empty.
 */
package com.beltario.user.invitation.adapter;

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
 * 我的授权申请列表: 每行显示授权区域, 住户名称和申请时间
 */
public class MyApplyAnthorizationAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater layoutInflater;

	public MyApplyAnthorizationAdapter(Context context, List<Map<String, Object>> list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setlist(List<Map<String, Object>> list) {
		this.list = list;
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
			// Inflated only when no row is recycled; the three texts are reset on every call so
			// reused rows never keep old values.
			convertView = layoutInflater.inflate(R.layout.layout_my_apply_anthorization_item, null);
		}
		// Values are read by the keys "authorizeAddress", "residentName" and "createTime";
		// String.valueOf shows a missing key as "null".
		Map<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_authorize_address)).setText(String.valueOf(map.get("authorizeAddress")));
		((TextView) convertView.findViewById(R.id.tv_resident_name)).setText(String.valueOf(map.get("residentName")));
		((TextView) convertView.findViewById(R.id.tx_time)).setText(String.valueOf(map.get("createTime")));
		return convertView;
	}
}
