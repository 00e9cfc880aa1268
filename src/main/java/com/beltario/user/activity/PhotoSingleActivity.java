/*
 * Limits the picker to a single image and replies with plain strings instead of lists.
 */
package com.beltario.user.activity;

import android.content.Intent;

import java.util.ArrayList;

/**
 * 选择并上传一张本机图片, 返回 samllPath 和 imageId (字符串)
 */
public class PhotoSingleActivity extends PhotoMultipleActivity {

	@Override
	protected int getMaxCount() {
		return 1;
	}

	@Override
	protected void putResult(Intent intent, ArrayList<String> paths, ArrayList<String> ids) {
		// Only the first entry of each list is taken.
		intent.putExtra("samllPath", paths.get(0));
		intent.putExtra("imageId", ids.get(0));
	}
}
