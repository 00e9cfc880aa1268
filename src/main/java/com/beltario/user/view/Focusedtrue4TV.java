/*
 * A TextView that reports focus whatever its real focus state is, so several of them can marquee
 * at the same time.
 */
package com.beltario.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 总是当作有焦点的 TextView, 让 android:ellipsize="marquee" 的文字一直滚动
 */
public class Focusedtrue4TV extends TextView {

	public Focusedtrue4TV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
