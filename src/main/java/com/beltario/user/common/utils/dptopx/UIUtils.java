/*
 * Gives static access to the application context and its resources through VicinityApplication,
 * for code that has no Context of its own.
 */
package com.beltario.user.common.utils.dptopx;

import android.content.Context;
import android.content.res.Resources;

import com.beltario.user.application.VicinityApplication;

public class UIUtils {

	public static Context getContext() {
		return VicinityApplication.getContext();
	}

	public static Resources getResources() {
		return VicinityApplication.getContext().getResources();
	}
}
