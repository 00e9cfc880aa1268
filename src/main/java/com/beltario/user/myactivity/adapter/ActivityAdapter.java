/*
 * Binds a list of ActivityVo records to rows of a ListView, with one item_activity row per record.
 * Recycled rows are reused through a ViewHolder kept in the row's tag, so child lookups happen
 * only when a row is first inflated. The owner replaces the data with setActivityList and must
 * then call notifyDataSetChanged for the list to redraw. Each row shows picture, name, status,
 * initiator, join and total counts, time and address, and the last row hides its separator.
 */
package com.beltario.user.myactivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.myactivity.vo.ActivityVo;
import com.beltario.user.util.PictureHelper;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

	/**
	 * Context used only to get a LayoutInflater for new rows.
	 */
	private Context mcontent;
	private List<ActivityVo> activityList;
	
	public ActivityAdapter(Context mcontext,List<ActivityVo> activityList) {
		mcontent = mcontext;
		this.activityList = activityList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data has
		// loaded.
		return (activityList == null) ? 0 : activityList.size();
	}
	
	@Override
	public Object getItem(int position) {
	    // Expects a non-null list and a position within its bounds.
	    return activityList.get(position);
	}
	
	public List<ActivityVo> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<ActivityVo> activityList) {
		this.activityList = activityList;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// No recycled row exists, so a new one is built and its child views are looked up once.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mcontent).inflate(
					R.layout.item_activity, null);
			vh.iv_activity_pic = (ImageView) convertView
					.findViewById(R.id.iv_activity_pic);
			vh.tv_activity_name = (TextView) convertView
					.findViewById(R.id.tv_activity_name);
			vh.tv_activity_status = (TextView) convertView.findViewById(R.id.tv_activity_status);
			vh.activity_initiator = (TextView) convertView.findViewById(R.id.activity_initiator);
			vh.activity_scale = (TextView) convertView.findViewById(R.id.activity_scale);
			vh.activity_time = (TextView) convertView.findViewById(R.id.activity_time);
			vh.activity_addr = (TextView) convertView.findViewById(R.id.activity_addr);
			vh.list_item = convertView.findViewById(R.id.list_item);
			// The holder is stored on the row so that the reuse branch below can skip
			// findViewById.
			convertView.setTag(vh);
		} else {
			// 其他情况先取出缓存并且复用
			vh = (ViewHolder) convertView.getTag();
		}
		
		ActivityVo activityVo = activityList.get(position);
		PictureHelper.showPictureWithSquare(vh.iv_activity_pic, activityVo.getActivityPic());
		vh.tv_activity_name.setText(activityVo.getActivityName());
		vh.tv_activity_status.setText(activityVo.getActivityStatus());
		vh.activity_initiator.setText(activityVo.getActivityInitiator());
		// Fills join count and total count into the template; for example, join "30" and total
		// "60" gives "参加:30,总人数:60".
		String scale = "参加:%s,总人数:%s";
		vh.activity_scale.setText(String.format(scale, activityVo.getActivityJoinNum(),activityVo.getActivityTotalNum()));
		vh.activity_time.setText(activityVo.getActivityDate());
		vh.activity_addr.setText(activityVo.getActivityAddr());
		// Only the final row hides its separator; the else branch must restore VISIBLE because a
		// recycled row may have been the last row before.
		if(position==(activityList.size()-1)){
			vh.list_item.setVisibility(View.GONE);
		} else {
			vh.list_item.setVisibility(View.VISIBLE);
		} 
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row, filled once and then reused.
	 */
	class ViewHolder {
		/** 活动图片 */
		ImageView iv_activity_pic;
		/** 活动名称 */
		TextView tv_activity_name;
		/** 活动状态*/
		TextView tv_activity_status;
		/** 活动发起人*/
		TextView activity_initiator;
		/** 活动规模*/
		TextView activity_scale;
		/** 活动时间*/
		TextView activity_time;
		/** 活动地址*/
		TextView activity_addr;
		/**分隔线*/
		View list_item;
	}
}
