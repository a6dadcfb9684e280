package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.sso.auth.AuthCallback;
import com.cmcc.sso.auth.AuthStateStore;
import com.cmcc.sso.util.Logger;

/**
 * Result of ending the SSO session of a passid on the server. The local keys of the passid are
 * dropped in any case; success is reported as 102000.
 */
final class CleanSsoCallback implements AuthCallback {

    private final BusinessThread thread;
    private final String passId;

    CleanSsoCallback(BusinessThread thread, String passId) {
        this.thread = thread;
        this.passId = passId;
    }

    @Override
    public void onResult(Bundle result) {
        int resultCode = result.getInt("resultCode");
        Logger.info("clean sso result: " + resultCode);
        AuthStateStore.clearPassIdCache(thread.appContext, passId);
        BusinessThread.sendResult(thread, resultCode == 103000 ? 102000 : resultCode);
    }
}
