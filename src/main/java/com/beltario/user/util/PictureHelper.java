package com.beltario.user.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载 (universal-image-loader)
 */
public class PictureHelper {

	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static void clearMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * 加载中, 无地址和失败时显示 defaultResId
	 */
	public static void showPictureWithCustom(ImageView imageView, String url, int defaultResId) {
		ImageLoader.getInstance().displayImage(url, imageView, new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
				.cacheInMemory(true).cacheOnDisk(true).build());
	}

	/**
	 * 按正方形加载
	 */
	public static void showPictureWithSquare(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * 按长方形 (横幅) 加载
	 */
	public static void showPictureWithRectangular(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
