/*
 * Shows exchangeable goods, typically in a two-column grid. Each row shows a picture, the point
 * price, the name and the stock, read from the keys pic, points, name and stock of a string-keyed
 * map. The constructor works out one square image size from the screen width. getView applies that
 * size when it first inflates a row, then reuses the row through a ViewHolder tag.
 */
package com.beltario.user.integral.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.util.PictureHelper;

import java.util.List;
import java.util.Map;

public class IntegralExchangeGoodsAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Map<String,Object>> list;
	/**
	 * Side length in pixels of the square goods image: half the screen width minus 6dp. On a
	 * 1080-pixel-wide screen at density 3, this is 540 − 18 = 522.
	 */
	private int result;
	public IntegralExchangeGoodsAdapter(Context context,List<Map<String,Object>> list){
		this.layoutInflater=LayoutInflater.from(context);
		this.list=list;
		 // The cast needs an Activity context; any other Context throws ClassCastException here.
		 Activity activity = (Activity)context;
		 WindowManager wm = activity.getWindowManager();
		 int width= wm.getDefaultDisplay().getWidth();
		 result=width/2-Dp2Px(context,6);
	}
	/**
	 * Multiplies by the display density and truncates toward zero, because adding 0.0f rounds
	 * nothing. At density 1.33, 6dp gives 7.98, which becomes 7.
	 */
	public int Dp2Px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.0f);
	}
	public void setlist(List<Map<String,Object>> list){
		this.list=list;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView img_integral_goods;
		TextView tx_integral;
		TextView tx_goodname;
		TextView tx_Stock;
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.layout_integral_exchangegoodsitemmodel,null);
			
			img_integral_goods=(ImageView)convertView.findViewById(R.id.img_integral_goods);
		
			// The size is set only on inflation. It stays correct on recycled rows because result
			// never changes after construction.
			img_integral_goods.setLayoutParams(new LinearLayout.LayoutParams(result, result));
			tx_goodname=(TextView)convertView.findViewById(R.id.tx_goodname);
			tx_integral=(TextView)convertView.findViewById(R.id.tx_integral);
			tx_Stock=(TextView)convertView.findViewById(R.id.tx_Stock);
			convertView.setTag(new ViewHolder(img_integral_goods, tx_goodname,tx_integral, tx_Stock));
		}else{
			ViewHolder holder=(ViewHolder) convertView.getTag();
			img_integral_goods=holder.img_integral_goods;
	
			tx_integral=holder.tx_integral;
			tx_goodname=holder.tx_goodname;
			tx_Stock=holder.tx_Stock;
		}
		// There is no try/catch here, so a missing or null key throws out of getView instead of
		// being logged.
		tx_integral.setText(list.get(position).get("points").toString());
	    tx_goodname.setText(list.get(position).get("name").toString());
	    tx_Stock.setText(list.get(position).get("stock").toString());
		PictureHelper.showPictureWithSquare(img_integral_goods, list.get(position).get("pic").toString());
		return convertView;
	}
	private final class ViewHolder{
		ImageView img_integral_goods;
		TextView tx_integral;
		TextView tx_goodname;
		TextView tx_Stock;
        public ViewHolder(ImageView img_integral_goods,TextView tx_goodname,TextView tx_integral, TextView tx_Stock) {
			this.img_integral_goods=img_integral_goods;
			this.tx_integral=tx_integral;
			this.tx_goodname=tx_goodname;
			this.tx_Stock=tx_Stock;
		}
	}

}
