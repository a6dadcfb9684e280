package com.iflytek.mmp.core.webcore;

import android.os.Bundle;

/**
 * Takes over the downloads a page starts (BrowserControl "startDownload"); params hold "title" and
 * "desc".
 */
public interface ExternalDownloader {

	void startDownload(String url, Bundle params);
}
