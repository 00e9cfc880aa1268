/*
 * Stand-in: the app names the rounded image view com.makeramen.RoundedImageView, while the served
 * library (com.makeramen:roundedimageview) keeps it in com.makeramen.roundedimageview. This class
 * only carries it over to the name the app uses.
 */
package com.makeramen;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
