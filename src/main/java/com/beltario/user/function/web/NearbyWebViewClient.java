/*
 * Turns WebView page events into messages for the fragment's progressDialogHandler: start, finish,
 * or an error code. Each event goes through send, which puts the code in arg1, so the handler
 * reacts to events in order on its own thread.
 */
package com.beltario.user.function.web;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltario.user.application.VicinityApplication;
import com.beltario.user.application.statics.WebviewErrorCode;
import com.beltario.user.base.BaseWebFragment;

/**
 * 网页 Fragment 的 WebViewClient: 开始, 结束和出错时告诉 Fragment 的进度框 Handler
 */
public class NearbyWebViewClient extends WebViewClient {

	public static final int HANDLER_STARDED = 1;
	public static final int HANDLER_FINISH = 2;

	private BaseWebFragment fragment;
	private VicinityApplication va;

	public NearbyWebViewClient(BaseWebFragment fragment) {
		this.fragment = fragment;
	}

	public void setVa(VicinityApplication va) {
		this.va = va;
	}

	/**
	 * obtainMessage ties the message to that handler, so sendToTarget queues it there rather than
	 * running anything here.
	 */
	private void send(int code) {
		Message msg = fragment.progressDialogHandler.obtainMessage();
		msg.arg1 = code;
		msg.sendToTarget();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		send(HANDLER_STARDED);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		send(HANDLER_FINISH);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The timeout error code maps to timeoutError; every other error is reported as
		// networkError.
		send(errorCode == ERROR_TIMEOUT ? WebviewErrorCode.timeoutError : WebviewErrorCode.networkError);
	}
}
