/*
 * Holds the five views of one commodity row, so CollectCommodityAdapter can fetch them from a
 * recycled row's tag instead of looking them up again.
 */
package com.beltario.user.mycollect.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ObjectClass {
	CheckBox cbox_choice;
	TextView companyNameTv;
	TextView goodsTitleTv;
	TextView goodsIntrTv;
	ImageView goodsPictureImg;
    public ObjectClass(CheckBox cbox_choice,TextView companyNameTv,TextView goodsTitleTv,TextView goodsIntrTv,ImageView goodsPictureImg) {
		this.cbox_choice=cbox_choice;
		this.companyNameTv=companyNameTv;
		this.goodsTitleTv=goodsTitleTv;
		this.goodsIntrTv=goodsIntrTv;
		this.goodsPictureImg=goodsPictureImg;
    }

}
