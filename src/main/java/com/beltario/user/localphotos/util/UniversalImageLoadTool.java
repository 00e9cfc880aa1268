/*
 * Reports whether the shared Universal Image Loader singleton has been initialized yet.
 */
package com.beltario.user.localphotos.util;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UniversalImageLoadTool {

	/**
	 * ImageLoader 是否已初始化
	 */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
