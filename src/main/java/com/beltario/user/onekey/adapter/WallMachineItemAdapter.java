/*
 * Adapts a list of ChannelInfoBean to rows of item_onekey_wall_detail, each showing an icon and a
 * name. The list is given at construction and can be replaced through setList_info. getView reuses
 * recycled rows via the ViewHolder kept in each view's tag, and item ids are the positions.
 */
package com.beltario.user.onekey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.onekey.bean.ChannelInfoBean;

import java.util.List;

public class WallMachineItemAdapter extends BaseAdapter {

	private Context context;
	private List<ChannelInfoBean> list_info;

	public WallMachineItemAdapter(Context context, List<?> list) {
		this.context = context;
		// The cast is unchecked, so elements are taken to be ChannelInfoBean; an element of
		// another type fails only when updateViews reads it as one.
		this.list_info = (List<ChannelInfoBean>) list;
	}

	public void setList_info(List<ChannelInfoBean> list_info) {
		this.list_info = list_info;
	}

	@Override
	public int getCount() {
		// The list must be non-null here; the constructor and setList_info both accept null, but
		// the count reads the list with no check.
		return list_info.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list_info.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder iv;
		if (null == convertView) {
			iv = new ViewHolder(context, R.layout.item_onekey_wall_detail);
			convertView = iv.mView;
		} else {
			iv = (ViewHolder) convertView.getTag();
		}
		iv.updateViews(position, null);
		return iv.mView;
	}

	class ViewHolder {
		ImageView iv_build_icon;
		TextView tv_build_name_text;

		View mView;

		public ViewHolder(Context context, int resource) {
			mView = LayoutInflater.from(context).inflate(resource, null);
			findViews();
			mView.setTag(this);
		}

		protected void findViews() {
			iv_build_icon = (ImageView) mView.findViewById(R.id.iv_build_icon);
			tv_build_name_text = (TextView) mView.findViewById(R.id.tv_build_name_text);
		}

		protected void updateViews(int position, Object inst) {
			if (list_info != null && position < list_info.size()) {
				if (list_info.get(position) != null) {
					iv_build_icon.setImageResource(list_info.get(position).getIconID());
					tv_build_name_text.setText(list_info.get(position).getName());
				}
			}
		}
	}

}
