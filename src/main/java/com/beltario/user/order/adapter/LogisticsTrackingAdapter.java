/*
 * Lists logistics tracking entries from a list of LogisticsDetailVo, one row each with a marker
 * icon, a location text and a time. The marker depends only on position, so the list is expected
 * in order from the latest entry at index 0 to the first one at the end. Rows are reused through
 * the ObjectClass holder stored as the view tag.
 */
package com.beltario.user.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.order.Vo.LogisticsDetailVo;
import com.beltario.user.util.AbStrUtil;

import java.util.ArrayList;

// 物流追踪界面适配器
public class LogisticsTrackingAdapter extends BaseAdapter {
	// LayoutInflater对象，用于加载列表项布局
	private LayoutInflater layoutInflater;
	// 数组，用于获取物流信息
	private ArrayList<LogisticsDetailVo> LogistaicsDetailList = new ArrayList<LogisticsDetailVo>();

	// 物流追踪界面，位置图片
	private ImageView locationImg;
	// 物流追踪界面，位置
	private TextView locationTv;
	// 物流追踪界面，时间
	private TextView timeTv;

	/**
	 * The given list replaces the empty default list, so passing null leaves the field null;
	 * getCount still returns 0 in that case.
	 */
	public LogisticsTrackingAdapter(Context context,
			ArrayList<LogisticsDetailVo> LogistaicsDetailList) {
		layoutInflater = LayoutInflater.from(context);
		this.LogistaicsDetailList = LogistaicsDetailList;

	}

	@Override
	public int getCount() {

		return LogistaicsDetailList == null ? 0 : LogistaicsDetailList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the entry itself; an out-of-range position throws from ArrayList.get.
		return LogistaicsDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Icon choice for 3 entries: position 0 gets the current-location icon, position 2 gets
		// the start icon and position 1 the normal one; with a single entry, position 0 matches
		// first and shows the current icon.
		final ObjectClass obj;
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.listitem_logistics,
					null);
			locationImg = (ImageView) convertView
					.findViewById(R.id.img_location);
			locationTv = (TextView) convertView.findViewById(R.id.tv_location);
			timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			// The holder keeps the three views so a recycled row skips findViewById.
			convertView.setTag(new ObjectClass(locationImg, locationTv, timeTv));
		} else {
			obj = (ObjectClass) convertView.getTag();
			locationImg = obj.locationImg;
			locationTv = obj.locationTv;
			timeTv = obj.timeTv;

		}

		// 判断位置
		if (position == 0) {
			// 当前位置
			locationImg.setBackgroundResource(R.drawable.img_current_location);
		} else if (position == LogistaicsDetailList.size() - 1) {
			// 起点
			locationImg.setBackgroundResource(R.drawable.img_start_location);
		} else {
			// 普通的位置点
			locationImg.setBackgroundResource(R.drawable.img_nomal_location);
		}

		// 获取时间
		if (!AbStrUtil.isEmpty(LogistaicsDetailList.get(position).getTime())) {
			// An empty time leaves the text a recycled row showed before.
			timeTv.setText(LogistaicsDetailList.get(position).getTime());
		}
		// 获取信息
		if (!AbStrUtil.isEmpty(LogistaicsDetailList.get(position).getContext())) {
			// The location text comes from the entry's getContext value.
			locationTv.setText(LogistaicsDetailList.get(position).getContext());
		}
		return convertView;
	}

	/**
	 * Holds the three views of one tracking row.
	 */
	private final class ObjectClass {
		private ImageView locationImg;

		private TextView locationTv;

		private TextView timeTv;

		public ObjectClass(ImageView locationImg, TextView locationTv,
				TextView timeTv) {
			super();
			this.locationImg = locationImg;
			this.locationTv = locationTv;
			this.timeTv = timeTv;
		}

	}

}
