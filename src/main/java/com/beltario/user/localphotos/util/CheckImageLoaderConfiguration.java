/*
 * Sets up the shared Universal Image Loader singleton when
 * UniversalImageLoadTool.checkImageLoader() returns false. It builds a configuration with a small
 * frequency-limited memory cache, an MD5-named disc cache, three lowered-priority worker threads,
 * last-in-first-out task order and a downloader with fixed timeouts. That configuration is then
 * passed to ImageLoader.getInstance().init.
 */
package com.beltario.user.localphotos.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class CheckImageLoaderConfiguration {
    /**
     * 功能描述：加载句柄配置
     */
   public static void checkImageLoaderConfiguration(Context context) {
    	
    	// Only a false result leads to building and installing a configuration; a true result
    	// leaves the loader exactly as it is.
    	boolean b = UniversalImageLoadTool.checkImageLoader();
        if(!b)
        {
            // The memory caches are capped at 2 * 1024 * 1024 = 2,097,152 bytes and the disc cache
            // at 50 * 1024 * 1024 = 52,428,800 bytes or 300 files. NORM_PRIORITY - 2 gives
            // priority 3, and LIFO serves the newest queued request first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .memoryCacheExtraOptions(480, 800)
            .threadPoolSize(3)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
            .memoryCacheSize(2 * 1024 * 1024)  
            .discCacheSize(50 * 1024 * 1024)  
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .discCacheFileCount(300) //缓存的文件数量
            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())  
            .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // 连接超时5s，读取超时30s
            .build();
            // Initialize ImageLoader with configuration.
            ImageLoader imageLoader = ImageLoader.getInstance();
            		// init acts on the process-wide singleton, so later getInstance() calls in any
            		// screen get this configuration.
            		imageLoader.init(config);
        } 
    }
}
