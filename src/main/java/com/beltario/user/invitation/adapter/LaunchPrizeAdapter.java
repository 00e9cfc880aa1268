/*
 * Backs a list of prize goods: each row shows a square picture with the name, points and count
 * from one PointGoodsVo in the caller's list. The square side is worked out once in the
 * constructor and applied to every row as it is bound. Rows are recycled with a ViewHolder kept in
 * the row's tag.
 */
package com.beltario.user.invitation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.invitation.vo.PointGoodsVo;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.PictureHelper;

import java.util.List;

/**
 * 发起抽奖界面的奖品列表
 */
public class LaunchPrizeAdapter extends BaseAdapter {
	/** 上下文 */
	Context mContext;
	/** 页面 */
	LayoutInflater layoutInflater;
	/** 数据 */
	List<PointGoodsVo> pointGoodsList;
	/** 图片大小 */
	int imgSize;
	
	/**
	 * imgSize fits two pictures across the screen with three gaps: if getDeviceWH(context)[0] is
	 * 1080 and dip2px(context, 5) is 15, imgSize is (1080 - 45) / 2 = 517 after integer division.
	 */
	public LaunchPrizeAdapter(Context context, List<PointGoodsVo> evaluateList) {
		//图片大小，为屏幕宽度减去三个间隔再除以2
		imgSize = (AbViewUtil.getDeviceWH(context)[0] - AbViewUtil.dip2px(context, 5)*3) / 2;
		
		mContext = context;
		pointGoodsList = evaluateList;
		layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and never reaches getItem
		// or getView.
		return pointGoodsList == null ? 0 : pointGoodsList.size();
	}

	@Override
	public PointGoodsVo getItem(int position) {
		return pointGoodsList.get(position);
	}

	public List<PointGoodsVo> getPointGoodsList() {
		return pointGoodsList;
	}

	/**
	 * Only the reference changes here; the caller must call notifyDataSetChanged for the list view
	 * to redraw with the new list.
	 */
	public void setPointGoodsList(List<PointGoodsVo> pointGoodsList) {
		this.pointGoodsList = pointGoodsList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_launch_prize, null);
			
			viewHolder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
			viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			viewHolder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
			viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			
			// The holder travels in the tag, so a recycled row skips the four findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		//设置图片大小
		ViewGroup.LayoutParams layoutParams = viewHolder.ivGoodsPic.getLayoutParams();
		// A recycled row already has the right size, so the params are reset only when they
		// differ, which avoids a new layout pass on every bind.
		if (layoutParams.width != imgSize || layoutParams.height != imgSize) {
			layoutParams.width = imgSize;
			layoutParams.height = imgSize;
			viewHolder.ivGoodsPic.setLayoutParams(layoutParams);
		}

		final PointGoodsVo pointGoodsVo = pointGoodsList.get(position);
		viewHolder.tvCount.setText(pointGoodsVo.getGoodsNum());
		viewHolder.tvGoodsName.setText(pointGoodsVo.getGoodsName());
		viewHolder.tvPoint.setText(pointGoodsVo.getGoodsPoint());
		
		//显示正方形图片
		PictureHelper.showPictureWithSquare(viewHolder.ivGoodsPic, pointGoodsVo.getGoodsPic());
		
		return convertView;
	}
	
	class ViewHolder {
		/** 商品图片 */
		ImageView ivGoodsPic;
		/** 商品名称 */
		TextView tvGoodsName;
		/** 数量 */
		TextView tvCount;
		/** 积分 */
		TextView tvPoint;
	}
}
