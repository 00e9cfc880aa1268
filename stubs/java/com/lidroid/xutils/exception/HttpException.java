/*
 * Stand-in for the xUtils 2 HTTP error (not served by any registry): why a request failed.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause);
	}
}
