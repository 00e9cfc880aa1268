/*
 * The same full-height list as ScrollViewIncludeListView2, under its own name for layouts.
 */
package com.beltario.user.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 嵌在 ScrollView 里的列表, 显示全部行
 */
public class AbInnerListView extends ScrollViewIncludeListView2 {

	public AbInnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
