/*
 * Each call records the view's latest url and serves a cached bitmap at once if there is one;
 * otherwise it shows the default image and queues a download on a three-thread pool. The worker
 * decodes, optionally shrinks, squares and rounds the bitmap, caches it unless reloading, and
 * posts it to the main thread. There it is set only if the view still wants that url. The draw
 * attributes belong to each loader instance, while the cache, the pool and the view map are shared
 * by all of them.
 */
package com.qualaNo.wine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载：shows the default image at once, fetches the picture off the main thread and sets
 * it on the main thread. Pictures are kept in one memory cache shared by every loader.
 */
public class ImageLoader {
	private static ImageMemoryCache mMemoryCache = new ImageMemoryCache();
	// Daemon threads, so that a waiting download never keeps the process alive.
	private static ExecutorService mExecutor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ImageLoader");
					thread.setDaemon(true);
					return thread;
				}
			});
	// The url each ImageView last asked for, so a recycled view shows only its latest picture.
	private static Map<ImageView, String> mViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Bound to the main looper of the given context, so posted results are set on the UI thread.
	 */
	private Handler mHandler;
	private boolean mRound = false;
	private int mSampleSize = 0;
	private boolean mSquare = false;
	private int mDefaultResId = 0;

	public ImageLoader(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * @param round 圆形图片
	 * @param sampleSize 缩小倍数，0 为原图
	 * @param square 裁成正方形
	 * @param defaultResId 加载前显示的图片
	 */
	public void onSetDrawAttribute(boolean round, int sampleSize,
			boolean square, int defaultResId) {
		this.mRound = round;
		this.mSampleSize = sampleSize;
		this.mSquare = square;
		this.mDefaultResId = defaultResId;
	}

	/**
	 * @param reload true fetches the picture again and does not cache it
	 */
	public void DisplayImage(final String url, final ImageView imageView,
			final boolean reload) {
		// The key carries the draw attributes, so one url drawn round and drawn square are cached
		// apart; for example, url|true|0|false means round and not shrunk.
		final String key = url + "|" + mRound + "|" + mSampleSize + "|" + mSquare;
		mViews.put(imageView, url);
		// A reload skips both the cache read here and the cache write below, but an older entry
		// under the same key stays in the cache.
		if (!reload) {
			Bitmap cached = mMemoryCache.get(key);
			if (cached != null) {
				imageView.setImageBitmap(cached);
				return;
			}
		}
		// A cache hit has already returned, so the default image shows only while a download is
		// pending; a value of 0 leaves the view's current image.
		if (mDefaultResId != 0) {
			imageView.setImageResource(mDefaultResId);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = onGetBitmap(url);
				// After a failed download the view keeps the default image.
				if (bitmap == null) {
					return;
				}
				if (!reload) {
					mMemoryCache.put(key, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Urls are compared, not keys, so a newer request for another url on the
						// same view makes this result be dropped.
						if (url.equals(mViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap onGetBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize is passed on as is; for example, 2 decodes an 800x600 picture at
			// 400x300.
			if (mSampleSize > 0) {
				options.inSampleSize = mSampleSize;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The square is made first, so the circle is cut from the square.
			if (bitmap != null && mSquare) {
				bitmap = MethodBitmap.getSquareBitmap(bitmap);
			}
			if (bitmap != null && mRound) {
				bitmap = MethodBitmap.getCircleBitmap(bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
