/*
 * Frees a bitmap's pixel memory only when recycling was enabled in the constructor. Null and
 * already recycled bitmaps are skipped, so repeated calls do nothing further.
 */
package com.beltario.user.util;

import android.graphics.Bitmap;

/**
 * 回收不再显示的图片. isRecycle 为 false 时不回收
 */
public class RecycleBitmapInLayout {

	private boolean isRecycle;

	public RecycleBitmapInLayout(boolean isRecycle) {
		this.isRecycle = isRecycle;
	}

	public void rceycleBitmap(Bitmap bitmap) {
		if (isRecycle && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
