/*
 * Shows a list of point-exchange records. Each record is a string-keyed map, and each row shows
 * the product name, the points per item, the total points, the time and a square picture. getView
 * inflates a row layout only when no recycled view is passed in. It caches the row's views in a
 * ViewHolder stored as the view's tag, so later binds skip the lookups. setlist swaps the backing
 * list, and the caller must then notify the adapter so the list redraws.
 */
package com.beltario.user.integral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.util.PictureHelper;

import java.util.List;
import java.util.Map;

public class IntegralChangeRecordsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Each map is one record, and getView reads the keys product_name, points, allpoint,
	 * create_time and pic by calling toString on each value.
	 */
	private List<Map<String,Object>> list;
	public IntegralChangeRecordsAdapter(Context context,List<Map<String,Object>> list){
		this.context=context;
		this.layoutInflater=LayoutInflater.from(context);
		this.list=list;
	}
	/**
	 * Only replaces the reference and does not call notifyDataSetChanged, so the list keeps
	 * showing the old rows until the caller notifies.
	 */
	public void setlist(List<Map<String,Object>> list){
		this.list=list;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so an adapter built before data arrives shows an empty list
		// instead of failing.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable across setlist.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView img_change;
		TextView tx_change_goodname;
		TextView tx_change_singleprice;
		TextView tx_change_totalprice;
		TextView tx_change_time;
		
		// A new row has its views looked up once and stored in the tag; a recycled row gets the
		// same views back from its holder.
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.layout_integralchangerecord_itemmodel,null);
			img_change=(ImageView)convertView.findViewById(R.id.img_change);
			tx_change_goodname=(TextView)convertView.findViewById(R.id.tx_change_goodname);
			tx_change_singleprice=(TextView)convertView.findViewById(R.id.tx_change_singleprice);
			tx_change_totalprice=(TextView)convertView.findViewById(R.id.tx_change_totalprice);
			tx_change_time=(TextView)convertView.findViewById(R.id.tx_change_time);

			convertView.setTag(new ViewHolder(img_change, tx_change_goodname,tx_change_singleprice, tx_change_totalprice,tx_change_time));
		}else{
			ViewHolder holder=(ViewHolder) convertView.getTag();
			img_change=holder.img_change;
			tx_change_goodname=holder.tx_change_goodname;
			tx_change_singleprice=holder.tx_change_singleprice;
			tx_change_totalprice=holder.tx_change_totalprice;
			tx_change_time=holder.tx_change_time;
		}
		// A missing key or null value throws inside this block, and the exception is only logged.
		// Fields set before the failure show the new record. Later fields keep the recycled row's
		// old content: if allpoint is missing, the total, time and picture stay from an earlier
		// row.
		try{

			tx_change_goodname.setText(list.get(position).get("product_name").toString());
			tx_change_singleprice.setText(list.get(position).get("points").toString());
			tx_change_totalprice.setText(list.get(position).get("allpoint").toString());
			tx_change_time.setText(list.get(position).get("create_time").toString());
			PictureHelper.showPictureWithSquare(img_change, list.get(position).get("pic").toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Holds the five row views so that a recycled row needs no findViewById calls.
	 */
	private final class ViewHolder{
		ImageView img_change;
		TextView tx_change_goodname;
		TextView tx_change_singleprice;
		TextView tx_change_totalprice;
		TextView tx_change_time;

		public ViewHolder(ImageView img_change,TextView tx_change_goodname,TextView tx_change_singleprice,TextView tx_change_totalprice,TextView tx_change_time) {
			this.img_change=img_change;
			this.tx_change_goodname=tx_change_goodname;
			this.tx_change_singleprice=tx_change_singleprice;
			this.tx_change_totalprice=tx_change_totalprice;
			this.tx_change_time=tx_change_time;

		}
	}
}
