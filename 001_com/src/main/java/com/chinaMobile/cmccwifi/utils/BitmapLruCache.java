package com.chinamobile.cmccwifi.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of volley's ImageLoader, bounded by the bitmaps' byte size.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/**
	 * maxSize is in bytes, because sizeOf reports each entry's byte count.
	 */
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * Row bytes times height, e.g. a 100x100 ARGB_8888 bitmap: 400 × 100 = 40000 bytes.
	 */
	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
