/*
 * Listens for connectivity broadcasts and, once Wi-Fi is connected, sends the commands queued for
 * the current network's SSID to the door socket one at a time. Other code fills readyToSend.
 * onReceive picks the queue, and sendMessage posts one command whose response or error listener
 * toasts the outcome through the handler and calls sendMessage again. When no command is left
 * after at least one was sent, WifiAdmin restores the previously enabled network.
 */
package com.beltario.user.onekey.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.beltario.user.application.VicinityApplication;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.util.WifiAdmin;
import com.beltario.user.util.socket.LinkedListQueue;
import com.beltario.user.util.socket.SocketClient;
import com.beltario.user.util.socket.SocketErrorListen;
import com.beltario.user.util.socket.SocketResponeListen;
import com.beltario.user.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String tag = "ConnectionChangeReceiver";
	WifiAdmin wifiadmin;
	public static final int SENDOPENCOMMAND = 1;

	public ConnectionChangeReceiver(WifiAdmin wifiadmin) {
		this.wifiadmin = wifiadmin;
		readyToSend = new HashMap<String, LinkedListQueue<String>>();
	}

	/**
	 * Other code fills this map; a key matches only if it is stored without the quote marks
	 * Android can put around SSIDs.
	 */
	public Map<String, LinkedListQueue<String>> readyToSend;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// While Wi-Fi is down the method only logs diagnostics; nothing is sent or taken from a
		// queue.
		if (!wifiNetInfo.isConnected()) {
			Log.i(tag, "wifiNetInfo Reason is" + wifiNetInfo.getReason());
			Log.i(tag, "wifiNetInfo ExtraInfo is" + wifiNetInfo.getExtraInfo());

			WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			Log.i(tag, "wifiInfo ssid is" + wifiInfo.getSSID());
			Log.i(tag, "wifiNetInfo statue is" + wifiNetInfo.getState().toString());
			Log.i(tag, "wifiNetInfo statue is" + wifiNetInfo.getDetailedState().toString());

			Log.i(tag, "wifiNetInfo statue is" + wifiNetInfo.isConnectedOrConnecting());

		} else {
			WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			// getSSID can return the name wrapped in double quotes, so they are stripped to match
			// the map keys; an SSID with no entry gives a null queue, and sendMessage then returns
			// at once.
			final String ssid = wifiInfo.getSSID().replace("\"", "");
			LinkedListQueue<String> queue = readyToSend.get(ssid);
			Log.i(tag, wifiInfo.getSSID() + ":" + readyToSend.size() + ":" + readyToSend.keySet().toString());
			sendMessage(context, queue);
		}
	}

	// Sends the next queued command; the listeners call back here until the queue is drained,
	// after which the previously enabled network is restored.
	public void sendMessage(final Context context, final LinkedListQueue<String> queue) {
		if (null == queue) {
			return;
		}
		String content = queue.get();
		if (content != null && content.trim().length() > 0) {
			ServiceSocketResponeListen serviceSocketResponeListen = new ServiceSocketResponeListen();
			serviceSocketResponeListen.context = context;
			serviceSocketResponeListen.queue = queue;
			ServiceSocketErrorListen serviceSocketErrorListen = new ServiceSocketErrorListen();
			serviceSocketErrorListen.context = context;
			serviceSocketErrorListen.queue = queue;
			SocketClient.postSocketData(UrlConstants.getDoorIp(), UrlConstants.getDoorPort(), content, serviceSocketResponeListen,
					serviceSocketErrorListen);
		} else {
			// Example: a queue of two commands sends the first, its listener sends the second,
			// then get yields nothing with the flag already true, so the old network is restored
			// once; a queue empty from the start leaves the flag false and resets nothing.
			if (isSendMessaged) {
				if (wifiadmin.isEnableOld) {
					wifiadmin.resetEnableNetWork();
				}
				isSendMessaged = false;
			}
		}

	}

	/**
	 * sendMessage and both listeners share this flag; any reply or error sets it, so the network
	 * is restored only after something was sent.
	 */
	boolean isSendMessaged = false;

	class ServiceSocketResponeListen implements SocketResponeListen {
		public Context context;
		public LinkedListQueue<String> queue;

		@Override
		public void responeData(String in) {
			isSendMessaged = true;
			Message message = new Message();
			message.what = SENDOPENCOMMAND;
			message.arg1 = SENDSUCESS;
			handler.sendMessage(message);
			sendMessage(context, queue);
		}
	}

	class ServiceSocketErrorListen implements SocketErrorListen {

		public Context context;
		public LinkedListQueue<String> queue;

		@Override
		public void error(Exception e) {
			isSendMessaged = true;
			Message message = new Message();
			message.what = SENDOPENCOMMAND;
			message.arg1 = SENDFAILE;
			handler.sendMessage(message);
			sendMessage(context, queue);
		}

	}

	public static final int SENDSUCESS = 1;
	public static final int SENDFAILE = 2;

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates the
	 * receiver, so toasts are shown there whichever thread the socket listeners run on.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDOPENCOMMAND:
				if (msg.arg1 == SENDSUCESS) {
					ToastUtils.showToast(VicinityApplication.getContext(), "开锁指令发送成功");
				} else if (msg.arg1 == SENDFAILE) {
					ToastUtils.showToast(VicinityApplication.getContext(), "开锁指令发送失败");
				}
				break;
			default:
				break;
			}
		};

	};

}
