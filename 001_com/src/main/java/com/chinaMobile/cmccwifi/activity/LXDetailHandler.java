package com.chinamobile.cmccwifi.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.LXWebViewUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * Drives LXManagerDetailActivity's page: 105 (the saved URL was put in LXWebViewUtil) and 1005
 * (a fresh URL arrived) load LXWebViewUtil's URL into the web view; 1004 (no URL) and 1003 (page
 * timed out) end the loading state with a notice.
 */
public class LXDetailHandler extends Handler {
	/**
	 * A weak reference, so pending messages do not keep a finished activity in memory.
	 */
	private final WeakReference<LXManagerDetailActivity> activityRef;

	public LXDetailHandler(LXManagerDetailActivity activity) {
		activityRef = new WeakReference<LXManagerDetailActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		LXManagerDetailActivity activity = activityRef.get();
		// Messages that arrive after the activity is gone or finishing, or when it has no web
		// view, are dropped.
		if (activity == null || activity.isFinishing() || activity.webView == null) {
			return;
		}
		switch (msg.what) {
		case 105:
		case 1005:
			// The URL is read from LXWebViewUtil, not from the message. An empty one counts as a
			// failed load.
			String url = LXWebViewUtil.getmUrl();
			RunLogCat.e("XZZ_TEST", "LXDetailHandler------what = " + msg.what + " url = " + url);
			if (TextUtils.isEmpty(url)) {
				showLoadFailed(activity);
			} else {
				activity.detailUrl = url;
				activity.loadingLayout.setVisibility(View.GONE);
				activity.loadingImage.setVisibility(View.GONE);
				activity.webView.setVisibility(View.VISIBLE);
				// This handler is passed on to the web view setup.
				LXWebViewUtil.intWebView(activity, url, activity.webView, this, false);
			}
			break;
		case 1004:
			showLoadFailed(activity);
			break;
		case 1003:
			// A timeout shows the notice only while the page is still below 100 percent loaded.
			if (activity.webView.getProgress() < 100) {
				ToastUtil.show(activity, activity.getString(R.string.request_timeout));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only the loading image is hidden; the loading layout stays as it is.
	 */
	private void showLoadFailed(LXManagerDetailActivity activity) {
		activity.loadingImage.setVisibility(View.GONE);
		ToastUtil.show(activity, activity.getString(R.string.request_timeout));
	}
}
