/*
 * Stand-in for xUtils 2's picture loader (com.lidroid.xutils.BitmapUtils), which no registry
 * serves. It hands each picture on to universal-image-loader: one loader per disk cache folder,
 * made at the first display with the thread count, memory share, disk cache size and file names
 * configured; the loading and failed pictures and the cache switches go with each display.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {

	private static final Map<String, ImageLoader> loaders = new HashMap<String, ImageLoader>();

	private final Context context;
	private final String diskCachePath;
	private final int memoryCachePercent;
	private final int diskCacheSize;
	private final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
	private int threadPoolSize = 3;
	private MD5FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();

	public BitmapUtils(Context context) {
		this(context, new File(context.getCacheDir(), "xBitmapCache").getAbsolutePath(), 25, 50 * 1024 * 1024);
	}

	public BitmapUtils(Context context, String diskCachePath, int memoryCachePercent, int diskCacheSize) {
		this.context = context.getApplicationContext();
		this.diskCachePath = diskCachePath;
		this.memoryCachePercent = memoryCachePercent;
		this.diskCacheSize = diskCacheSize;
		options.cacheInMemory(true).cacheOnDisk(true);
	}

	public void configDefaultLoadingImage(Drawable drawable) {
		options.showImageOnLoading(drawable);
	}

	public void configDefaultLoadFailedImage(Drawable drawable) {
		options.showImageOnFail(drawable).showImageForEmptyUri(drawable);
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		options.cacheInMemory(enabled);
	}

	public void configDiskCacheEnabled(boolean enabled) {
		options.cacheOnDisk(enabled);
	}

	public void configThreadPoolSize(int size) {
		threadPoolSize = size;
	}

	public void configDiskCacheFileNameGenerator(MD5FileNameGenerator generator) {
		fileNameGenerator = generator;
	}

	/**
	 * Takes only an ImageView, where xUtils takes any View.
	 */
	public void display(ImageView view, String url) {
		loader().displayImage(url, view, options.build());
	}

	private ImageLoader loader() {
		synchronized (loaders) {
			ImageLoader loader = loaders.get(diskCachePath);
			if (loader == null) {
				try {
					loader = new ImageLoader() {
					};
					loader.init(new ImageLoaderConfiguration.Builder(context).threadPoolSize(threadPoolSize)
							.memoryCacheSizePercentage(memoryCachePercent)
							.diskCache(new LruDiskCache(new File(diskCachePath), fileNameGenerator, diskCacheSize)).build());
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				loaders.put(diskCachePath, loader);
			}
			return loader;
		}
	}
}
