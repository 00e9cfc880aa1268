/*
 * Shows a point-detail history in which each row gives a description, a point amount and a time,
 * read from the keys desc, points and create_time of a string-keyed map. Row views are inflated
 * once and cached in a ViewHolder tag for reuse. setlist swaps the data without notifying the list
 * view.
 */
package com.beltario.user.integral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;
import java.util.Map;

public class IntegralDetailListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<Map<String,Object>> list;
	public IntegralDetailListAdapter(Context context,List<Map<String,Object>> list){
		this.context=context;
		this.layoutInflater=LayoutInflater.from(context);
		this.list=list;
	}
	public void setlist(List<Map<String,Object>> list){
		this.list=list;
	}
	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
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
		TextView tx_title;
		TextView tx_points;
		TextView tx_time;
		// Inflates and looks up the three views only for a new row; a recycled row reuses the
		// views cached in its tag.
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.list_integral_item_model,null);
			tx_title=(TextView)convertView.findViewById(R.id.tx_title);
			tx_points=(TextView)convertView.findViewById(R.id.tx_points);
			tx_time=(TextView)convertView.findViewById(R.id.tx_time);
			convertView.setTag(new ViewHolder(tx_title,tx_points,tx_time));
		}else{
			ViewHolder holder=(ViewHolder) convertView.getTag();
			tx_title=holder.tx_title;
			tx_points=holder.tx_points;
			tx_time=holder.tx_time;
		}
		// A missing or null key is caught and logged. Views set before the failure show this
		// record, and the rest keep the recycled row's earlier text.
		try{
			tx_title.setText(list.get(position).get("desc").toString());
			// The StringBuffer adds nothing to the text, so the result is the same as the value's
			// toString.
			tx_points.setText(new StringBuffer().append(list.get(position).get("points").toString()).toString());
			tx_time.setText(list.get(position).get("create_time").toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return convertView;
	}
	private final class ViewHolder{
		TextView tx_title;
        TextView tx_points;
        TextView tx_time;
        

		public ViewHolder(TextView tx_title,TextView tx_points, TextView tx_time) {
			this.tx_title=tx_title;
			this.tx_points=tx_points;
			this.tx_time=tx_time;
		}
	}
}
