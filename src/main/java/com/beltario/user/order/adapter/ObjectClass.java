/*
 * Package-level view holder for an order list row, grouping its evaluation area, logistics and
 * evaluation buttons, shop name, status, goods count, payment, phone icon and nested product list.
 */
package com.beltario.user.order.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltario.user.view.ScrollViewIncludeListView;

final class ObjectClass {
	RelativeLayout checkEvaluateRl;
	TextView checkLogisticsTv;// 查看物流信息
	TextView evaluateOrderTv;// 评价订单
	TextView shopNameTv;
	TextView goodsNumTv;
	TextView actualPayTv;
	TextView orderStatusTv;
	ImageView phoneImg;
	ScrollViewIncludeListView orderGoodLv;
	/**
	 * The order of the parameters differs from the order of the fields (evaluateOrderTv comes
	 * before checkLogisticsTv), so callers must pass the views in parameter order.
	 */
	public ObjectClass(RelativeLayout checkEvaluateRl,TextView evaluateOrderTv,TextView checkLogisticsTv
	, TextView shopNameTv, TextView orderStatusTv, TextView goodsNumTv, TextView actualPayTv,
	ImageView phoneImg,ScrollViewIncludeListView orderGoodLv) {
		super();
		this.checkEvaluateRl = checkEvaluateRl;
		this.evaluateOrderTv = evaluateOrderTv;
		this.checkLogisticsTv = checkLogisticsTv;
		this.shopNameTv = shopNameTv;
		this.orderStatusTv = orderStatusTv;
		this.goodsNumTv = goodsNumTv;
		this.actualPayTv = actualPayTv;
		this.phoneImg = phoneImg;
		this.orderGoodLv = orderGoodLv;
	}
}
