/*
 * Reuses the first-level adapter's rows and highlight for the sub-list at groupPosition in
 * listChild; an index outside listChild throws at construction.
 */
package com.beltario.user.fastdelivery.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 侧滑菜单的二级类目: 显示一个一级类目下的子类目, 选中的一行高亮
 */
public class MultiListViewSubAdapter extends MultiListViewGroupAdapter {

	/**
	 * groupPosition: 一级类目的位置, 显示 listChild 中它的子类目
	 */
	public MultiListViewSubAdapter(Context context, List<List<Map<String, Object>>> listChild, int groupPosition) {
		super(context, listChild.get(groupPosition));
	}
}
