/*
 * Shows one order's details as a single list row: shop name, a "contact seller" label that calls
 * the order's phone number, the goods count, the amount paid, and a nested product list. The
 * product list gets a new ProductDetailAdapter built from the order and its status on every bind.
 * The constructor reads the product list from the order, so it needs a non-null OrderDetailVo.
 */
package com.beltario.user.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.order.Vo.OrderDetailVo;
import com.beltario.user.order.Vo.ProductVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.view.ScrollViewIncludeListView;

import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private OrderDetailVo orderDetailVo;
	private Context mContext;
	private ProductDetailAdapter rpdadapter;
	// 商品列表
	private ScrollViewIncludeListView orderGoodLv;
	// 商店名称
	private TextView shopNameTv;
	// 订单状态
	private TextView orderStatusTv;
	// 商品数量
	private TextView goodsNumTv;
	// 实付款
	private TextView actualPayTv;
	/**
	 * The field shares its name with the ProductVo type; it holds the list read from the order in
	 * the constructor.
	 */
	private ArrayList<ProductVo> ProductVo;
	private View view1;
	
	public OrderDetailAdapter(Context context, OrderDetailVo orderDetailVo) {
		layoutInflater = LayoutInflater.from(context);
		this.orderDetailVo = orderDetailVo;
		mContext = context;
		ProductVo = orderDetailVo.getProductVo();
	}

	@Override
	public int getCount() {

		// There is always at most one row, for the whole order.
		return orderDetailVo == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {

		// Position itself stands in as both the item and the id.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ObjectClass obj;

		// orderGoodLv and view1 are looked up only when the row is inflated, and the else branch
		// does not restore them from the holder, so they keep the views from that first inflate.
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.aftersaledata, null);

			orderGoodLv = (ScrollViewIncludeListView) convertView
					.findViewById(R.id.lv_order_good);

			shopNameTv = (TextView) convertView.findViewById(R.id.tv_shop_name);
			orderStatusTv = (TextView) convertView
					.findViewById(R.id.order_status);

			goodsNumTv = (TextView) convertView.findViewById(R.id.tv_goods_num);
			actualPayTv = (TextView) convertView
					.findViewById(R.id.tv_actual_pay);
			view1 = convertView.findViewById(R.id.view1);
			convertView.setTag(new ObjectClass(orderGoodLv, shopNameTv,
					orderStatusTv, goodsNumTv, actualPayTv));
		} else {
			obj = (ObjectClass) convertView.getTag();
			shopNameTv = obj.shopNameTv;
			orderStatusTv = obj.orderStatusTv;
			goodsNumTv = obj.goodsNumTv;
			actualPayTv = obj.actualPayTv;
		}

		// A fresh adapter is built on each bind, so the product rows always reflect the current
		// order and status.
		rpdadapter = new ProductDetailAdapter(mContext, orderDetailVo, orderDetailVo.getStatus());
		orderGoodLv.setAdapter(rpdadapter);
		
		view1.setVisibility(View.GONE);

		if (!AbStrUtil.isEmpty(orderDetailVo.getShopName())) {
			shopNameTv.setText(orderDetailVo.getShopName());
		}
		
		// The label always shows the contact-seller text, whatever the order status.
		orderStatusTv.setText(mContext.getResources().getString(R.string.contact_seller));
		orderStatusTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TelephonyManager mTelephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// With no SIM the user only sees a toast; otherwise a call starts only when the
				// order has a phone number.
				int absent = mTelephonyManager.getSimState();
				if (TelephonyManager.SIM_STATE_ABSENT == absent) {
					ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.make_sure_the_sim_card_is_inserted));
				} else {
					if (!AbStrUtil.isEmpty(orderDetailVo.getTel())) {
						// ACTION_CALL dials directly and needs the CALL_PHONE permission at
						// runtime.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + orderDetailVo.getTel()));
						mContext.startActivity(intent);
					}
				}
			}
		});

		if (!AbStrUtil.isEmpty(orderDetailVo.getGoodsNum())) {
			// Builds the count text from the "all" string, the goods number and the
			// "jian_shang_ping" string; for example a number of "3" sits between those two
			// strings.
			goodsNumTv.setText(new StringBuilder(mContext.getResources().getString(R.string.all)).append(orderDetailVo.getGoodsNum()).append(mContext.getResources().getString(R.string.jian_shang_ping)).toString());
		}

		if (!AbStrUtil.isEmpty(orderDetailVo.getActualPay())) {
			// Prefixes the amount with the yuan sign, for example "25.00" shows as "￥25.00".
			actualPayTv.setText("￥" + orderDetailVo.getActualPay());
		}

		return convertView;
	}

	/**
	 * Inside OrderDetailAdapter this nested class hides the package-level ObjectClass, so the tags
	 * set and read here use this five-view holder.
	 */
	final class ObjectClass {
		private ScrollViewIncludeListView orderGoodLv;
		private TextView shopNameTv;
		private TextView orderStatusTv;
		private TextView goodsNumTv;
		private TextView actualPayTv;

		public ObjectClass(ScrollViewIncludeListView orderGoodLv,
				TextView shopNameTv, TextView orderStatusTv,
				TextView goodsNumTv, TextView actualPayTv) {
			super();
			this.orderGoodLv = orderGoodLv;
			this.shopNameTv = shopNameTv;
			this.orderStatusTv = orderStatusTv;
			this.goodsNumTv = goodsNumTv;
			this.actualPayTv = actualPayTv;
		}
	}
}
