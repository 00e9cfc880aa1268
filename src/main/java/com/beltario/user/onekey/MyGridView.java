/*
 * Grid that sets its own height from its item count, so it can sit inside a scrolling parent
 * without scrolling itself. onMeasure reads the adapter count on every pass, so an adapter must be
 * set before the first measure.
 */
package com.beltario.user.onekey;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	private int numcloum = 3;

	private int listsize;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyGridView(Context context) {
		super(context);

	}

	/**
	 * 设置不滚动
	 */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Recomputed on each measure, so a value given through setListsize lasts only until the
		// next pass.
		listsize = getAdapter().getCount();

		int expandSpec;

		int maxheight = 0;

		if (listsize > 0) {

			int height = 300;

			// Rows are counted rounding up, and each row gets a fixed 300. With 7 items in 3
			// columns, 7 / 3 is 2 with a remainder, giving 3 rows and 900. With zero or fewer
			// columns the height stays 300.
			if (listsize > 0 && numcloum > 0)
				if (listsize % numcloum == 0) {
					height = (listsize / numcloum) * height;

				} else {
					height = (listsize / numcloum + 1) * height;

				}

			if (height > maxheight) {
				maxheight = height;
			}

		}

			// AT_MOST lets the grid be shorter than the computed height. With no items the limit
			// is 0.
			expandSpec = MeasureSpec.makeMeasureSpec(maxheight, MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);

	}

	public int getNumcloum() {

		return numcloum;

	}

	public void setNumcloum(int numcloum) {

		this.numcloum = numcloum;

	}

	public int getListsize() {

		return listsize;

	}

	public void setListsize(int listsize) {

		this.listsize = listsize;

	}

}
