package com.iflytek.viafly.webapp.web;

/**
 * Toolbar requests of BrowserTools: back past the first page of the history, or straight home.
 */
public interface BrowserNavigationListener {

    /**
     * Back was pressed with no earlier page left in the history.
     */
    void onBrowserBackBottom();

    void onBrowserBackHome();
}
