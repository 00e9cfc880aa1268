/*
 * Shows a full-width drop-down popup with a search row and a switch-property row, toggled open or
 * closed under an anchor view. The constructor builds the popup once. Each later call to
 * showSwitchProperty re-runs the same init, which skips inflation but re-applies the "search" menu
 * permission, so the search row follows AppMenuUtil. Tapping either row dismisses the popup and
 * starts an activity using the context captured at construction, not the one passed to
 * showSwitchProperty.
 */
package com.beltario.user.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.beltario.user.R;
import com.beltario.user.activity.userlogin.ChooseCityActivity;
import com.beltario.user.activity.userlogin.HomeSearchActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.AppMenuUtil;

/**
 * 下拉式选择小区的界面
 */
public class StandardPopWindowUtil implements View.OnClickListener{
	PopupWindow standardPopWindow;
	Context context;

	public StandardPopWindowUtil(Context context) {
		this.context = context;
		initStandardPopWindow(context);
	}

	/**
	 * 初始化标准PopWindow
	 * @param context
	 */
	private void initStandardPopWindow(Context context) {
		// Only the width entry of the device size is used; the popup height is MATCH_PARENT.
		int[] wh = AbViewUtil.getDeviceWH(context);
		int width = wh[0];

		// This guard means the popup view and its listeners are created only once per instance;
		// later calls reuse them.
		if (standardPopWindow == null) {
			View popview = LayoutInflater.from(context).inflate(R.layout.dialog_switch_property, null);
			// 下面这三个参数，表示整个PopupWindow的大小
			standardPopWindow = new PopupWindow(popview,width , LayoutParams.MATCH_PARENT);
			// 设置PopupWindow的背景颜色
			standardPopWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
			
			RelativeLayout rl_search = (RelativeLayout) popview.findViewById(R.id.rl_search);
			RelativeLayout rl_switch_property = (RelativeLayout) popview.findViewById(R.id.rl_switch_property);
			
			standardPopWindow.setFocusable(true);// 让popwindow获取焦点
			// 点击外部区域时popwindow可以消失
			standardPopWindow.setOutsideTouchable(true);
			View ll_spec_bg = popview.findViewById(R.id.v_tran_area);
			// Alpha 125 out of 255 leaves the backdrop about 49% opaque, so the screen beneath
			// shows through dimmed.
			ll_spec_bg.getBackground().setAlpha(125); 
			rl_search.setOnClickListener(this);
			rl_switch_property.setOnClickListener(this);
			
			// 点击背景透明区域时关闭弹出框
			ll_spec_bg.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					standardPopWindow.dismiss();
				}
			});
			
		}
		
		// 判断当前用户有无搜索的权限
		if (AppMenuUtil.hasMenu("search")) {
			RelativeLayout rl_search = (RelativeLayout) standardPopWindow.getContentView().findViewById(R.id.rl_search);
			if (rl_search != null) {
				rl_search.setVisibility(View.VISIBLE);
			}
		}else{
			RelativeLayout rl_search = (RelativeLayout) standardPopWindow.getContentView().findViewById(R.id.rl_search);
			if (rl_search != null) {
				rl_search.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * 展示切换小区的弹出框，已展示时则关闭
	 * @param view
	 * @param context
	 */
	public void showSwitchProperty(View view,Context context){
		initStandardPopWindow(context);
		
		// This is a toggle: calling it while the popup is visible closes it instead of showing it
		// again.
		if (!standardPopWindow.isShowing()) {
			
			standardPopWindow.showAsDropDown(view, 0, 0); 
		} else {
			standardPopWindow.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
        switch (v.getId()) {
		case R.id.rl_search://搜索按钮
			// The popup is dismissed before the launch so it is not still open over this screen
			// when the user comes back.
			if (standardPopWindow != null) {
				standardPopWindow.dismiss();
			}
			intent.setClass(context, HomeSearchActivity.class);
			context.startActivity(intent);
			break;
		case R.id.rl_switch_property:
			if (standardPopWindow != null) {
				standardPopWindow.dismiss();
			}
			Intent switchIntent = new Intent();
			switchIntent.setClass(context, ChooseCityActivity.class);
			// The new screen is launched with propertyMode set to "property_switch".
			switchIntent.putExtra("propertyMode", "property_switch");
			context.startActivity(switchIntent);
			break;
		// A tap on the community name view reuses the toggle, with the popup anchored under that
		// view.
		case R.id.ll_Communityname:
			showSwitchProperty(v, context);
			break;

		default:
			break;
		}

	}

	
}
