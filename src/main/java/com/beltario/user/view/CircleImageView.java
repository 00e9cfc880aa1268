/*
 * RoundedImageView forced into oval mode, so a square image is drawn as a circle.
 */
package com.beltario.user.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 圆形头像
 */
public class CircleImageView extends RoundedImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOval(true);
	}
}
