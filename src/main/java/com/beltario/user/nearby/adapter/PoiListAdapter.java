/*
 * Binds the activity's list of point maps to row views showing name, address and distance, plus a
 * phone icon. Each new row caches its child views in an ObjectClass stored as the view tag, so
 * recycled rows skip the lookups. The phone icon is hidden when the row has no usable number;
 * tapping it opens the dialer with that number filled in.
 */
package com.beltario.user.nearby.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;
import java.util.Map;

public class PoiListAdapter extends BaseAdapter {

	public Context context;
	public List<Map<String, Object>> list;
	private LayoutInflater layoutInflater;

	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	public PoiListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);

	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row position itself serves as the id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		TextView tx_name;
		TextView tx_address;
		TextView tx_distance;
		ImageView img_phone;
		// Only rows inflated here pay for the findViewById calls; recycled rows read the same
		// views back from their tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.list_pois_item_model, null);
			tx_name=(TextView) convertView.findViewById(R.id.tx_name);
			tx_address=(TextView) convertView
					.findViewById(R.id.tx_address);
			tx_distance=(TextView) convertView
					.findViewById(R.id.tx_distance);
			img_phone=(ImageView) convertView
					.findViewById(R.id.img_phone);
			convertView.setTag(new ObjectClass(tx_name,tx_address,tx_distance,img_phone));
		} else {
			ObjectClass objectclass = (ObjectClass) convertView.getTag();
			tx_name=objectclass.tx_name;
			tx_address=objectclass.tx_address;
			tx_distance=objectclass.tx_distance;
			img_phone=objectclass.img_phone;
		}
		    try {
				tx_name.setText(list
						.get(position).get("name").toString());
				tx_address.setText(list
						.get(position).get("address").toString());
				tx_distance.setText(list
						.get(position).get("distance").toString());
				// An empty string and the literal text "null" both count as no phone number.
				if (("".equals(list
						.get(position).get("phonenum").toString()))||(list
						.get(position).get("phonenum").toString()==null)||"null".equals(list
								.get(position).get("phonenum").toString())){
					img_phone.setVisibility(View.GONE);
				} else {
					img_phone.setVisibility(View.VISIBLE);
				}
				// The listener is set again on every bind, so a recycled row dials the number of
				// its current position and not that of an earlier one.
				img_phone.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
	                   // ACTION_DIAL opens the dialer with the number filled in and does not place
	                   // the call.
	                   Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + list.get(position).get("phonenum").toString()));
	                   context.startActivity(intent);
					}
				});
			
		} catch (Exception e) {
			// If a key is missing, the exception is caught and the row keeps whatever values were
			// set before the failure.
			e.printStackTrace();
		}
	
		return convertView;
	}

	/**
	 * Holder for a row's four child views, kept as the row's tag.
	 */
	private final class ObjectClass {
		TextView tx_name;
		TextView tx_address;
		TextView tx_distance;
		ImageView img_phone;

		public ObjectClass(TextView tx_name,TextView tx_address,TextView tx_distance,ImageView img_phone) {
			 this.tx_name=tx_name;
             this.tx_address=tx_address;
             this.tx_distance=tx_distance;
             this.img_phone=img_phone;
		}
	}
}
