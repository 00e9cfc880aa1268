/*
 * Feeds an ExpandableListView: groups come from tranTimeList in order, and a group's children are
 * the list in tranDetMap under that group's getTranTime() key. Both collections are held by
 * reference, so changes made by the owner show up after notifyDataSetChanged. Every group and
 * child view is newly inflated on each call, ignoring convertView.
 */
package com.beltario.user.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.wallet.vo.TransactDetailsVo;
import com.beltario.user.wallet.vo.TransactTimeVo;

import java.util.List;
import java.util.Map;

public class TransactListAdapter extends BaseExpandableListAdapter{
	List<TransactTimeVo> tranTimeList;
    /**
     * Keys must equal the groups' getTranTime() values; a group whose key has no entry reports
     * zero children.
     */
    Map<String,List<TransactDetailsVo>>	tranDetMap;
	LayoutInflater inflater;
    public TransactListAdapter(Context context, List<TransactTimeVo> transactTimeVos,Map<String,List<TransactDetailsVo>>	tranDetMap) {
		inflater = LayoutInflater.from(context);
		this.tranTimeList = transactTimeVos;
		this.tranDetMap = tranDetMap;
	}

    public List<TransactTimeVo> getTranTimeList() {
		return tranTimeList;
	}


	/**
	 * Replaces the group list without notifying; the caller must call notifyDataSetChanged.
	 */
	public void setTranTimeList(List<TransactTimeVo> tranTimeList) {
		this.tranTimeList = tranTimeList;
	}


	public Map<String, List<TransactDetailsVo>> getTranDetMap() {
		return tranDetMap;
	}


	/**
	 * Replaces the row map without notifying; the caller must call notifyDataSetChanged.
	 */
	public void setTranDetMap(Map<String, List<TransactDetailsVo>> tranDetMap) {
		this.tranDetMap = tranDetMap;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing key gives 0, so the list never asks getChild for that group.
		List<TransactDetailsVo> detailsVos = tranDetMap.get(tranTimeList.get(groupPosition).getTranTime());
		return detailsVos==null?0:detailsVos.size();
	}

	@Override
	public TransactDetailsVo getChild(int groupPosition, int childPosition) {
		// No null check; relies on getChildrenCount having limited childPosition to an existing
		// list.
		return tranDetMap.get(tranTimeList.get(groupPosition).getTranTime()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only positions within their group.
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return tranTimeList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return tranTimeList==null?0:tranTimeList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new view is inflated on every call, with no parent passed.
		View view = inflater.inflate(R.layout.item_transact_title, null);
		TextView tv_month = (TextView) view.findViewById(R.id.tv_month);
		TransactTimeVo transactTimeVo = (TransactTimeVo) getGroup(groupPosition);
		tv_month.setText(transactTimeVo.getTranMonth());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_transact_content, null);
		// The row's logo image view is looked up but not set here.
		TransactDetailsVo detailsVo = getChild(groupPosition, childPosition);
		ImageView ivTransactLogo = (ImageView) view.findViewById(R.id.iv_transact_logo);
		TextView tv_transact_title = (TextView) view.findViewById(R.id.tv_transact_title);
		TextView tv_transact_time = (TextView) view.findViewById(R.id.tv_transact_time);
		TextView tv_transact_price = (TextView) view.findViewById(R.id.tv_transact_price);
		TextView tv_transact_status = (TextView) view.findViewById(R.id.tv_transact_status);

		tv_transact_title.setText(detailsVo.getTranTitle());
		tv_transact_price.setText(detailsVo.getTranAmount());
		tv_transact_status.setText(detailsVo.getTranStatus());
		tv_transact_time.setText(detailsVo.getTranTime());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the activity's child-click listener to receive taps.
		return true;
	}
}
