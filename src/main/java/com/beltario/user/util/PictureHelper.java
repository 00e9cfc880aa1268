/*
 * Wraps the universal-image-loader singleton for showing remote images in ImageViews. The display
 * methods differ only in their options. custom builds options with a placeholder shown while
 * loading, for an empty URL and on failure, with memory and disk caching. The square and rectangle
 * variants share one static option set that caches but has no placeholder. The cache-clearing
 * methods act on the same singleton, which has to be initialised before any call.
 */
package com.beltario.user.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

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
	private static DisplayImageOptions.Builder custom(int defaultResId) {
		// A fresh builder on each call, so extra settings such as bitmapConfig in one method never
		// reach the others.
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true);
	}

	public static void showPictureWithCustom(ImageView imageView, String url, int defaultResId) {
		ImageLoader.getInstance().displayImage(url, imageView, custom(defaultResId).build());
	}

	/**
	 * 同 showPictureWithCustom, 加载结束时告诉 listener
	 */
	public static void showPictureWithCustomAndListener(ImageView imageView, String url, int defaultResId,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, custom(defaultResId).build(), listener);
	}

	/**
	 * 同 showPictureWithCustom, 以 RGB_565 解码以省内存
	 */
	public static void showPictureWithOptimization(ImageView imageView, String url, int defaultResId) {
		// RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory and dropping
		// transparency.
		ImageLoader.getInstance().displayImage(url, imageView, custom(defaultResId).bitmapConfig(Bitmap.Config.RGB_565).build());
	}

	public static void clearDiskCache() {
		ImageLoader.getInstance().clearDiskCache();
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
