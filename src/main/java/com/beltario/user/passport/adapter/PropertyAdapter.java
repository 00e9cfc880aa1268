/*
 * Shows a JSONArray of property objects as one-line list_item rows, each row's text built from the
 * object's smallCommunityName and roomName.
 */
package com.beltario.user.passport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltario.user.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyAdapter extends BaseAdapter {
	Context mContext;
	JSONArray propertyArray;
	
	public PropertyAdapter(Context context,JSONArray jsonArray){
		mContext = context;
		propertyArray = jsonArray;
	}
	
	@Override
	public int getCount() {
		return propertyArray == null ? 0 : propertyArray.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null for an out-of-range position instead of throwing.
		return propertyArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public JSONArray getPropertyArray() {
		return propertyArray;
	}

	/**
	 * Does not notify the list; callers must call notifyDataSetChanged.
	 */
	public void setPropertyArray(JSONArray propertyArray) {
		this.propertyArray = propertyArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
			viewHolder.propertyName = (TextView)convertView.findViewById(R.id.listtext);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		JSONObject jsonObject = propertyArray.optJSONObject(position);
		// optString gives an empty string for a missing key, and the two names are joined with no
		// separator: "A" and "101" show as "A101".
		viewHolder.propertyName.setText(new StringBuilder(jsonObject.optString("smallCommunityName")).append(jsonObject.optString("roomName")).toString());
		return convertView;
	}

	
	class ViewHolder{
		TextView propertyName;
		CheckBox checkBox;
	}
}
