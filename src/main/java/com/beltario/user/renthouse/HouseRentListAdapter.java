/*
 * Binds rental listing maps to rows of a list view and opens HouseListDetail when a row is tapped.
 * getView reuses rows through a ViewHolder kept in the view tag. It formats each map's price,
 * area, room layout, facing, floor, title, rent type, release time and thumbnail, and sets new
 * click listeners for the dial icon and the whole row. The row listener passes the whole list plus
 * the tapped position under the "list" and "position" keys that the detail page reads back.
 */
package com.beltario.user.renthouse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.user.R;
import com.beltario.user.util.PictureHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HouseRentListAdapter extends BaseAdapter {

	/**
	 * Held by reference from the constructor or setlist, so the caller's list is the data shown.
	 */
	private List<Map<String, Object>> list;
	private LayoutInflater layoutInflater;
	private Context context;
	private String type;

	/**
	 * 构造HouseRentListAdapter对象
	 * 
	 * @param mContext
	 * @param orderList
	 *            显示的源数据
	 */
	public HouseRentListAdapter(Context mContext, List<Map<String, Object>> orderList) {
		context = mContext;
		layoutInflater = LayoutInflater.from(context);
		this.list = orderList;
	}
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
	 * redraw.
	 */
	public void setlist(List<Map<String, Object>> newList){
		this.list = newList;
	}
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A row is inflated and its children looked up only once; recycled rows get their
		// ViewHolder back from the tag, so every field below is set on each bind to overwrite the
		// previous row's values.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.item_noworderlist_list, null);
			// 标题
			mViewHolder.tv_descraption = ((TextView) convertView
					.findViewById(R.id.tv_descraption));
			// 面积
			mViewHolder.tv_setmeal_space = ((TextView) convertView
					.findViewById(R.id.tv_setmeal_space));
			// 房型
			mViewHolder.tv_setmeal_roomtype = ((TextView) convertView
					.findViewById(R.id.tv_setmeal_roomtype));
			//朝向
			mViewHolder.tv_setmeal_floor = ((TextView) convertView
					.findViewById(R.id.tv_setmeal_floor));
			//价格
			mViewHolder.tv_price = ((TextView) convertView
					.findViewById(R.id.tv_price));
			//发布时间
			mViewHolder.tv_publishtime = ((TextView) convertView
					.findViewById(R.id.tv_publishtime));
			//状态
			mViewHolder.tv_type = ((TextView) convertView
					.findViewById(R.id.tv_type));
			// 图片
			mViewHolder.img = ((ImageView) convertView.findViewById(R.id.img));
			//电话
			mViewHolder.img_tel = ((ImageView) convertView.findViewById(R.id.img_tel));
			//整个view
			mViewHolder.ll_parent = ((LinearLayout) convertView.findViewById(R.id.ll_parent));
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// These values are read with toString, so each entry needs non-null price, roomArea, room,
		// hall, toilet, roomFace, infoTitle, rentType, releaseTime, phone and smallPicturePath.
		mViewHolder.tv_price.setText(list.get(position).get("price").toString());
		mViewHolder.tv_setmeal_space.setText(list.get(position).get("roomArea").toString()+"㎡");
		mViewHolder.tv_setmeal_roomtype.setText(list.get(position).get("room").toString()+"室"+list.get(position).get("hall").toString()+"厅"+list.get(position).get("toilet").toString()+"卫");
		// Stays empty when the last character of roomFace is not 1 to 8; the mapping matches the
		// detail page's.
		String roomFace="";
		String Face =list.get(position).get("roomFace").toString();
		if (Face.endsWith("1")) {
			roomFace="东";
		} else if (Face.endsWith("2")) {
			roomFace="西";
		} else if (Face.endsWith("3")) {
			roomFace="南";
		} else if (Face.endsWith("4")) {
			roomFace="北";
		} else if (Face.endsWith("5")) {
			roomFace="东南";
		} else if (Face.endsWith("6")) {
			roomFace="东北";
		} else if (Face.endsWith("7")) {
			roomFace="西北";
		} else if (Face.endsWith("8")) {
			roomFace="西南";
		}
		// A missing floor or "0" drops the floor part: face "3" with floor "5" gives "朝南  5层",
		// with floor "0" gives "朝南", and no matching face with no floor gives empty text.
		if(list.get(position).get("floor")!=null&&!list.get(position).get("floor").equals("0")){
			mViewHolder.tv_setmeal_floor.setText("朝"+roomFace+"  "+list.get(position).get("floor").toString()+"层");
		}else{
			if(!roomFace.equals("")){
				mViewHolder.tv_setmeal_floor.setText("朝"+roomFace);
			}else{
				mViewHolder.tv_setmeal_floor.setText("");
			}
		}
		mViewHolder.tv_descraption.setText(list.get(position).get("infoTitle").toString());
		mViewHolder.tv_type.setText(list.get(position).get("rentType").toString());
		// "出售" (for sale) is shown in green, any other rent type in red.
		if(list.get(position).get("rentType").toString().equals("出售")){
			mViewHolder.tv_type.setTextColor(context.getResources().getColor(R.color.green));
		}else{
			mViewHolder.tv_type.setTextColor(context.getResources().getColor(R.color.red));
		}
		mViewHolder.tv_publishtime.setText("发布时间："+list.get(position).get("releaseTime").toString());
		// Captured per bind so the listener dials this row's number; the listener itself is
		// replaced each time the view is reused.
		final String phone = list.get(position).get("phone").toString();
		//电话点击事件
		mViewHolder.img_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty number shows a "no service phone" toast instead of starting the dialer.
				if(phone!=null&&!"".equals(phone)){
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"+phone));
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "该设备不支持通话功能", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "暂无服务电话", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//页面点击事件
		mViewHolder.ll_parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                    Intent intent = new Intent(context,HouseListDetail.class);
                    // The cast needs the list's runtime class to be Serializable; the detail page
                    // picks its entry from this list by the position extra.
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("position", position);
                    intent.getExtras();
                    context.startActivity(intent);
				
			}
		});
		// Loads the row thumbnail from the entry's smallPicturePath through PictureHelper.
		PictureHelper.showPictureWithSquare(mViewHolder.img,list.get(position).get("smallPicturePath").toString());
		return convertView;
	}

	/**
	 * Keeps a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		TextView tv_descraption;
		TextView tv_setmeal_space;
		TextView tv_price,tv_type;
		TextView tv_setmeal_roomtype;
		TextView tv_setmeal_floor;
		ImageView img,img_tel;
		TextView tv_publishtime;
		LinearLayout ll_parent;
	}

	

}
