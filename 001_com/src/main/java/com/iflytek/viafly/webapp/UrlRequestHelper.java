package com.iflytek.viafly.webapp;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.log.LogUtil;
import com.iflytek.common.util.ConfigManager;
import com.iflytek.viafly.webapp.web.UrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the server for the current home page address (GET address?ime_version=..&pkg=.., answer
 * {"url": ".."}) at most once a day, when a request address is configured (UrlConfig).
 */
public class UrlRequestHelper {

	private static final String TAG = "ViaFly_UrlRequestHelper";
	/**
	 * 24 h = 86,400,000 ms.
	 */
	static final long REQUEST_INTERVAL = 24L * 60 * 60 * 1000;
	static final String KEY_REQUEST_TIME = "com.iflytek.cmcc.IFLY_HOME_URL_REQUEST_TIME";

	private final Context context;
	private final UrlRequestListener listener;

	public UrlRequestHelper(Context context, UrlRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static boolean needRequest() {
		if (TextUtils.isEmpty(UrlConfig.getUrlRequestAddress())) {
			return false;
		}
		long last = ConfigManager.getInstance().getLong(KEY_REQUEST_TIME, 0);
		long now = System.currentTimeMillis();
		// Request when never stamped (0), when the stamp lies in the future because the clock was
		// set back, or when a full day has passed.
		return last == 0 || last > now || now - last >= REQUEST_INTERVAL;
	}

	public void request(final String imeVersion) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = requestNow(imeVersion);
				if (!TextUtils.isEmpty(url) && listener != null) {
					// Runs on the worker thread, not the main thread. Null or empty answers are
					// not passed on.
					listener.onGetUrl(url);
				}
			}
		}, "UrlRequest").start();
	}

	String requestNow(String imeVersion) {
		String address = UrlConfig.getUrlRequestAddress();
		if (TextUtils.isEmpty(address)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			String full = address + (address.contains("?") ? "&" : "?") + "ime_version="
					+ URLEncoder.encode(imeVersion == null ? "" : imeVersion, "utf-8") + "&pkg="
					+ URLEncoder.encode(context.getPackageName(), "utf-8");
			conn = (HttpURLConnection) new URL(full).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int read;
			while ((read = in.read(bytes)) > 0) {
				buffer.write(bytes, 0, read);
			}
			in.close();
			// A missing "url" key gives null. A body that isn't JSON is caught and also gives
			// null.
			return new JSONObject(buffer.toString("utf-8")).optString("url", null);
		} catch (Exception e) {
			LogUtil.e(TAG, "request home url fail", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
