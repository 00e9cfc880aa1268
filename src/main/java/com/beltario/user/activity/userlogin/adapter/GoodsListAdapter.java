/*
 * Binds SearchGoodsVo items to item_search_goods rows, reusing recycled rows through a ViewHolder
 * kept in each row's tag. Price and market price are formatted through string resources that take
 * the raw price text.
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
import com.beltario.user.activity.userlogin.vo.SearchGoodsVo;
import com.beltario.user.util.PictureHelper;

import java.util.List;

/**
 * 首页搜索的商品列表: 图片, 名称, 价格, 市场价
 */
public class GoodsListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SearchGoodsVo> goodsList;

	public GoodsListAdapter(Context context, List<SearchGoodsVo> goodsList) {
		mContext = context;
		this.goodsList = goodsList;
	}

	/**
	 * This only swaps the reference; the list view redraws only after notifyDataSetChanged is
	 * called.
	 */
	public void setGoodsList(List<SearchGoodsVo> goodsList) {
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows get the
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_goods, parent, false);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.tvMarketPrice = (TextView) convertView.findViewById(R.id.tv_goods_market_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchGoodsVo goodsVo = goodsList.get(position);
		// Every field is set on each call, so a recycled row never keeps the previous item's data.
		PictureHelper.showPictureWithSquare(holder.ivPic, goodsVo.getGoodsPic());
		holder.tvName.setText(goodsVo.getGoodsName());
		holder.tvPrice.setText(mContext.getString(R.string.g13a_price, goodsVo.getGoodsPrice()));
		holder.tvMarketPrice.setText(mContext.getString(R.string.g13a_market_price, goodsVo.getGoodsMarketPrice()));
		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tvName;
		TextView tvPrice;
		TextView tvMarketPrice;
	}
}
