/*
 * Holds the seven views of one shop row; CollectShopAdapter stores it as the row's tag so that
 * recycled rows skip view lookups.
 */
package com.beltario.user.mycollect.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ObjectClass1 {
	CheckBox cbox_choice;
	TextView goodsTitleTv;
	// 店铺营业时间
	TextView businessHoursTv;
	ImageView goodsPicImg;
	// 店铺（关注量）
	TextView attentionTv;
	// 店铺 (主营商品)
	TextView mainProductTv;
	// 店铺地址
	TextView addressTv;
	/**
	 * Parameter order differs from field order: the logo ImageView comes last, matching the call
	 * in getView.
	 */
	public ObjectClass1(CheckBox cbox_choice,TextView goodsTitleTv, TextView businessHoursTv,
						  TextView attentionTv, TextView mainProductTv, TextView addressTv,ImageView goodsPicImg) {

		this.cbox_choice=cbox_choice;
		this.goodsTitleTv=goodsTitleTv;
		this.businessHoursTv=businessHoursTv;
		this.attentionTv=attentionTv;
		this.mainProductTv=mainProductTv;
		this.addressTv=addressTv;
		this.goodsPicImg=goodsPicImg;
	}
}
