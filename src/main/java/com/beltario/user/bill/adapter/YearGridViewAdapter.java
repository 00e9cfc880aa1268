/*
 * Grid adapter for one year of a prestore calendar. It always has twelve cells, each a month
 * checkbox labelled 1 to 12. A month can be picked only if it comes after the current month. The
 * prestore marker shows when this year's row in bills has a positive count for that month.
 */
package com.beltario.user.bill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.beltario.user.R;

/**
 * 预存月历: 一年十二个月. 已预存的月份显示"预"标记, 本年当前月及以前的月份置灰
 */
public class YearGridViewAdapter extends BaseAdapter {

	private Context context;
	private int currentYear;
	private int year;
	private int currentMonth;// 从 0 起
	private int[][] bills;// 每年已预存的月份, 第 pos 行是本页
	private int pos;

	public YearGridViewAdapter(Context context, int currentYear, int year, int currentMonth, int[][] bills, int pos) {
		this.context = context;
		this.currentYear = currentYear;
		this.year = year;
		this.currentMonth = currentMonth;
		this.bills = bills;
		this.pos = pos;
	}

	@Override
	public int getCount() {
		return 12;
	}

	@Override
	public Object getItem(int position) {
		return position + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_calendar_month, parent, false);
		}
		CheckBox month = (CheckBox) convertView.findViewById(R.id.month);
		month.setText((position + 1) + "月");
		// position is 0-based like currentMonth. With currentMonth 4 in the current year, cells 0
		// to 4 are disabled and 5 onward are enabled; every cell of a later year is enabled.
		month.setEnabled(year > currentYear || (year == currentYear && position > currentMonth));
		convertView.findViewById(R.id.frame_bill_yu).setVisibility(bills[pos][position] > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
