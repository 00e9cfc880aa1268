/*
 * Process-wide holder of the single LinphoneCore, which createAndStart creates and destroy tears
 * down; every access is synchronized on the class. getInstance and getLc throw when no manager
 * exists, while getLcIfManagerNotDestroyedOrNull returns null, which is what the screens use. The
 * unlock URL is kept in a separate "linphone" preferences file.
 */
package com.beltario.linphone;

import android.content.Context;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;

/**
 * 对讲模块的管理: 持有 SIP 核心 (随 LinphoneService 创建和销毁), 保存在线开门的地址
 */
public class LinphoneManager {

	private static LinphoneManager instance;
	private final LinphoneCore mLc = LinphoneCoreFactory.instance().createLinphoneCore();

	static synchronized void createAndStart() {
		instance = new LinphoneManager();
	}

	static synchronized void destroy() {
		if (instance != null) {
			// The core is destroyed before the reference is cleared, inside the same lock, so a
			// caller that gets a core never sees a half-torn-down manager.
			instance.mLc.destroy();
		}
		instance = null;
	}

	public static synchronized LinphoneManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("LinphoneManager not instantiated yet");
		}
		return instance;
	}

	public static synchronized LinphoneCore getLc() {
		return getInstance().mLc;
	}

	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		return instance == null ? null : instance.mLc;
	}

	/**
	 * 保存在线开门的接口地址 (门口机来电时通话页用它开门)
	 */
	public void setUnLockUrl(Context context, String url) {
		context.getSharedPreferences("linphone", Context.MODE_PRIVATE).edit().putString("unlock_url", url).commit();
	}

	/**
	 * 在线开门的接口地址, 未设置时为 null
	 */
	public String getUnLockUrl(Context context) {
		return context.getSharedPreferences("linphone", Context.MODE_PRIVATE).getString("unlock_url", null);
	}
}
