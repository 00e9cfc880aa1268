/*
 * Shows one store per row from a list of maps. Each row displays the company, opening hours, area
 * and address, main products, view count, logo and a grade on a rating bar. Each text is set only
 * when its value is not blank. Row views are cached in an ObjectClass stored as the view's tag.
 * setlist only swaps the list reference.
 */
package com.beltario.user.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.beltario.user.R;
import com.beltario.user.util.PictureHelper;

import java.util.List;
import java.util.Map;

public class SuroundListAdapter extends BaseAdapter{
	
	private Context context;                        
	private LayoutInflater layoutInflater;          
	private List<Map<String, Object>> list;
	
	public SuroundListAdapter(Context context,List<Map<String, Object>> list){
		this.context = context;                       
		layoutInflater=LayoutInflater.from(context); 
		this.list = list;
	}
	
	public void setlist(List<Map<String, Object>> list){
		this.list = list;
	}
	
//	获取items的数量
	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null?0:list.size();
	}
	//获取每一项的内容
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	//获取每一项id
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ObjectClass objectclass=null;
		TextView tx_store_name;
		TextView tx_time;
		TextView tx_attention;
		TextView tx_main_sell;
		TextView tx_adress;
		RoundedImageView img_repair;
		RatingBar rating_serviceefficiency;
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.item_suround_list, null);
			tx_store_name = (TextView)convertView.findViewById(R.id.tx_store_name);
			tx_time = (TextView)convertView.findViewById(R.id.tx_time);
			tx_attention = (TextView)convertView.findViewById(R.id.tx_attention);
			tx_main_sell = (TextView)convertView.findViewById(R.id.tx_mian_sell);
			tx_adress = (TextView)convertView.findViewById(R.id.tx_adress);
			img_repair = (RoundedImageView) convertView.findViewById(R.id.img_repair);
			
			rating_serviceefficiency= (RatingBar) convertView.findViewById(R.id.rating_serviceefficiency);
			// The constructor takes tx_time first and tx_store_name second, and the arguments
			// follow that order.
			convertView.setTag(new ObjectClass(tx_time,tx_store_name,tx_attention,tx_main_sell,tx_adress,img_repair,rating_serviceefficiency));
		}else{
			objectclass=(ObjectClass)convertView.getTag();
			tx_store_name=objectclass.tx_store_name;
			tx_time=objectclass.tx_time;
			tx_attention=objectclass.tx_attention;
			tx_main_sell=objectclass.tx_main_sell;
			tx_adress=objectclass.tx_adress;
			img_repair=objectclass.img_repair;
			rating_serviceefficiency = objectclass.rating_serviceefficiency;
		}
		// Fields are filled in order. The first exception, such as a missing key, skips the rest
		// of that row. Fields left unset keep whatever a recycled view showed before.
		try {
			if (list.size()>0) {
				if(list.get(position).get("company").toString().trim().length() > 0){
					tx_store_name.setText(list.get(position).get("company").toString());
				}
				if(list.get(position).get("start_time").toString().trim().length() > 0
						&& list.get(position).get("start_time").toString().trim().length() > 0){
					tx_time.setText("营业:"+list.get(position).get("start_time").toString()+"—"+list.get(position).get("end_time"));
				}
				if(list.get(position).get("addr").toString().trim().length() > 0){
					// Joins area and addr with an ideographic space (U+3000).
					tx_adress.setText("地址:"+list.get(position).get("area").toString() + "\u3000" + list.get(position).get("addr").toString());
				}
				if(list.get(position).get("main_pro").toString().trim().length() > 0){
					tx_main_sell.setText("主营:"+list.get(position).get("main_pro").toString());
				}
				if(list.get(position).get("view_times").toString().trim().length() > 0){
					tx_attention.setText("关注:"+list.get(position).get("view_times").toString());
				}
				// The logo is loaded only when the key exists, and its value is trimmed first.
				if(list.get(position).containsKey("logo")) {
					PictureHelper.showPictureWithSquare(img_repair, list.get(position).get("logo").toString().trim());
				}
				if (!list.get(position).get("grade").toString().trim().equals(null)
						&&!"".equals(list.get(position).get("grade").toString().trim())
						&&!"null".equals(list.get(position).get("grade").toString().trim())) {
					// The grade is parsed as a float, so "4.5" sets 4.5 on the bar. Text that is
					// not a number throws NumberFormatException, which the catch below handles.
					rating_serviceefficiency.setRating(Float.parseFloat(list.get(position).get("grade").toString()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return convertView;
	}
	
	// 封装一个类
	private final class ObjectClass {
		TextView tx_store_name;
		TextView tx_time;
		TextView tx_attention;
		TextView tx_main_sell;
		TextView tx_adress;
		RoundedImageView img_repair;
		RatingBar rating_serviceefficiency;
		/**
		 * Holds the views of one row so that a recycled row can reuse them without calling
		 * findViewById.
		 */
		public ObjectClass(TextView tx_time,TextView tx_store_name,TextView tx_attention,TextView tx_main_sell,TextView tx_adress,RoundedImageView img_repair,RatingBar rating_serviceefficiency){
			this.tx_store_name=tx_store_name;
			this.tx_time=tx_time;
			this.tx_attention=tx_attention;
			this.tx_main_sell=tx_main_sell;
			this.tx_adress=tx_adress;
			this.img_repair=img_repair;
			this.rating_serviceefficiency = rating_serviceefficiency;
		}
	}
	
}
