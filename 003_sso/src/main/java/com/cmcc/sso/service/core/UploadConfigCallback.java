/*
 * Hands the server's reply for the log upload config to BusinessThread.onLogUploadResult for the
 * thread given at construction, after setting the checkuploadconfig flag in the reply bundle.
 */
package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.sso.auth.AuthCallback;

/**
 * Result of asking the server for the log upload config; it is kept.
 */
final class UploadConfigCallback implements AuthCallback {

    private final BusinessThread thread;

    UploadConfigCallback(BusinessThread thread) {
        this.thread = thread;
    }

    @Override
    public void onResult(Bundle result) {
        result.putBoolean("checkuploadconfig", true);
        BusinessThread.onLogUploadResult(thread, result, null);
    }
}
