/*
 * Builds a list adapter over property entries given as string maps. The constructor turns each map
 * into a PropertyBean, stores it in the sections array at the same index and adds it to the
 * adapter, and getSections later returns that array. Rows are drawn as dark grey TextViews tagged
 * with their position.
 */
package com.beltario.user.invitation.adapter.unuse;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.beltario.user.invitation.adapter.PropertyBean;

import java.util.List;
import java.util.Map;

public class SelectPropertyAdapter extends ArrayAdapter<PropertyBean> implements
		PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Null when the constructor got a null or empty list; otherwise it has one slot per map, in
	 * list order.
	 */
	private PropertyBean[] sections;

	public SelectPropertyAdapter(Context context, int resource,
			int textViewResourceId, List<Map<String, String>> contactListMap) {
		super(context, resource, textViewResourceId);
		if (null == contactListMap || contactListMap.size() <= 0) {
		} else {
			sections = new PropertyBean[contactListMap.size()];
			for (char i = 0; i < contactListMap.size(); i++) {
				Map<String, String> contactMap = contactListMap.get(i);
				String newRoomCode = contactMap.get("newRoomCode");

				String smallCommunityName = contactMap
						.get("smallCommunityName");
				String roomName = contactMap.get("roomName");
				// Every property is its own section, labelled with community and room
				PropertyBean pb = new PropertyBean(newRoomCode, smallCommunityName + roomName);
				this.onSectionAdded(pb, i);
				this.add(pb);
			}

		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTextColor(Color.DKGRAY);
		// The tag is the position as a string, e.g. "3" for the fourth row, so the row's index can
		// be read back from the view.
		view.setTag("" + position);
		return view;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public boolean isItemViewTypePinned(int viewType) {
		if (viewType == 1) {
			return true;
		} else {
			return false;
		}
	}

	protected void onSectionAdded(PropertyBean pb, int sectionPosition) {
		sections[sectionPosition] = pb;
	}

	public PropertyBean[] getSections() {
		return sections;
	}
}
