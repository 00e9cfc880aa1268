/*
 * Binds a list of GoodsVo to product rows showing picture, name, stock, current price, an optional
 * struck-through market price, a limit label and a new-item badge. getView reuses rows through a
 * ViewHolder kept in the view tag. Each call sets the visibility of every view that varies, since
 * a recycled row still carries the previous item's state. setGoodsList only swaps the reference
 * and does not call notifyDataSetChanged, so the caller must do that.
 */
package com.beltario.user.shop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.beltario.user.R;
import com.beltario.user.shop.vo.GoodsVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.PictureHelper;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater; 
	private Context context;
	private List<GoodsVo> goodsList;
	
	public GoodsListAdapter(Context context, List<GoodsVo> list) { 
		this.context = context; 
		layoutInflater = LayoutInflater.from(context); 
		this.goodsList = list;
	}

	public List<GoodsVo> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsVo> goodsList) {
		// The list is held by reference, so changes the caller makes to it show up on the next
		// redraw.
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public GoodsVo getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView == null){ 
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.cloud_list_data, null); 
			viewHolder.imageview = (RoundedImageView)convertView.findViewById(R.id.img_commodity);
			viewHolder.commodity_name = (TextView)convertView.findViewById(R.id.commodity_name);
			viewHolder.tv_limit_status = (TextView)convertView.findViewById(R.id.tv_limit_status);
			viewHolder.tv_stock = (TextView)convertView.findViewById(R.id.tv_stock);
			viewHolder.shop_price = (TextView)convertView.findViewById(R.id.shop_price);
			viewHolder.old_price = (TextView)convertView.findViewById(R.id.old_price);
			viewHolder.rl_isnew = (RelativeLayout)convertView.findViewById(R.id.rl_isnew);
			convertView.setTag(viewHolder);
		}else{ 
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Re-show the market price because a recycled row may have hidden it for an earlier item.
		viewHolder.old_price.setVisibility(View.VISIBLE);
		GoodsVo goodsVo = goodsList.get(position);
		
		// Empty or non-numeric price strings leave the value at 0, and that value drives the check
		// below.
		double oldprice = 0, newprice = 0;
		if(!AbStrUtil.isEmpty(goodsVo.getGoodsMarketPrice()) && AbStrUtil.isDecimal(goodsVo.getGoodsMarketPrice())){
			oldprice = Double.parseDouble(goodsVo.getGoodsMarketPrice());
		}
		if(!AbStrUtil.isEmpty(goodsVo.getGoodsPrice()) && AbStrUtil.isNumber(goodsVo.getGoodsPrice())){
			newprice = Double.parseDouble(goodsVo.getGoodsPrice());
		}
		// Worked cases: market "99" with price "59" gives 99 >= 59 and nonzero, so the row shows
		// ￥99 struck through. Market "50" with price "59" hides it. An empty market price gives 0
		// and hides it. Equal prices are shown.
		if (oldprice < newprice || 0 == oldprice) {// 旧价格为零或新价格大于旧价格时，不显示旧价格
			viewHolder.old_price.setVisibility(View.GONE);
		}else{
			viewHolder.old_price.setText("￥"+goodsVo.getGoodsMarketPrice());
			// setFlags replaces all paint flags with exactly strike-through plus anti-aliasing.
			viewHolder.old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |  Paint.ANTI_ALIAS_FLAG);
		}
		
		// Only the exact string "1" shows the limit label, and a null status simply fails the
		// equals. With the label visible, the stock text is pushed to the bottom; otherwise it
		// sits at the top.
		if("1".equals(goodsVo.getGoodsLimitStatus())){
			viewHolder.tv_limit_status.setVisibility(View.VISIBLE);
			viewHolder.tv_stock.setGravity(Gravity.BOTTOM);
		}else{
			viewHolder.tv_limit_status.setVisibility(View.GONE);
			viewHolder.tv_stock.setGravity(Gravity.TOP);
		}
		// Same "1" rule for the new-item badge, set in both branches so recycled rows are reset.
		if("1".equals(goodsVo.getIsNew())){
			viewHolder.rl_isnew.setVisibility(View.VISIBLE);
		}else{
			viewHolder.rl_isnew.setVisibility(View.GONE);
		}
		
		viewHolder.tv_stock.setText("库存"+goodsVo.getGoodsStock());
		viewHolder.commodity_name.setText(goodsVo.getGoodsName());
		PictureHelper.showPictureWithSquare(viewHolder.imageview, goodsVo.getGoodsPic());
		// The price text uses the raw string, not the parsed value, so it shows exactly what the
		// item holds.
		viewHolder.shop_price.setText("￥"+goodsVo.getGoodsPrice());
		
		return convertView;
	}


	class ViewHolder{
		RoundedImageView imageview;
		TextView commodity_name;
		TextView tv_limit_status;
		TextView tv_stock;
		TextView shop_price;
		TextView old_price;
		RelativeLayout rl_isnew;
	}

}
