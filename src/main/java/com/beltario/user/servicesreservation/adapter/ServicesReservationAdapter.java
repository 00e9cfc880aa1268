/*
 * Binds a list of string-keyed maps, one per service item, to recycled list rows and opens a
 * detail screen when a row is tapped. Each row shows the item's name, subhead, price with a ￥
 * prefix, a square picture through PictureHelper, a rating taken from "goodbad", and a dial button
 * when "phone" is non-empty. Child views are looked up once per inflated row and kept in a
 * ViewHolder stored as the row's tag. The caller owns the list: it can swap the list with setList,
 * but must call notifyDataSetChanged itself.
 */
package com.beltario.user.servicesreservation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.servicesreservation.activity.ServicesReservationDetailActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.PictureHelper;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ServicesReservationAdapter extends BaseAdapter{
	/**
	 * The fragment appends new pages to this same list object, then passes it back through setList
	 * before notifying.
	 */
	public List<Map<String, Object>> list ;
	public Context context;
	private LayoutInflater layoutInflater; 
	/**
	 * The context must be an Activity, because row clicks cast it in order to start the detail
	 * screen for a result.
	 */
	public ServicesReservationAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}
	
	public void setList(List<Map<String, Object>> l) {
		this.list = l;
	}
	

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; otherwise the holder saved
			// in the tag is reused, so findViewById runs once per row view.
			convertView = layoutInflater.inflate(R.layout.listmodel_servicesreservation, null);
			TextView tx_goodname = (TextView)convertView.findViewById(R.id.tx_goodname);
			TextView tx_gooddesc = (TextView)convertView.findViewById(R.id.tx_gooddesc);
			TextView tx_goodprice = (TextView)convertView.findViewById(R.id.tx_goodprice);
			ImageView img_good = (ImageView)convertView.findViewById(R.id.img_good);
			RatingBar rating_serviceefficiency =(RatingBar)convertView.findViewById(R.id.rating_serviceefficiency);
			ImageView img_phone = (ImageView)convertView.findViewById(R.id.img_phone);
			viewHolder = new ViewHolder(tx_goodname,tx_gooddesc,tx_goodprice,img_good,rating_serviceefficiency,img_phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Reset before the conditional updates because recycled rows keep their old state; a row
		// reused from an item rated 4 would otherwise still show 4 stars for an item with no
		// "goodbad".
		viewHolder.rating_serviceefficiency.setRating(0);
		viewHolder.img_phone.setVisibility(View.GONE);
		
		// The rating is set only when the key exists, is non-empty and passes AbStrUtil.isNumber,
		// so "3.5" gives three and a half stars and other text leaves 0.
		if(list.get(position).containsKey("goodbad")
				&&!AbStrUtil.isEmpty(list.get(position).get("goodbad").toString())
				&&AbStrUtil.isNumber(list.get(position).get("goodbad").toString())){
			viewHolder.rating_serviceefficiency.setRating(Float.parseFloat(list.get(position).get("goodbad").toString()));
		}
		// Every map must carry "phone", "pic", "name", "subhead", "price", "id" and "member_id",
		// since their values are read with toString and no null check.
		if(list.get(position).get("phone").toString().length()>0){
			viewHolder.img_phone.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind, and the final position makes the dialer use
			// the number of the item bound now.
			viewHolder.img_phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent iphone = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" +list.get(position).get("phone").toString()));
					context.startActivity(iphone);
				}
			});
		}
		PictureHelper.showPictureWithSquare(viewHolder.img_good, list.get(position).get("pic").toString());
		viewHolder.tx_goodname.setText(list.get(position).get("name").toString());
		viewHolder.tx_gooddesc.setText(list.get(position).get("subhead").toString());
		// The price text is shown exactly as received, with no decimal formatting.
		viewHolder.tx_goodprice.setText("￥"+list.get(position).get("price").toString());
		// The map is captured here so the click opens the item bound at this moment, even after
		// the row is recycled.
		final Map<String,Object> map = list.get(position);
		//点击列表事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ServicesReservationDetailActivity.class);
				// The detail screen gets the item id as "productId", and its result returns to the
				// hosting activity with request code 1001.
				intent.putExtra("productId",map.get("id").toString());
				intent.putExtra("member_id",map.get("member_id").toString());
				((Activity)context).startActivityForResult(intent, 1001);
			}
		});
		return convertView;
	}
	
	/**
	 * 价格计算
	 */
	private String CalculationPrice(float price) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(price);
	}
	

	/**
	 * Holds the six child views found in one inflated row, so each bind can update them directly.
	 */
	private final class ViewHolder {
		TextView tx_goodname,tx_gooddesc,tx_goodprice;
		ImageView img_good,img_phone;
		RatingBar rating_serviceefficiency;
		
		public ViewHolder(TextView tx_goodname,TextView tx_gooddesc,TextView tx_goodprice,
				ImageView img_good,RatingBar rating_serviceefficiency,ImageView img_phone) {
			this.tx_goodname = tx_goodname;
			this.tx_gooddesc = tx_gooddesc;
			this.tx_goodprice = tx_goodprice;
			this.img_good = img_good;
			this.rating_serviceefficiency = rating_serviceefficiency;
			this.img_phone = img_phone;
		}
	}
}
