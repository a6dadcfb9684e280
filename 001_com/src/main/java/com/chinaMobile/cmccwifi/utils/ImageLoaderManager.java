/*
 * Builds one shared Volley image loader for the process: a request queue backed by a 20 MB disk
 * cache in the external cache directory and an HTTP network stack, plus an in-memory bitmap cache
 * sized from the device's memory class. Callers get the single instance through getInstance and
 * then request images either at full size or scaled to a given width and height.
 */
package com.chinamobile.cmccwifi.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

public class ImageLoaderManager { 
	
    /**
     * Created on the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    private static ImageLoaderManager instance; 
    private RequestQueue requestQueue; 
    private ImageLoader imageLoader; 
    
    public static ImageLoaderManager getInstance(Context context){ 
        if(instance == null){ 
            instance = new ImageLoaderManager(context); 
        } 
        return instance; 
    } 
    
    private ImageLoaderManager(Context context) { 
        
        // 内存缓存取应用可用内存的三分之一
        final int imgCacheSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 3;
        
        DiskBasedCache cache = new DiskBasedCache(ApkFileUtil.getExternalCacheDir(context), 1024 * 1024 * 20);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(imgCacheSize)); 
        // Starts the queue's cache and network dispatchers; without it no request from the loader
        // would ever be processed.
        requestQueue.start();
    } 

    /**
     * Volley decodes the bitmap scaled to fit the limits and caches it under a key that includes
     * the size, so different sizes of one URL are cached separately.
     */
    public ImageLoader.ImageContainer loadImageResized(String url, ImageLoader.ImageListener listener, int width, int height){ 
        return imageLoader.get(url, listener, width, height);
    } 
    
    public ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener) { 
        return imageLoader.get(url, listener);
    }
}
