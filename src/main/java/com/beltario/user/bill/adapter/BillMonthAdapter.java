/*
 * Lists month strings one per row in the platform's simple one-line layout; ArrayAdapter handles
 * everything else.
 */
package com.beltario.user.bill.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 账单月份列表, 每行一个月份
 */
public class BillMonthAdapter extends ArrayAdapter<String> {

	public BillMonthAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
