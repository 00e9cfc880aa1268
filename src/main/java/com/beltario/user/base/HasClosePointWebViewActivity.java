/*
 * Shows the page from the intent's "url" extra in a WebView with JavaScript enabled. The back icon
 * steps back through the page history, and the close text always leaves the screen.
 */
package com.beltario.user.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltario.user.R;

/**
 * 打开网页 url, 网页内可后退, 关闭按钮退出
 */
public class HasClosePointWebViewActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_has_close_point_webview);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_close).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// When there is no history left, back falls through to exitActivity, so both buttons then
		// behave the same.
		if (v.getId() == R.id.iv_back && webView.canGoBack()) {
			webView.goBack();
		} else {
			exitActivity();
		}
	}
}
