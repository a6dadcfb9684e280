package com.iflytek.base.speech.impl;

import com.iflytek.common.log.LogUtil;

/**
 * Trace lines of the synthesizer's state changes.
 */
public final class TraceLog {

    private TraceLog() {
    }

    public static void log(String tag, String msg) {
        LogUtil.d(tag, msg);
    }
}
