/*
 * A vertical LinearLayout that creates a view for every adapter row at once, without recycling, so
 * it can sit inside a ScrollView. notifyChange rebuilds all rows and wires each one to the item
 * listener.
 */
package com.beltario.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 用 LinearLayout 排出适配器的全部行 (可放在 ScrollView 里); 数据变了要调 notifyChange 重排
 */
public class CustomListView extends LinearLayout {

	public interface MyOnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position, Object item);
	}

	private ListAdapter mAdapter;
	private MyOnItemClickListener mOnItemClickListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		notifyChange();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * 按适配器当前的数据重排全部行
	 */
	public void notifyChange() {
		removeAllViews();
		// The adapter must be set before this runs. Each row is built with a null convertView, so
		// no row views are reused.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			final View view = mAdapter.getView(i, null, this);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so a listener set after notifyChange
					// still gets clicks.
					if (mOnItemClickListener != null) {
						// The position is fixed per row when the row is built. The item itself is
						// fetched from the adapter at click time.
						mOnItemClickListener.onItemClick(CustomListView.this, view, position, mAdapter.getItem(position));
					}
				}
			});
			addView(view);
		}
	}
}
