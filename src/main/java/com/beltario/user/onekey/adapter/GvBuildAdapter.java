/*
 * Feeds a grid or list with one row per ChannelInfoBean, each showing the bean's icon resource and
 * name in a row inflated from item_onekey_build_detail. Callers set the public list directly, and
 * getView recycles rows through a ViewHolder kept in each view's tag, rebinding it by position.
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

public class GvBuildAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Callers assign this directly; a null list counts as empty, and after replacing it
	 * notifyDataSetChanged is needed before the view redraws.
	 */
	public List<ChannelInfoBean> list_info;

	public GvBuildAdapter(Context mContext) {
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
		// A null convertView means there is no row to reuse, so a holder inflates one and tags
		// itself onto it; otherwise the holder is read back from the recycled view's tag.
		if (null == convertView) {
			iv = new ViewHolder(mContext, R.layout.item_onekey_build_detail);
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
