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
	 * SIP 域 (对讲): 社区服务器的主机
	 */
	public static String getSipDomain() {
		return System.getProperty("beltario.server", "127.0.0.1");
	}

	/**
	 * 最新版本的信息 (升级检查)
	 */
	public static String getVersionUrl() {
		return getPropertyPrefixAndPortUrl() + "/version";
	}

	/**
	 * 应用下载页 (邀请和授权短信里附上)
	 */
	public static String getDownLoadUrl() {
		return getPropertyPrefixAndPortUrl() + "/download";
	}

	/**
	 * 门口机地址 (手机连上门口机的 wifi 后由此发开门指令): 取自设置 beltario.door 和 beltario.doorport, 默认为本机
	 */
	public static String getDoorIp() {
		return System.getProperty("beltario.door", "127.0.0.1");
	}

	public static int getDoorPort() {
		// parseInt throws NumberFormatException if beltario.doorport is not a whole number.
		return Integer.parseInt(System.getProperty("beltario.doorport", "8000"));
	}
}
