/*
 * Drops clicks that come too close together. One static timestamp is shared by every caller in the
 * app.
 */
package com.beltario.user.view;

import android.os.SystemClock;

/**
 * 防止按钮被连续点击 (如重复提交)
 */
public class ButtonSingle {

	private static final long INTERVAL = 1000;
	// 初值让第一次点击总被放行
	private static long lastClickTime = -INTERVAL;

	/**
	 * 距上一次放行的点击不到 1 秒时为 true
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		long interval = time - lastClickTime;
		// Times count from the last accepted click. If a click passes at 5000 ms, 5600 is rejected
		// and 6100 passes.
		if (0 < interval && interval < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
