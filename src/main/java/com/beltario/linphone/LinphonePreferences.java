/*
 * Holds intercom settings as an eagerly created singleton; remote provisioning is always reported
 * as not yet done, and deleting accounts clears the core's proxy configurations when a core
 * exists.
 */
package com.beltario.linphone;

import org.linphone.core.LinphoneCore;

/**
 * 对讲模块的设置. 本版本不做远程配置
 */
public class LinphonePreferences {

	private static final LinphonePreferences instance = new LinphonePreferences();

	public static LinphonePreferences instance() {
		return instance;
	}

	/**
	 * 是否还没做过远程配置 (本版本从不做)
	 */
	public boolean isFirstRemoteProvisioning() {
		return true;
	}

	/**
	 * 删除 SIP 核心中的帐号 (退出登录时)
	 */
	public void deleteAllAccount() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.clearProxyConfigs();
		}
	}
}
