/*
 * Builds and shows a cancelable list dialog with a title, sized to the screen width minus a
 * margin. Each call inflates a fresh layout and Dialog and fills the list through
 * DialogListViewAdapter with the given strings. Taps go to the caller's listener, and nothing here
 * dismisses the dialog on a tap.
 */
package com.beltario.user.util.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.beltario.linphone.communication.adapter.DialogListViewAdapter;
import com.beltario.user.R;
import com.beltario.user.util.AbViewUtil;

import java.util.List;

/**
 * 自定义Dialog
 */
public class CustomDialog {
	
	public void showCustomDialog(Activity activity,AdapterView.OnItemClickListener onItemClickListener,
			List<String> dateList,String title){
		  int dialogWidth = 0;
		  //屏幕宽度减去两侧边距
		  dialogWidth = AbViewUtil.getDeviceWH(activity)[0] - AbViewUtil.dip2px(activity, 80);
		  View view =
		  LayoutInflater.from(activity).inflate(R.layout.dialog_select_area, null);
		  ListView listView = (ListView)view.findViewById(R.id.lv_select_area);
		  listView.setOnItemClickListener(onItemClickListener);
		  final Dialog propertyDialog = new Dialog(activity, R.style.loading_dialog);
		  propertyDialog.setCancelable(true);
		  propertyDialog.setCanceledOnTouchOutside(true);
		  ViewGroup.LayoutParams layoutParam = view.getLayoutParams(); 
		  if(layoutParam!=null){
			  layoutParam.width = dialogWidth;
		  }
		  // The params must match the root's type, so ViewGroup is tested last because every
		  // earlier type is also a ViewGroup; height -1 is MATCH_PARENT.
		  if (view instanceof LinearLayout) {
			  layoutParam = new LinearLayout.LayoutParams(dialogWidth, -1);
			 } else if (view instanceof RelativeLayout) {
			  layoutParam = new RelativeLayout.LayoutParams(dialogWidth, -1);
			 } else if (view instanceof TableLayout) {
			  layoutParam = new TableLayout.LayoutParams(dialogWidth, -1);
			 } else if (view instanceof ViewGroup) {
			  layoutParam = new ViewGroup.LayoutParams(dialogWidth, -1);
			 }
		  
		  propertyDialog.setContentView(view, layoutParam);
		 if(listView==null){
			  listView = (ListView)propertyDialog.findViewById(R.id.lv_select_area);
		  }
		  TextView tv_msg_title = (TextView)propertyDialog.findViewById(R.id.tv_msg_title);
		  tv_msg_title.setText(title);
		  DialogListViewAdapter dialogListViewAdapter = new DialogListViewAdapter(activity, dateList);
		  listView.setAdapter(dialogListViewAdapter);
		  // A dialog created in this call is not yet showing, so show runs.
		  if (!propertyDialog.isShowing()) {
		  propertyDialog.show();
		  }else{
		  propertyDialog.dismiss();
		  }
	}
}
