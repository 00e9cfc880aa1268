/*
 * Opens the titled web page screen with the public url and title fields, using the clicked view's
 * context. Callers fill both fields before attaching the listener.
 */
package com.beltario.user.custom.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.beltario.user.base.HasTitleWebViewActivity;

/**
 * 点击广告: 打开网页 url, 标题 title
 */
public class MyOnClickListener implements View.OnClickListener {

	public String url;
	public String title;

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		Intent intent = new Intent(context, HasTitleWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", title);
		context.startActivity(intent);
	}
}
