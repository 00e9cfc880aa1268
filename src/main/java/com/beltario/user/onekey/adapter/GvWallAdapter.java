/*
 * Binds each ChannelInfoBean in the public list to a row inflated from item_onekey_wall_detail,
 * setting its icon resource and name. Rows are recycled: the ViewHolder stores itself as the
 * view's tag, and getView reads it back and refreshes the views for the new position.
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

public class GvWallAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Set by callers without a setter; a null list gives a count of zero.
	 */
	public List<ChannelInfoBean> list_info;

	public GvWallAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list_info != null ? list_info.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder iv;
		if (null == convertView) {
			// Inflated with no parent, so the layout's own root becomes the row view that the
			// holder tags itself onto.
			iv = new ViewHolder(mContext, R.layout.item_onekey_wall_detail);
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
			// The list is checked again here, so an out-of-range position or a null bean leaves
			// the row's views as they were instead of throwing.
			if (list_info != null && position < list_info.size()) {
				if (list_info.get(position) != null) {
					iv_build_icon.setImageResource(list_info.get(position).getIconID());
					tv_build_name_text.setText(list_info.get(position).getName());
				}
			}
		}
	}
}
