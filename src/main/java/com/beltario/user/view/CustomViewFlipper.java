/*
 * A plain ViewFlipper under its own name, adding only the XML constructor.
 */
package com.beltario.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class CustomViewFlipper extends ViewFlipper {

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
