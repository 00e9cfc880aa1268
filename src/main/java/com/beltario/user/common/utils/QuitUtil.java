package com.beltario.user.common.utils;

/**
 * 退出登录
 */
public class QuitUtil {

	/** 踢下线提示框是否正在显示 */
	public static boolean isKickOutDialogShowed;
}
