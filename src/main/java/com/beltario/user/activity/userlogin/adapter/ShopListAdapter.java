/*
 * Binds SearchShopVo items to item_search_shop rows, with a ViewHolder cached in each row's tag.
 * Main types and opening time pass through formatting strings, while the name and address are
 * shown as they are.
 */
package com.beltario.user.activity.userlogin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.activity.userlogin.vo.SearchShopVo;
import com.beltario.user.util.PictureHelper;

import java.util.List;

/**
 * 首页搜索的商家列表: 店标, 店名, 主营, 营业时间, 地址
 */
public class ShopListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SearchShopVo> shopList;

	public ShopListAdapter(Context context, List<SearchShopVo> shopList) {
		mContext = context;
		this.shopList = shopList;
	}

	/**
	 * This only replaces the reference; call notifyDataSetChanged afterwards so the list view
	 * redraws.
	 */
	public void setShopList(List<SearchShopVo> shopList) {
		this.shopList = shopList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of failing.
		return shopList == null ? 0 : shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they carry no shop identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookups happen only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_shop, parent, false);
			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.tvMainTypes = (TextView) convertView.findViewById(R.id.tv_shop_main_types);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_shop_time);
			holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_shop_addr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchShopVo shopVo = shopList.get(position);
		// All five views are rebound on each call, so a recycled row shows only the current shop.
		PictureHelper.showPictureWithSquare(holder.ivLogo, shopVo.getShopLogo());
		holder.tvName.setText(shopVo.getShopName());
		holder.tvMainTypes.setText(mContext.getString(R.string.g13a_shop_main_types, shopVo.getShopMainTypes()));
		holder.tvTime.setText(mContext.getString(R.string.g13a_shop_time, shopVo.getShopTime()));
		holder.tvAddr.setText(shopVo.getShopAddr());
		return convertView;
	}

	class ViewHolder {
		ImageView ivLogo;
		TextView tvName;
		TextView tvMainTypes;
		TextView tvTime;
		TextView tvAddr;
	}
}
