package com.chinamobile.cmccwifi.business;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chinamobile.cmccwifi.datamodule.BizInfo;
import com.chinamobile.cmccwifi.datamodule.NetRequest;
import com.chinamobile.cmccwifi.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests the business broadcast list of the connection page from the business server (its
 * address is the setting "biz_list_url") and hands the list (JSON array of id, summary,
 * content, urlTitle, url) to the callback on the main thread.
 */
public class RequestManager {
	private static final String TAG = "RequestManager";
	public static final String URL_KEY = "biz_list_url";
	public static final int ERROR_NO_SERVER = -1;
	public static final int ERROR_REQUEST = -2;

	/** Result of a request, on the main thread. */
	public interface Callback {
		void onBizList(List<BizInfo> bizList);

		void onError(int code);
	}

	/**
	 * Created lazily. getInstance is synchronized, so only one instance is ever made.
	 */
	private static RequestManager instance;
	private Callback callback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void request(final NetRequest request) {
		// The callback is read once, so a setCallback made after this call does not redirect this
		// request's result.
		final Callback c = callback;
		final String base = AppUtils.getStringPref(request.getContext(), URL_KEY);
		// Even with no server configured, the error is posted to the main thread and is never
		// delivered synchronously.
		if (base == null || base.length() == 0) {
			deliverError(c, ERROR_NO_SERVER);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// appendQueryParameter encodes each value, so the phone, imei, lac or netType
					// text cannot break the query.
					String url = Uri.parse(base).buildUpon().appendQueryParameter("phone", request.getPhoneNum())
							.appendQueryParameter("imei", request.getImei()).appendQueryParameter("lac", request.getLac())
							.appendQueryParameter("netType", request.getNetType()).build().toString();
					final List<BizInfo> list = parse(fetch(url));
					mainHandler.post(new Runnable() {
						public void run() {
							if (c != null) {
								c.onBizList(list);
							}
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "request", e);
					// Every failure ends here as ERROR_REQUEST: a bad URL, a network error, an
					// HTTP error status, or a body that is not a JSON array.
					deliverError(c, ERROR_REQUEST);
				}
			}
		}.start();
	}

	private void deliverError(final Callback c, final int code) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (c != null) {
					c.onError(code);
				}
			}
		});
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 15 s for each blocking read, so a stalled server fails the request
		// instead of blocking the thread forever.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The body is decoded as UTF-8 whatever content type the response declares.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	static List<BizInfo> parse(String json) throws Exception {
		// Throws when the body is not a JSON array. An empty array gives an empty list.
		JSONArray array = new JSONArray(json);
		List<BizInfo> list = new ArrayList<BizInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			BizInfo info = new BizInfo();
			// A missing id becomes 0. Missing text fields stay null rather than becoming empty.
			info.setId(o.optInt("id"));
			info.setSummary(o.optString("summary", null));
			info.setContent(o.optString("content", null));
			info.setUrlTitle(o.optString("urlTitle", null));
			info.setUrl(o.optString("url", null));
			list.add(info);
		}
		return list;
	}
}
