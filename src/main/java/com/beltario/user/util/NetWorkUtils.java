/*
 * Reports whether there is an active network that is currently connected. No active network gives
 * false rather than an error.
 */
package com.beltario.user.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
