/*
 * Feeds a home-page grid from a list of maps, one map per cell. getView reuses a recycled cell or
 * inflates item_home_grid, then fills the icon, name and name color from the map. Last, it puts
 * the cell's unread-badge view back into that same map under "txNotread", so code holding the list
 * can reach the badge after the cell is drawn.
 */
package com.beltario.user.custom.fragment.adapter;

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

/**
 * 首页功能宫格: 每格图标 img, 名称 name, 名称的颜色 color (均为资源 id); 每格的未读角标放回 txNotread
 */
public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> list;

	public GridViewAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_grid, parent, false);
		}
		// Each map needs "img" and "color" as Integer resource ids and "name" as a String; a
		// missing img or color fails when it is unboxed.
		Map<String, Object> map = list.get(position);
		((ImageView) convertView.findViewById(R.id.iv_grid_icon)).setImageResource((Integer) map.get("img"));
		TextView name = (TextView) convertView.findViewById(R.id.tv_grid_name);
		name.setText((String) map.get("name"));
		name.setTextColor(mContext.getResources().getColor((Integer) map.get("color")));
		map.put("txNotread", convertView.findViewById(R.id.tx_notread));
		return convertView;
	}
}
