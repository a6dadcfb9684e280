/*
 * Builds one Volley RequestQueue and ImageLoader for the process on the first getInstance call.
 * Later calls ignore their Context argument. Responses are cached on disk in
 * ApkFileUtil.getExternalCacheDir with a 20 MB limit, and decoded bitmaps are held in a
 * BitmapLruCache sized from the app's memory class. The queue is started in the constructor, so
 * requests added through getmRequestQueue or loadImage are dispatched with no further setup.
 */
package com.chinamobile.cmccwifi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

public class VolleyTool
{
	private static VolleyTool instance;

	private final String CACHE_DIR = Environment.getExternalStorageDirectory()
			.getPath() + "/driibo_img_cache";
	private Context mContext;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleyTool(Context ctx)
	{
		mContext = ctx;

		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes. With 96 this gives 1024*1024*96/3 = 33,554,432, the size
		// passed to BitmapLruCache.
		int cacheSize = 1024 * 1024 * am.getMemoryClass() / 3;

		DiskBasedCache cache = new DiskBasedCache(ApkFileUtil.getExternalCacheDir(ctx), 20 * 1024 * 1024);
		Network network = new BasicNetwork(new HurlStack());
		mRequestQueue = new RequestQueue(cache, network);

		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(
				cacheSize));

		mRequestQueue.start();
	}

	public static VolleyTool getInstance(Context ctx)
	{
		if (instance == null)
		{
			instance = new VolleyTool(ctx);
		}
		return instance;
	}

	public RequestQueue getmRequestQueue()
	{
		return mRequestQueue;
	}

	/**
	 * Height and width are swapped in the call because ImageLoader.get takes maxWidth before
	 * maxHeight.
	 */
	public ImageLoader.ImageContainer loadImage(String requestUrl,
			ImageLoader.ImageListener imageListener, int maxHeight, int maxWidth)
	{
		return mImageLoader.get(requestUrl, imageListener, maxWidth, maxHeight);
	}

	public ImageLoader.ImageContainer loadImage(String requestUrl,
			ImageLoader.ImageListener imageListener)
	{
		return mImageLoader.get(requestUrl, imageListener);
	}

	/**
	 * Cancels the requests in the shared queue whose tag is the given object.
	 */
	public void cancelAll(Object object)
	{
		mRequestQueue.cancelAll(object);
	}
}
