/*
 * A GridView that measures to its full content height instead of scrolling.
 */
package com.beltario.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的网格: 不自己滚动, 高度按内容, 显示全部格子 (android:numColumns 默认 1 列)
 */
public class ScrollViewIncludeListView extends GridView {

	public ScrollViewIncludeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge height lets every row be measured. The value is shifted
		// right by 2 because a MeasureSpec keeps its mode in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
