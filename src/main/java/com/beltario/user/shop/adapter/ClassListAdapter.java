/*
 * Feeds a list view with one text row per string and shows a check image on the single row whose
 * position equals correctpos. getView inflates a row only when no recycled view is offered and
 * keeps its child views in an ObjectClass tag, so later reuse skips the findViewById lookups.
 * correctpos is fixed at construction and has no setter here, so moving the check means building a
 * new adapter.
 */
package com.beltario.user.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater; 
	private Context context;
	private List<String> list_name; 
	private int correctpos;
	
	public ClassListAdapter(Context context, List<String> name_list,int correctpos) { 
		this.context = context; 
		this.list_name = name_list; 
		this.layoutInflater = LayoutInflater.from(context);
		this.correctpos = correctpos;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list_name == null ? 0 : list_name.size();
	}

	@Override
	public Object getItem(int position) {
		return list_name.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img_good_checked ;
		TextView tv_name ; 
		LinearLayout ll_parent ; 
		
		if(convertView == null){ 
			convertView = layoutInflater.inflate(R.layout.listitem_goodsclass, null); 
			tv_name = (TextView)convertView.findViewById(R.id.listtext);
			ll_parent = (LinearLayout)convertView.findViewById(R.id.ll_parent);
			img_good_checked = (ImageView)convertView.findViewById(R.id.img_good_checked);
			convertView.setTag(new ObjectClass(tv_name,ll_parent,img_good_checked)); 
		}else
		{
			ObjectClass objectclass =(ObjectClass)convertView.getTag();
			tv_name = objectclass.tv_name;
			ll_parent = objectclass.ll_parent ;
			img_good_checked = objectclass.img_good_checked;
		}

		// Hide first because a recycled row may still show the check from its earlier position.
		// For example, with correctpos 2, a view reused from row 2 to draw row 5 would otherwise
		// keep the mark.
		img_good_checked.setVisibility(View.GONE);
		// A correctpos outside 0 to getCount()-1, such as -1, marks no row.
		if(position == correctpos)
		{
			img_good_checked.setVisibility(View.VISIBLE);
		}
		
		tv_name.setText(list_name.get(position).toString());
		return convertView;
	}  
	
	/**
	 * Holder stored in each row's tag so a recycled view gives back its children without another
	 * lookup.
	 */
	private final class ObjectClass{
		TextView tv_name;
		LinearLayout ll_parent;
		ImageView img_good_checked ;
		public ObjectClass(TextView tv_name,LinearLayout ll_parent,ImageView img_good_checked){
			this.tv_name = tv_name;
			this.ll_parent = ll_parent;
			this.img_good_checked = img_good_checked;
		}
	}
	
}
