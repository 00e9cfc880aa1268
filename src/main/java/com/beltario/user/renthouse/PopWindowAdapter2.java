/*
 * Same popup row adapter as PopWindowAdapter but over plain strings: each row shows
 * list.get(index), and the check icon appears only on the row at chooseIndex. Rows are inflated
 * anew on every getView call, and getItem and getItemId return null and 0, so selection is handled
 * by index.
 */
package com.beltario.user.renthouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;

public class PopWindowAdapter2 extends BaseAdapter{
	List<String> list;
	Context mContext;
	/**
	 * -1 leaves every check icon hidden.
	 */
	int chooseIndex = -1;
	public PopWindowAdapter2(Context context,List<String> list,int index ){
		this.list = list;
		this.mContext = context;
		this.chooseIndex = index;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View arg1, ViewGroup arg2) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
		TextView tv = (TextView) view.findViewById(R.id.listtext);
		ImageView choose = (ImageView) view.findViewById(R.id.choose);
		if(index == chooseIndex){
			choose.setVisibility(View.VISIBLE);
		}else{
			choose.setVisibility(View.GONE);
		}
		tv.setText(list.get(index));
		return view;
	}
	
	

}
