/*
 * A horizontal progress bar that draws its percentage centred on the bar, after the normal bar
 * drawing.
 */
package com.beltario.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 横向进度条, 中间写出百分比
 */
public class NumberProgressBar extends ProgressBar {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mTextPaint.setColor(0xff333333);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division truncates, so 2 of 3 shows 66%. A max of 0 shows 0% instead of dividing
		// by zero.
		String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
		// ascent is negative, so subtracting both ascent and descent places the baseline with the
		// text's glyph box centred vertically.
		float y = (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2;
		canvas.drawText(text, getWidth() / 2f, y, mTextPaint);
	}
}
