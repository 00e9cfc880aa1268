/*
 * Gives the vicityCache folder on external storage; the folder is not created here.
 */
package com.beltario.user.util;

import android.os.Environment;

import java.io.File;

/**
 * 存储卡上的图片缓存目录
 */
public class Until {

	public static File getSDPath() {
		return new File(Environment.getExternalStorageDirectory(), "vicityCache");
	}
}
