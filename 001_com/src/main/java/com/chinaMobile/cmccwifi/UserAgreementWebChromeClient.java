package com.chinamobile.cmccwifi;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the agreement page's loading progress in the window's progress bar.
 */
public class UserAgreementWebChromeClient extends WebChromeClient {

	private final UserAgreementActivity activity;

	public UserAgreementWebChromeClient(UserAgreementActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// WebView reports 0 to 100, while window progress runs 0 to 10000; e.g. 45 becomes 4500.
		activity.setProgress(newProgress * 100);
		super.onProgressChanged(view, newProgress);
	}
}
