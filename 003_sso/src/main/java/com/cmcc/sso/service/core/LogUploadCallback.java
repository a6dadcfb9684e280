package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.sso.auth.AuthCallback;

import org.json.JSONArray;

/**
 * Result of a log upload: the sent records are counted, or put back when it failed.
 */
final class LogUploadCallback implements AuthCallback {

    private final BusinessThread thread;
    private final JSONArray logs;

    LogUploadCallback(BusinessThread thread, JSONArray logs) {
        this.thread = thread;
        this.logs = logs;
    }

    @Override
    public void onResult(Bundle result) {
        BusinessThread.onLogUploadResult(thread, result, logs);
    }
}
