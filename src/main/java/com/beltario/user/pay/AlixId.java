/*
 * Integer request codes counting up from a shared base value.
 */
package com.beltario.user.pay;

public final class AlixId {

	public final static int BASE_ID = 0;

	// 请求ID在BASE_ID基础上递增
	public final static int RQF_PAY = BASE_ID + 1;
	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
}
