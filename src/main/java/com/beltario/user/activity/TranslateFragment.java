/*
 * Holds one shared, eagerly created instance that keeps the last BaseWebFragment passed to setBwf;
 * each call replaces the previous one.
 */
package com.beltario.user.activity;

import com.beltario.user.base.BaseWebFragment;

/**
 * 记下向选图页面要图片的网页 Fragment
 */
public class TranslateFragment {

	private static final TranslateFragment instant = new TranslateFragment();
	private BaseWebFragment bwf;

	public static TranslateFragment getInstant() {
		return instant;
	}

	public void setBwf(BaseWebFragment bwf) {
		this.bwf = bwf;
	}
}
