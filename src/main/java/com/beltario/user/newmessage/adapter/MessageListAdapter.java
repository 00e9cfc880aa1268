/*
 * Binds a list of message maps, one per row, to inflated rows that show a title, a status, a
 * summary, a time and a type icon. getView reuses each row's views through a holder kept in the
 * row's tag, so the view lookups happen once per inflated row. The icon comes from a static map
 * that all instances share, filled on first construction and keyed by serviceType and
 * subServiceType joined with an underscore.
 */
package com.beltario.user.newmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Static, so one table serves every adapter; it maps "serviceType_subServiceType" keys to
	 * drawable resource ids and is filled by initTypeImage.
	 */
	private static Map typeImagesMap;

	public MessageListAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		initTypeImage();
	}

	/**
	 * Only swaps the reference; rows show the new data once the list view rebinds, for example
	 * after notifyDataSetChanged.
	 */
	public void setlist(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tx_message_title;
		TextView tx_message_state;
		TextView tx_message_content;
		TextView tx_message_time;
		ImageView iv_message_picture;
		// A null convertView means there is no row to recycle, so one is inflated and its five
		// views are cached in the tag; otherwise the views are read back from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.layout_message_itemmodel, null);
			tx_message_title = (TextView) convertView
					.findViewById(R.id.tx_message_title);
			tx_message_state = (TextView) convertView
					.findViewById(R.id.tx_message_state);
			tx_message_content = (TextView) convertView
					.findViewById(R.id.tx_message_content);
			tx_message_time = (TextView) convertView
					.findViewById(R.id.tx_message_time);
			iv_message_picture=(ImageView)convertView.findViewById(R.id.iv_message_picture);
			ObjectClass objectclass = new ObjectClass(tx_message_title,
					tx_message_state, tx_message_content, tx_message_time,iv_message_picture);
			convertView.setTag(objectclass);
		} else {
			ObjectClass objectclass = (ObjectClass) convertView.getTag();
			tx_message_title = objectclass.tx_message_title;
			tx_message_state = objectclass.tx_message_state;
			tx_message_content = objectclass.tx_message_content;
			tx_message_time = objectclass.tx_message_time;
			iv_message_picture=objectclass.iv_message_picture;
		}
		
		try {
			// Each value goes through toString, so a missing key throws at that field; the outer
			// catch logs it, and the later views keep whatever they showed before.
			tx_message_title.setText(list.get(position).get("title").toString());
			// Both branches set a color on every bind, so a recycled row never keeps the previous
			// row's status color; only an exact match with the literal after trimming gets
			// color_f80000.
			if ("未读".equals(list.get(position).get("typeDesc").toString().trim())) {
				tx_message_state.setTextColor(context.getResources().getColor(R.color.color_f80000));
			}else{
				tx_message_state.setTextColor(context.getResources().getColor(R.color.top_color));
			}
			tx_message_state.setText(list.get(position).get("typeDesc").toString());
			tx_message_content.setText(list.get(position).get("summary").toString());
			tx_message_time.setText(list.get(position).get("publishTime").toString());
			// 拼接serviceType_subServiceType来取得其对应的图片ID
			String servcerType = list.get(position).get("serviceType").toString();
			String subServiceType = list.get(position).get("subServiceType").toString();
			// For example, serviceType "2" and subServiceType "3" give "2_3", which maps to
			// message_money; an empty subServiceType gives "2_", which maps to message_message.
			StringBuffer sb = new StringBuffer();
			sb.append(servcerType);
			sb.append("_");
			sb.append(subServiceType);
			try {
				// An unmapped key such as "3_1" returns null; unboxing it in setImageResource
				// throws, and the catch falls back to message_message.
				Integer imageId = (Integer) typeImagesMap.get(sb.toString());
				iv_message_picture.setImageResource(imageId);
			} catch (Exception e) {
				e.printStackTrace();
				iv_message_picture.setImageResource(R.drawable.message_message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 列表项控件的缓存
	 */
	private final class ObjectClass {
		TextView tx_message_title;
		TextView tx_message_state;
		TextView tx_message_content;
		TextView tx_message_time;
		ImageView iv_message_picture;

		public ObjectClass(TextView tx_message_title, TextView tx_message_state,
				TextView tx_message_content, TextView tx_message_time,
				ImageView iv_message_picture) {
			super();
			this.tx_message_title = tx_message_title;
			this.tx_message_state = tx_message_state;
			this.tx_message_content = tx_message_content;
			this.tx_message_time = tx_message_time;
			this.iv_message_picture=iv_message_picture;
		}
	}
	/**
	 * 初始化图片图片类型和图片资源的map
	 */
	private void initTypeImage(){
		// Because the map is static, the first adapter fills it, and later constructions find it
		// non-empty and skip the puts.
		if (typeImagesMap==null) {
			typeImagesMap=new HashMap();
		}
		if (typeImagesMap.size()==0) {
			typeImagesMap.put("1_", R.drawable.message_message);
			typeImagesMap.put("1_1", R.drawable.message_message);
			typeImagesMap.put("2_", R.drawable.message_message);
			typeImagesMap.put("2_2", R.drawable.message_service);
			typeImagesMap.put("2_3", R.drawable.message_money);
			typeImagesMap.put("2_4", R.drawable.message_game);
			typeImagesMap.put("2_5", R.drawable.message_apply);
			typeImagesMap.put("2_9", R.drawable.message_contant);
			typeImagesMap.put("2_10", R.drawable.message_house);
			typeImagesMap.put("2_16", R.drawable.message_money);
			typeImagesMap.put("2_17", R.drawable.message_money);
			typeImagesMap.put("4_", R.drawable.message_forum);
			typeImagesMap.put("5_", R.drawable.message_law);
			typeImagesMap.put("5_15", R.drawable.message_law);
			typeImagesMap.put("6_", R.drawable.message_contant);
			typeImagesMap.put("6_11", R.drawable.message_contant);
			typeImagesMap.put("6_12", R.drawable.message_contant);
			typeImagesMap.put("6_13", R.drawable.message_repair);
			typeImagesMap.put("6_14", R.drawable.message_contant);
			typeImagesMap.put("7_6", R.drawable.message_shop);
			typeImagesMap.put("7_7", R.drawable.message_service);
			typeImagesMap.put("7_8", R.drawable.message_repair);
		}
	}
}
