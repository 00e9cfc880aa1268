/*
 * Closes the shared loading dialog when a page reports full progress, unless the fragment has set
 * isStopWebChromeClient.
 */
package com.beltario.user.function.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.beltario.user.base.BaseWebFragment;
import com.beltario.user.view.LoadingAlertDialog;

/**
 * 网页 Fragment 的 WebChromeClient: 页面载完时关掉进度框 (出错页面之后不再管)
 */
public class NearbyWebChromeClient extends WebChromeClient {

	private BaseWebFragment fragment;
	private LoadingAlertDialog alertDialog;

	public NearbyWebChromeClient(BaseWebFragment fragment, LoadingAlertDialog alertDialog) {
		this.fragment = fragment;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// All three checks must pass: progress exactly 100, the fragment's flag clear, and the
		// dialog still showing, so an already closed dialog is left alone.
		if (newProgress == 100 && !fragment.isStopWebChromeClient && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
}
