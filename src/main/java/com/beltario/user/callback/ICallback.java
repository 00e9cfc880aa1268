package com.beltario.user.callback;

/**
 * 回调接口
 */
public interface ICallback {

	/** 监听退出事件 */
	 void onFlishOnclik();
}
