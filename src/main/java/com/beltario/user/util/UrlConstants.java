package com.beltario.user.util;

/**
 * 服务器地址. 主机和端口取自设置 beltario.server 和 beltario.port (系统属性), 默认为本机
 */
public class UrlConstants {

	public static String getBcpServerUrl() {
		return "http://" + System.getProperty("beltario.server", "127.0.0.1");
	}

	public static String getBcpServerPort() {
		return System.getProperty("beltario.port", "8080");
	}

	public static String getShopServerUrl() {
		return getBcpServerUrl();
	}

	public static String getShopServerPort() {
		return getBcpServerPort();
	}

	public static String getShopPrefixAndPortUrl() {
		return getShopServerUrl() + ":" + getShopServerPort();
	}

	public static String getPropertyPrefixAndPortUrl() {
		return getBcpServerUrl() + ":" + getBcpServerPort();
	}

	/**
	 * 应用下载页 (分享时附上)
	 */
	public static String getDownLoadUrl() {
		return getPropertyPrefixAndPortUrl() + "/pages/download";
	}
}
