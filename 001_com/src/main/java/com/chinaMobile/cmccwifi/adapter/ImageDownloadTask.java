/*
 * Fetches an image with an HTTP GET on whatever thread runs it and decodes the body into a Bitmap,
 * reporting through the callback on that same thread. Success is reported only for a 200 response
 * whose body decodes. Any other status, a missing body, a failed decode or a thrown exception ends
 * in onLoadFailed.
 */
package com.chinamobile.cmccwifi.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloadTask implements Runnable {

	public interface ImageDownloadCallback {
		void onLoadSuccess(String url, Bitmap bitmap);

		void onLoadFailed(String url);
	}

	private String url;

	private ImageDownloadCallback callback;

	public ImageDownloadTask(String url, ImageDownloadCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream is = entity.getContent();
					if (is != null) {
						Bitmap bm = BitmapFactory.decodeStream(is, null, null);
						if (bm != null) {
							callback.onLoadSuccess(url, bm);
							// Returning here skips the failure call that follows the try block.
							return;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Aborting releases the request before the failure callback below runs.
			httpGet.abort();
			ex.printStackTrace();
		}
		callback.onLoadFailed(url);
	}
}
