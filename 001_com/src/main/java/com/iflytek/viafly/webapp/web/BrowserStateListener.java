package com.iflytek.viafly.webapp.web;

import android.view.KeyEvent;

/**
 * A browser view that takes the activity's key events while it is shown.
 */
public interface BrowserStateListener {

    /**
     * True when the key was consumed, as with Activity.onKeyDown.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
