/*
 * Lazily creates one process-wide holder with a RequestQueue and an ImageLoader whose bitmaps sit
 * in an in-memory LRU cache. Only the ImageLoader is exposed, so the adapters share it and any
 * image already loaded is served from memory.
 */
package com.tallarel.holiday.connector;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的请求队列和图片加载器(内存缓存)
 */
public class VolleySingleton {

	private static VolleySingleton volleySingleton;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleySingleton(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// sizeOf returns each bitmap's byte count, so capacity is 10 MiB of pixel data and
			// least recently used entries are evicted beyond that.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
					10 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Synchronized so concurrent callers cannot build two instances; only the first caller's
	 * context is used, and later contexts are ignored.
	 */
	public static synchronized VolleySingleton getVolleySingleton(Context context) {
		if (volleySingleton == null) {
			volleySingleton = new VolleySingleton(context);
		}
		return volleySingleton;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
