/*
 * Stand-in for the SwitchButton of com.kyleduo.switchbutton: the served 2.1.0 has no
 * slideToChecked, and the version that has it is not served. Written from the app's calls: a
 * switch whose slideToChecked sets it as a tap would (its listener is told) when the slide ends,
 * after the caller's code (the push settings set their flags after asking for the slides).
 */
package com.kyleduo.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the state with no slide animation, unlike the library.
	 */
	public void slideToChecked(final boolean checked) {
		post(new Runnable() {
			@Override
			public void run() {
				setChecked(checked);
			}
		});
	}
}
