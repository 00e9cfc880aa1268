/*
 * Binds the service maps built by the list screen to rows of the service_item_model layout. Each
 * row's views are looked up once, stored in an ObjectClass holder set as the view's tag, and taken
 * from that holder when the ListView recycles the row. Values are read from the map by key and
 * turned into text with toString, while the icon and the evaluation views depend on serviceCode.
 */
package com.beltario.user.myservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;
import java.util.Map;

public class MyServiceListAdapter extends BaseAdapter {
	
	public Context context;
	/**
	 * Shared with the activity; the adapter reads the same list instance the activity filled.
	 */
	public List<Map<String, Object>> list;
	private LayoutInflater layoutInflater;
	

	@Override
	public int getCount() {
		return list.size();
	}
	public MyServiceListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		
	}
	
	/**
	 * Only swaps the reference; the ListView redraws only after notifyDataSetChanged is called.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
	
	
	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Row position doubles as the item id.
		return arg0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tx_service_titile, tx_evaluation, tx_evaluation_1, tx_service_content ,
		tx_noDealNum, tx_processingNum;
		ImageView img_service;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.service_item_model, null);
			tx_service_titile = (TextView) convertView.findViewById(R.id.tx_service_titile);
			tx_evaluation = (TextView) convertView.findViewById(R.id.tx_evaluation);
			tx_evaluation_1 = (TextView) convertView.findViewById(R.id.tx_evaluation_1);
			tx_service_content = (TextView) convertView.findViewById(R.id.tx_service_content);
			tx_noDealNum = (TextView) convertView.findViewById(R.id.tx_noDealNum);
			tx_processingNum = (TextView) convertView.findViewById(R.id.tx_processingNum);
			img_service = (ImageView) convertView.findViewById(R.id.img_service);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(new ObjectClass(tx_service_titile, tx_evaluation, tx_evaluation_1, tx_service_content , 
					tx_noDealNum, tx_processingNum,img_service));
		} else {
			ObjectClass objectclass= (ObjectClass) convertView.getTag();
			tx_service_titile = objectclass.tx_service_titile;
			tx_evaluation = objectclass.tx_evaluation;
			tx_evaluation_1 = objectclass.tx_evaluation_1;
			tx_service_content = objectclass.tx_service_content;
			tx_noDealNum = objectclass.tx_noDealNum;
			tx_processingNum = objectclass.tx_processingNum;
			img_service = objectclass.img_service;

		}
		try {
			// For codes 0003 and 0016 nothing on the row is set.
			if (! "0003".equals(list.get(position).get("serviceCode").toString()) && !"0016".equals(list.get(position).get("serviceCode").toString())) {
				// Both branches set visibility explicitly because a recycled row may arrive in the
				// other state: 0030 hides the evaluation views, other codes show them with
				// waitEvaluateNum.
				if("0030".equals(list.get(position).get("serviceCode").toString())){
					img_service.setImageResource(R.drawable.fangwuchuzu);
					tx_evaluation.setVisibility(View.GONE);
					tx_evaluation_1.setVisibility(View.GONE);
				}else{
					tx_evaluation.setVisibility(View.VISIBLE);
					tx_evaluation_1.setVisibility(View.VISIBLE);
					tx_evaluation.setText(list.get(position).get("waitEvaluateNum").toString());
					if("0002".equals(list.get(position).get("serviceCode").toString())){
						img_service.setImageResource(R.drawable.wuyefuwu);
					} else if ("0020".equals(list.get(position).get("serviceCode").toString())) {
						img_service.setImageResource(R.drawable.fangwuchuzu);
					} else if ("0031".equals(list.get(position).get("serviceCode").toString())) {
						img_service.setImageResource(R.drawable.falvzixun);
					}else if ("0001".equals(list.get(position).get("serviceCode").toString())) {
						img_service.setImageResource(R.drawable.wuyefuwu);
					}else{
						img_service.setImageResource(R.drawable.square_default_diagram);
					}
				}
				
				// title, summary, noDealNum and processingNum must exist in the map; a missing key
				// throws on toString, is caught below, and leaves the remaining fields unset.
				tx_service_titile.setText(list.get(position).get("title").toString());
				tx_service_content.setText(list.get(position).get("summary").toString());
				tx_noDealNum.setText(list.get(position).get("noDealNum").toString());
				tx_processingNum.setText(list.get(position).get("processingNum").toString());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holder for one row's seven views, created once per inflated row.
	 */
	private final class ObjectClass {
		TextView tx_service_titile, tx_evaluation, tx_evaluation_1, tx_service_content , 
				tx_noDealNum, tx_processingNum;
		ImageView img_service;

		public ObjectClass(TextView tx_service_titile, TextView tx_evaluation, TextView tx_evaluation_1, TextView tx_service_content , 
				TextView tx_noDealNum, TextView tx_processingNum,ImageView img_service) {
			this.tx_service_titile = tx_service_titile;
			this.tx_evaluation = tx_evaluation;
			this.tx_evaluation_1 = tx_evaluation_1;
			this.tx_service_content = tx_service_content;
			this.tx_noDealNum = tx_noDealNum;
			this.tx_processingNum = tx_processingNum;
			this.img_service = img_service;

		}
	}


}
