package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an ad picture: from the app's cache file named after the picture's id (or the url's MD5)
 * when it was loaded before, else from the url, keeping a copy in the cache. Call it off the main
 * thread; it throws when the picture can't be had.
 */
public class ImageLoader2 {

	public static Bitmap loadBitmap(Context context, String url, String imageId) throws Exception {
		String name = TextUtils.isEmpty(imageId) ? Md5Utils.md5(url) : imageId;
		// Every character other than letters, digits, _ . and - becomes _, so an id can't name a
		// path outside the cache directory.
		File file = new File(context.getCacheDir(), "ad_" + name.replaceAll("[^A-Za-z0-9_.-]", "_"));
		if (file.isFile()) {
			Bitmap cached = BitmapFactory.decodeFile(file.getPath());
			// A cache file that doesn't decode is fetched again and overwritten.
			if (cached != null) {
				return cached;
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connect and each read may take up to 20 s.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		// A download that isn't a picture is deleted, so the next call doesn't find it in the
		// cache.
		if (bitmap == null) {
			file.delete();
			throw new Exception("not a picture: " + url);
		}
		return bitmap;
	}
}
