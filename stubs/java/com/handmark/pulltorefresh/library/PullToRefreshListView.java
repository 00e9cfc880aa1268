/*
 * Stand-in for the pull-to-refresh library's list (see PullToRefreshBase).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private boolean mItemClickAble = true;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list's first row is the library's header (where its pull-down shows), so rows count from
	 * position 1 in item clicks.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context) {
			@Override
			public boolean performItemClick(View view, int position, long id) {
				return mItemClickAble && super.performItemClick(view, position, id);
			}
		};
		list.addHeaderView(new View(context), null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int last = list.getChildCount() - 1;
		return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	/**
	 * false: a tap on a row is not handed on as an item click
	 */
	public void setItemClickAble(boolean itemClickAble) {
		mItemClickAble = itemClickAble;
	}

	public void showTheLastItem(int position) {
		getRefreshableView().setSelection(position);
	}
}
