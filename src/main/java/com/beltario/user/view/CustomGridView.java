/*
 * Full-height grid inherited unchanged from ScrollViewIncludeListView, under its own layout name.
 */
package com.beltario.user.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 嵌在 ScrollView 里的网格, 显示全部格子
 */
public class CustomGridView extends ScrollViewIncludeListView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
