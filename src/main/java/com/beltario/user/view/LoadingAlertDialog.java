/*
 * Progress dialog whose content is the web view loading layout, using either the given theme or
 * loadingdialog_style.
 */
package com.beltario.user.view;

import android.app.Dialog;
import android.content.Context;

import com.beltario.user.R;

/**
 * 这个dialog是个进度框
 * 
 */
public class LoadingAlertDialog extends Dialog {
	public LoadingAlertDialog(Context context, int Theme) {
		super(context, Theme);
		setContentView(R.layout.layout_webview_loading);
	}

	public LoadingAlertDialog(Context context) {
		super(context, R.style.loadingdialog_style);
		setContentView(R.layout.layout_webview_loading);
	}
}
