/*
 * Binds each reply message, kept as a map of string values, to a row of listitem_myreplylist.
 * getView inflates a row once and caches its views in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. It then fills the row: the sender name and time, the reply text
 * or a like icon depending on the message type, the note's picture or its title, and the sender's
 * head picture. setlist swaps the backing list, but the caller must still notify the adapter to
 * redraw.
 */
package com.beltario.user.sweetcircle.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class MyReplyListAdapter extends BaseAdapter{
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	private List<Map<String, Object>> list = null;
	private int count = 0;
	
	public MyReplyListAdapter(Context context ,List<Map<String, Object>> list){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	
	public void setlist(List<Map<String, Object>> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view can be attached before any data
		// arrives.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tx_store_name = null;
		TextView tx_time = null;
		TextView tx_main_sell = null;
		ImageView img_firstimg=null;
		TextView note_title=null;
		ImageView img_zan=null;
		CircleImageView img_repair = null;
		// A new row is inflated and its views are looked up once; a recycled row takes the same
		// views back from its tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.listitem_myreplylist, null);
			tx_store_name = (TextView) convertView.findViewById(R.id.tx_store_name);
			tx_time = (TextView) convertView.findViewById(R.id.tx_time);
			note_title=(TextView)convertView.findViewById(R.id.note_title);
			tx_main_sell = (TextView) convertView.findViewById(R.id.tx_mian_sell);
			img_repair = (CircleImageView) convertView.findViewById(R.id.img_repair);
			img_zan=(ImageView)convertView.findViewById(R.id.img_zan);
			img_firstimg=(ImageView)convertView.findViewById(R.id.img_firstimg);
			convertView.setTag(new ViewHolder(tx_time, tx_store_name, note_title, tx_main_sell, img_repair,img_firstimg,img_zan));
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			tx_time = holder.tx_time;
			tx_store_name = holder.tx_store_name;
			tx_main_sell = holder.tx_main_sell;
			img_repair = holder.img_repair;
			note_title=holder.note_title;
			img_firstimg=holder.img_firstimg;
			img_zan=holder.img_zan;
		}
		try {
			// Each value is read with toString, so a missing key throws a NullPointerException.
			// The catch below swallows it, and the row keeps whatever the recycled view showed
			// before.
			if (list.size() > 0) {
				// A blank name or time leaves the earlier text in place instead of clearing it.
				if (list.get(position).get("userName").toString().trim().length() > 0) {
					tx_store_name.setText(list.get(position).get("userName").toString());
				}
				if (list.get(position).get("discussTime").toString().trim().length() > 0
						&& list.get(position).get("discussTime").toString().trim().length() > 0) {
					tx_time.setText(list.get(position).get("discussTime").toString());
				}
				// Type "1" is a text reply, so its content is shown and the like icon is hidden.
				// Any other type clears the text and shows the like icon.
				if(list.get(position).get("messagesType").toString().equals("1")){
					tx_main_sell.setText(list.get(position).get("discussContent").toString());
					img_zan.setVisibility(View.GONE);
				}else{
					tx_main_sell.setText("");
					img_zan.setVisibility(View.VISIBLE);
				}
				Log.i("11111", list.get(position).get("notePicturePath").toString()+"----------"+list.get(position).get("noteTitle").toString());
				// A non-blank picture path shows the note's picture as a square and hides the
				// title. A blank path shows the note title instead.
				if(list.get(position).get("notePicturePath").toString().trim()!=null&&!""
						.equals(list.get(position).get("notePicturePath").toString().trim())){
					img_firstimg.setVisibility(View.VISIBLE);
					note_title.setVisibility(View.GONE);
					PictureHelper.showPictureWithSquare(img_firstimg,list.get(position).get("notePicturePath").toString().trim());
				}else{
					img_firstimg.setVisibility(View.GONE);
					note_title.setVisibility(View.VISIBLE);
					note_title.setText(list.get(position).get("noteTitle").toString());
				}
				// The head picture is loaded only when the key is present, with headimage as the
				// fallback drawable.
				if (list.get(position).containsKey("headPicPath")) {
					PictureHelper.showPictureWithCustom(img_repair,
							list.get(position).get("headPicPath").toString().trim(), R.drawable.headimage);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Holds the views looked up for one row, attached to that row as its tag so that getView can
	 * reuse them.
	 */
	private final class ViewHolder {
		public TextView tx_store_name;
		public TextView tx_time;
		public TextView tx_attention;
		public TextView tx_main_sell;
		public TextView tx_adress;
		public CircleImageView img_repair;
		public ImageView img_firstimg;
		public ImageView img_zan;
		public TextView note_title;

		public ViewHolder(TextView tx_time, TextView tx_store_name, TextView note_title, TextView tx_main_sell,
				 CircleImageView img_repair,ImageView img_firstimg,ImageView img_zan) {
			this.tx_store_name = tx_store_name;
			this.tx_time = tx_time;
			this.tx_attention = tx_attention;
			this.tx_main_sell = tx_main_sell;
			this.tx_adress = tx_adress;
			this.img_repair = img_repair;
			this.img_firstimg=img_firstimg;
			this.img_zan=img_zan;
			this.note_title=note_title;
		}
	}

}
