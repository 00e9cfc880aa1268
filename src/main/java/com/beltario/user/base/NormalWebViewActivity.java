/*
 * Loads the intent's "url" extra into a WebView with JavaScript enabled. The only button steps
 * back through the page history and leaves the screen once there is none.
 */
package com.beltario.user.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltario.user.R;

/**
 * 打开网页 url, 返回按钮在网页内后退, 无可后退时退出
 */
public class NormalWebViewActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_webview);
		findViewById(R.id.iv_back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView, so canGoBack in onClick
		// sees those pages.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			exitActivity();
		}
	}
}
