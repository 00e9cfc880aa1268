/*
 * Wraps a MyGridView filled by a GvBuildAdapter in a full-width LinearLayout. setList swaps the
 * adapter's list and refreshes it, and setPageItemCount changes the column count. A tap on a cell
 * is routed to the listener stored on that cell's ChannelInfoBean, so each cell carries its own
 * click action.
 */
package com.beltario.user.onekey.LinearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.beltario.user.onekey.MyGridView;
import com.beltario.user.onekey.adapter.GvBuildAdapter;
import com.beltario.user.onekey.bean.ChannelInfoBean;

import java.util.List;

/**
 * 门口机宫格 (默认每行 3 格, 不滚动): 每格一个图标和名字, 点击交给该格的监听
 */
public class GridViewGallery extends LinearLayout {

	private GvBuildAdapter adapter;
	private MyGridView gridView;

	public GridViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new GvBuildAdapter(context);
		gridView = new MyGridView(context);
		gridView.setNumColumns(gridView.getNumcloum());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes straight into the adapter's current list, so the list given to
				// setList decides which bean's listener runs.
				adapter.list_info.get(position).getOnClickListener().ongvItemClickListener(view);
			}
		});
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setList(List<ChannelInfoBean> list) {
		// The caller's list is kept as given, not copied, so later changes to it show up after the
		// next notifyDataSetChanged.
		adapter.list_info = list;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 每行格数
	 */
	public void setPageItemCount(int count) {
		// Both calls are needed: setNumcloum updates the count MyGridView reports through
		// getNumcloum, which the constructor reads, while setNumColumns changes the layout the
		// GridView actually draws.
		gridView.setNumcloum(count);
		gridView.setNumColumns(count);
	}

	public boolean hasData() {
		return adapter.getCount() > 0;
	}
}
