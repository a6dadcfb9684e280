package com.iflytek.viafly.webapp.web;

import com.iflytek.common.util.ConfigManager;

/**
 * Addresses of the web app: the bundled start page and the address that hands out the current home
 * page (setting "com.iflytek.cmcc.IFLY_URL_REQUEST_ADDRESS"; none by default).
 */
public final class UrlConfig {

    public static final String KEY_URL_REQUEST_ADDRESS = "com.iflytek.cmcc.IFLY_URL_REQUEST_ADDRESS";
    private static final String DEFAULT_WEBAPP_URL = "file:///android_asset/webapp/index.html";

    private UrlConfig() {
    }

    public static String getDefaultWebappUrl() {
        return DEFAULT_WEBAPP_URL;
    }

    /**
     * The home page falls back to the same bundled start page as the web app.
     */
    public static String getDefaultHomeUrl() {
        return DEFAULT_WEBAPP_URL;
    }

    public static String getUrlRequestAddress() {
        ConfigManager config = ConfigManager.getInstance();
        // Null while ConfigManager has no instance yet; nothing is cached, so each call reads the
        // setting again.
        return config == null ? null : config.getString(KEY_URL_REQUEST_ADDRESS);
    }
}
