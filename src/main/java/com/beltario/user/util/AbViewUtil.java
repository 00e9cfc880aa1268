package com.beltario.user.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 屏幕尺寸工具
 */
public class AbViewUtil {

	/**
	 * 屏幕宽高 (像素) {宽, 高}
	 */
	public static int[] getDeviceWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 关闭软键盘
	 */
	public static void colseVirtualKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
