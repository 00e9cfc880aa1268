/*
 * Binds each map's "costName" value to the listtext view of list_item through SimpleAdapter, one
 * row per map.
 */
package com.beltario.user.propertyservices.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.beltario.user.R;

import java.util.List;
import java.util.Map;

/**
 * 物业服务类型列表, 每行显示 costName
 */
public class ContactPropertyAdapter extends SimpleAdapter {

	public ContactPropertyAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, R.layout.list_item, new String[] { "costName" }, new int[] { R.id.listtext });
	}
}
