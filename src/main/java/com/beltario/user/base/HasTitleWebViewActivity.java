/*
 * Reuses the plain web page screen and, once super.onCreate has set the layout, shows the "type"
 * extra as the title.
 */
package com.beltario.user.base;

import android.os.Bundle;
import android.widget.TextView;

import com.beltario.user.R;

/**
 * 打开网页 url, 标题为 type
 */
public class HasTitleWebViewActivity extends NormalWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("type"));
	}
}
