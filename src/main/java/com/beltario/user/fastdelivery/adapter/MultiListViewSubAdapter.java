package com.beltario.user.fastdelivery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 侧滑菜单的二级类目: 显示一个一级类目下的子类目, 选中的一行高亮
 */
public class MultiListViewSubAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private int selectedPosition;

	/**
	 * groupPosition: 一级类目的位置, 显示 listChild 中它的子类目
	 */
	public MultiListViewSubAdapter(Context context, List<List<Map<String, Object>>> listChild, int groupPosition) {
		this.context = context;
		this.list = listChild.get(groupPosition);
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
		return MultiListViewGroupAdapter.catRow(context, convertView, list.get(position), position == selectedPosition);
	}
}
