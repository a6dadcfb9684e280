/*
 * Writes debug-level messages to android.util.Log under one fixed tag.
 */
package com.chinamobile.dm.android.f;

import android.util.Log;

/**
 * The download manager's log, under the tag given by its owner.
 */
public class EventLogger {
    private final String tag;

    public EventLogger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.d(tag, message);
    }
}
