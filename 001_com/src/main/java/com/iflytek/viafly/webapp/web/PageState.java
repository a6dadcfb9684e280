package com.iflytek.viafly.webapp.web;

/**
 * Which page the web app's home view shows: the main page or a channel opened from it.
 */
public enum PageState {
    /**
     * Declared in this order, so MAIN_PAGE has ordinal 0.
     */
    MAIN_PAGE, CHANNEL_PAGE
}
