/*
 * Helpers for screen metrics and windows: display size in pixels, dp-to-pixel conversion, status
 * bar height, hiding the soft keyboard, and showing a view in a fixed-size dialog.
 */
package com.beltario.user.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.beltario.user.R;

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
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 3dp at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 状态栏高度 (像素), 系统没有时为 0
	 */
	public static int getStatusBarHeight(Context context) {
		// Looks up the framework's dimension by name; an id of 0 means the resource is absent.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 关闭软键盘
	 */
	public static void colseVirtualKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (view != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 显示以 view 为内容的对话框 (宽 width, 高 height 像素)
	 */
	public static Dialog showCustomDialog(Activity activity, View view, int width, int height) {
		// Uses the loading_dialog style. The dialog is already showing when it is returned, so
		// callers keep it only to dismiss it.
		Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
		dialog.show();
		return dialog;
	}
}
