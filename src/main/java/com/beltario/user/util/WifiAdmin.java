/*
 * Moves the phone onto a given WiFi network and back again. connectToSSID finds the SSID in the
 * latest scan results, records the current network id, builds a configuration and enables that
 * network exclusively. resetEnableNetWork later re-enables every configured network and reconnects
 * the recorded one. creatWifiLock must run before acquireWifiLock or releaseWifiLock, since
 * wifiLock stays null until then.
 */
package com.beltario.user.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 连接门口机的 wifi: 连接前记下原来的网络, 开门指令发完后恢复
 */
public class WifiAdmin {

	private WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;
	// 原来连接的网络, -1 为没有
	private int oldNetworkId = -1;
	// 连门口机时停用了其他网络, 发完指令后须恢复
	public boolean isEnableOld;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void creatWifiLock() {
		wifiLock = wifiManager.createWifiLock("onekey");
	}

	public void acquireWifiLock() {
		wifiLock.acquire();
	}

	public void releaseWifiLock() {
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/**
	 * 当前连接的 wifi; openWifi 为 true 时先打开 wifi
	 */
	public WifiInfo getWifiInfo(boolean openWifi) {
		if (openWifi && !wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		return wifiManager.getConnectionInfo();
	}

	public void setOldNetWorkId() {
		// getNetworkId is -1 when nothing is connected, and reConnectOldNetwork then skips
		// reconnecting.
		oldNetworkId = wifiManager.getConnectionInfo().getNetworkId();
	}

	/**
	 * wifi 配置; type 1 为无密码, 其他为 WPA 密码
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID and the key in double quotes, so a name like door is
		// stored as "door".
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/**
	 * 加入并连接该网络 (停用其他网络)
	 */
	public boolean addNetwork(WifiConfiguration config) {
		int networkId = wifiManager.addNetwork(config);
		// Set whenever the network was added, even if enabling it afterwards returns false.
		isEnableOld = networkId != -1;
		// Passing true to enableNetwork also disables every other configured network.
		return networkId != -1 && wifiManager.enableNetwork(networkId, true);
	}

	/**
	 * 附近有该 wifi 时记下原来的网络并连接; 没找到时返回 false
	 */
	public boolean connectToSSID(String ssid, String password, int type) {
		// Reads the results of the last scan; no new scan is started here.
		for (ScanResult result : wifiManager.getScanResults()) {
			if (ssid.equals(result.SSID)) {
				setOldNetWorkId();
				return addNetwork(CreateWifiInfo(ssid, password, type));
			}
		}
		return false;
	}

	/**
	 * 重新启用停用的网络, 连回原来的网络
	 */
	public void resetEnableNetWork() {
		for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
			// false re-enables each network without forcing a connection to it; the recorded
			// network is then chosen explicitly.
			wifiManager.enableNetwork(config.networkId, false);
		}
		isEnableOld = false;
		reConnectOldNetwork();
	}

	public void reConnectOldNetwork() {
		if (oldNetworkId != -1) {
			wifiManager.enableNetwork(oldNetworkId, true);
		}
	}
}
