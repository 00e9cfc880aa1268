/*
 * Turns a list of room maps into PropertyBean items for a PinnedSectionListView. Each item pairs
 * "newRoomCode" with "smallCommunityName" and "roomName" joined together. It is held by the
 * ArrayAdapter and also at the same index in the sections array that getSections returns.
 */
package com.beltario.user.invitation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import java.util.List;
import java.util.Map;

public class SelectPropertyAdapter extends ArrayAdapter<PropertyBean> implements 
PinnedSectionListView.PinnedSectionListAdapter {

	private PropertyBean[] sections;
	
	public SelectPropertyAdapter(Context context, int resource, int textViewResourceId, List<Map<String, String>> propertyList) {
		super(context, resource, textViewResourceId);
		
		// With a null or empty list no items are added and sections stays null, so getSections
		// returns null.
		if (propertyList == null || propertyList.size() <= 0) {
			return;
		}
		
		sections = new PropertyBean[propertyList.size()];
		for (char i = 0; i < propertyList.size(); i++) {
			Map<String, String> propertyMap = propertyList.get(i);
			
			String newRoomCode = propertyMap.get("newRoomCode");
			String propertyName = propertyMap.get("smallCommunityName");
			String buildName = propertyMap.get("roomName");

			// The two names are joined with no separator: "Garden" and "Block 3" give "GardenBlock
			// 3", and a missing key adds the text "null".
			PropertyBean section = new PropertyBean(newRoomCode, propertyName + buildName);
			onSectionAdded(section, i);
			add(section);
		}
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.DKGRAY);
        // Each row is tagged with its position as a String.
        view.setTag("" + position);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only view type 1 is treated as a pinned section header.
        return viewType == 1;
    }

    protected void onSectionAdded(PropertyBean section, int sectionPosition) {
        sections[sectionPosition] = section;
    }

    public PropertyBean[] getSections() {
        return sections;
    }
}
