/*
 * Lists participants from a JSONArray as rows with avatar, real name and phone number, plus a
 * phone icon that opens the dialer. getCount rounds an odd array length up to an even count, so
 * the last position then has no JSON object, and getView hides every view there to leave a blank
 * cell. The number travels in the phone icon's tag to the one shared clickListener. That listener
 * builds a tel: URI and starts it through the stored context.
 */
package com.beltario.user.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.beltario.user.R;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.PictureHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinPersonAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater; 
	private Context context;
	JSONArray joinPersonArray;
	
	public JoinPersonAdapter(Context context, JSONArray array) { 
		this.context = context; 
		layoutInflater = LayoutInflater.from(context); 
		this.joinPersonArray = array;
	}

	public JSONArray getJoinPersonArray() {
		return joinPersonArray;
	}

	public void setJoinPersonArray(JSONArray joinPersonArray) {
		this.joinPersonArray = joinPersonArray;
	}

	@Override
	public int getCount() {
		// For example, 5 entries give 6 positions: 0 to 4 hold data and 5 is the blank padding
		// cell. A null array gives 0.
		return joinPersonArray == null ? 0 : (joinPersonArray.length() % 2 == 1 ? (joinPersonArray.length()+1) : joinPersonArray.length());
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null for the padding position, because optJSONObject gives null past the end of
		// the array.
		return joinPersonArray.optJSONObject(position);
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
			convertView = layoutInflater.inflate(R.layout.item_join_person, null); 
			viewHolder.iv_head_pic = (RoundedImageView)convertView.findViewById(R.id.iv_head_pic);
			viewHolder.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			viewHolder.tv_phone = (TextView)convertView.findViewById(R.id.tv_phone);
			viewHolder.iv_phone = (ImageView)convertView.findViewById(R.id.iv_phone);
			convertView.setTag(viewHolder);
		}else{ 
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// optJSONObject also gives null for entries that are not objects, so those render blank
		// like the padding cell.
		JSONObject obj = joinPersonArray.optJSONObject(position);
		if(obj != null){
			// a recycled padding cell may have these hidden
			viewHolder.iv_head_pic.setVisibility(View.VISIBLE);
			viewHolder.tv_nickname.setVisibility(View.VISIBLE);
			PictureHelper.showPictureWithCustom(viewHolder.iv_head_pic, obj.optString("smallHeadPicPath"),R.drawable.head_icon);
			// optString returns an empty string for a missing key, so an absent mobile hides both
			// phone views.
			if(AbStrUtil.isEmpty(obj.optString("mobile"))){
				viewHolder.tv_phone.setVisibility(View.GONE);
				viewHolder.iv_phone.setVisibility(View.GONE);
			}else{
				viewHolder.tv_phone.setVisibility(View.VISIBLE);
				viewHolder.iv_phone.setVisibility(View.VISIBLE);
				viewHolder.tv_phone.setText(obj.optString("mobile"));
				// The tag carries the number to clickListener, which reads it back from the
				// clicked view.
				viewHolder.iv_phone.setTag(obj.optString("mobile"));
			}
			
			viewHolder.tv_nickname.setText(obj.optString("realName"));
			viewHolder.tv_phone.setText(obj.optString("mobile"));
			// One listener instance is shared by all rows; it tells them apart only by the tag.
			viewHolder.iv_phone.setOnClickListener(clickListener);
		}else{
			// Blank cell: all four views are hidden. The non-null branch above must re-show them
			// when this view is recycled for a real entry.
			viewHolder.iv_head_pic.setVisibility(View.GONE);
			viewHolder.tv_nickname.setVisibility(View.GONE);
			viewHolder.tv_phone.setVisibility(View.GONE);
			viewHolder.iv_phone.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder{
		RoundedImageView iv_head_pic;
		TextView tv_nickname;
		TextView tv_phone;
		ImageView iv_phone;
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// A view without a tag does nothing when clicked.
			if(v.getTag() != null){
				String phone = v.getTag().toString();
				Intent telIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phone));
				context.startActivity(telIntent);
			}
		}
	};
}
