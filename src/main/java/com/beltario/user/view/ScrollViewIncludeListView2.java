/*
 * A ListView that measures to its full content height instead of scrolling.
 */
package com.beltario.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的列表: 不自己滚动, 高度按内容, 显示全部行
 */
public class ScrollViewIncludeListView2 extends ListView {

	public ScrollViewIncludeListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The huge AT_MOST height lets all rows be measured. The shift by 2 leaves the MeasureSpec
		// mode bits free.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
