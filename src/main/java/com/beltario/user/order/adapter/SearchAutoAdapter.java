/*
 * Loads the saved search history once, in the constructor, and shows one text row per entry. The
 * list is not reloaded later, so a history saved after construction only appears in a new adapter.
 */
package com.beltario.user.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.order.SearchOrderActivity;
import com.beltario.user.order.Vo.SearchAutoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单搜索提示: 保存的搜索历史, 最近的在前
 */
public class SearchAutoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SearchAutoData> list = new ArrayList<SearchAutoData>();

	public SearchAutoAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The same SEARCH_HISTORY constant names both the preferences file and the key inside it.
		// A missing value defaults to the empty string, so a new user gets zero rows.
		String history = context.getSharedPreferences(SearchOrderActivity.SEARCH_HISTORY, Context.MODE_PRIVATE)
				.getString(SearchOrderActivity.SEARCH_HISTORY, "");
		// Splitting keeps the stored order and the length check drops empty pieces. For example
		// ",a,,b" splits into "", "a", "", "b", giving rows a and b, and "" splits into one empty
		// piece, giving no rows.
		for (String content : history.split(",")) {
			if (content.length() > 0) {
				list.add(new SearchAutoData(content));
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			// Rows are inflated only when no recycled view is offered; the text is reset on every
			// call, so recycled rows never show stale entries.
			convertView = inflater.inflate(R.layout.list_item, null);
		}
		((TextView) convertView.findViewById(R.id.listtext)).setText(list.get(position).getContent());
		return convertView;
	}
}
