/*
 * Lists the goods of one order from a list of OrderGoodsVo. getView inflates item_order_goods only
 * when no row is recycled, then fills every field on each call, so a reused row never keeps the
 * previous item's text or picture. getOrderGoodsList hands out the same list the adapter draws
 * from.
 */
package com.beltario.user.fastdelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.fastdelivery.vo.OrderGoodsVo;
import com.beltario.user.util.PictureHelper;

import java.util.List;

/**
 * 订单中的商品: 图片, 名称, 规格, 单价和数量
 */
public class FastDeliveryOrderGoodsAdapter extends BaseAdapter {

	private Context context;
	private List<OrderGoodsVo> orderGoodsList;

	public FastDeliveryOrderGoodsAdapter(Context context, List<OrderGoodsVo> orderGoodsList) {
		this.context = context;
		this.orderGoodsList = orderGoodsList;
	}

	public List<OrderGoodsVo> getOrderGoodsList() {
		return orderGoodsList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return orderGoodsList == null ? 0 : orderGoodsList.size();
	}

	@Override
	public OrderGoodsVo getItem(int position) {
		return orderGoodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_goods, null);
		}
		OrderGoodsVo goodsVo = orderGoodsList.get(position);
		// Price and quantity are shown as the raw values behind a yuan sign and an "x", e.g. price
		// 12.5 and count 2 give "￥12.5" and "x2".
		PictureHelper.showPictureWithSquare((ImageView) convertView.findViewById(R.id.img_goods), goodsVo.getGoodsPic());
		((TextView) convertView.findViewById(R.id.tx_goods_name)).setText(goodsVo.getGoodsName());
		((TextView) convertView.findViewById(R.id.tx_goods_standard)).setText(goodsVo.getGoodsStandardName());
		((TextView) convertView.findViewById(R.id.tx_goods_price)).setText("￥" + goodsVo.getGoodsPrice());
		((TextView) convertView.findViewById(R.id.tx_goods_num)).setText("x" + goodsVo.getGoodsBuyNum());
		return convertView;
	}
}
