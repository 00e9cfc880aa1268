/*
 * Stand-in for the pinned-section list view (com.hb.views), which no registry serves. Written from
 * the app's calls: the app's adapters only implement its adapter type, which tells which view types
 * are section headers.
 */
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Never pins section headers, unlike the real view.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
