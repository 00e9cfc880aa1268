/*
 * Callback that MyThread calls with the full reply text received.
 */
package com.beltario.user.util.socket;

/**
 * 响应数据接口*/
public interface SocketResponeListen {
	public void responeData(String data);
}
