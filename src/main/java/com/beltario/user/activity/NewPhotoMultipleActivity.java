/*
 * Reuses the picker and upload flow with a fixed cap of four in total; with size 1 already chosen,
 * 3 more are allowed.
 */
package com.beltario.user.activity;

/**
 * 社区活动的图片: 同 PhotoMultipleActivity, 连同已选的 size 张最多 4 张
 */
public class NewPhotoMultipleActivity extends PhotoMultipleActivity {

	private static final int MAX_PIC_NUM = 4;

	@Override
	protected int getMaxCount() {
		return MAX_PIC_NUM - getIntent().getIntExtra("size", 0);
	}
}
