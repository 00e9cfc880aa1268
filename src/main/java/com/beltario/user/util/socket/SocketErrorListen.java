/*
 * Callback that MyThread calls with a timeout or connection exception.
 */
package com.beltario.user.util.socket;

/**
 * 错误接口*/
public interface SocketErrorListen {
	public void error(Exception exception);
}
