package com.beltario.user.util;

/**
 * 运行期间共用的标记
 */
public class Constants {

	/** 本次启动后首页还未自动弹出过抽奖 */
	public static boolean isfirst = true;
}
