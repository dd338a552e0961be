/*
 * Builds the app-wide Universal Image Loader singleton with bounded memory and disk caches, and
 * supplies the display options callers pass when loading images. initImageLoader must run before
 * images are loaded; it stores the singleton in imageLoader and returns it.
 */
package com.qualaNo.wine.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public abstract class ToolImage {
	/**
	 * Holds the instance from ImageLoader.getInstance(); it is set again on each initImageLoader
	 * call.
	 */
	private static com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	/** 初始化异步加载图片方法 */
	public static com.nostra13.universalimageloader.core.ImageLoader initImageLoader(
			Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				Constants.mImgPath);
		// Decoded images are kept at most 680×370 in memory. The frequency-limited memory cache
		// gets 2 * 1024 * 1024 = 2 MB, and the disk cache in the Constants.mImgPath directory gets
		// 20 * 1024 * 1024 = 20 MB. LIFO runs the most recently queued request first, and three
		// low-priority threads do the work.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(680, 370)
				.threadPoolSize(3)
				.threadPriority(Thread.MIN_PRIORITY + 2)
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024) // 内存缓存的最大值
				.discCacheSize(20 * 1024 * 1024) // SD卡缓存的最大值大小
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				// 用URI的HASHCODE命名缓存文件
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 设置图片下载和显示的工作队列排序
				.discCacheFileCount(100)
				// 缓存的文件数量
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 20 * 1024 * 1024))
				// 自定义缓存路径
				.build();
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		imageLoader.init(config);
		return imageLoader;
	}

	/** 加载图片的初始化工作 */
	public static DisplayImageOptions getFadeOptions(
			int loadingImageResId, int errorImageResid, int emptyImageResId) {
		// Each call builds new options. The three resource ids pick the placeholder shown while
		// loading, on failure and for an empty URI. Images are cached in memory and on disk,
		// stretched exactly to the target, decoded as RGB_565 (2 bytes per pixel), started after
		// 100 ms and faded in over 1000 ms.
		return new DisplayImageOptions.Builder()
				.showStubImage(loadingImageResId)// 加载中显示的图片
				.showImageOnFail(errorImageResid)// 加载失败显示的图片
				.showImageForEmptyUri(emptyImageResId)// uri为空是显示的图片
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
	}
	
	
    
}
