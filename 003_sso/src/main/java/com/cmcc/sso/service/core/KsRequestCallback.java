package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.sso.auth.AuthCallback;
import com.cmcc.sso.auth.AuthStateStore;

/**
 * Result of asking for a SIP app's password with a cached token: on success the login completes
 * with the token and the password; otherwise the code goes back and the cached token is not used
 * (a SIP app cannot work without its password).
 */
final class KsRequestCallback implements AuthCallback {

    private final BusinessThread thread;
    private final String username;
    private final long rn;
    private final String openId;
    private final String passId;
    private final String token;
    private final int simId;
    private final String operator;

    KsRequestCallback(BusinessThread thread, String username, long rn, String openId, String passId,
                      String token, int simId, String operator) {
        this.thread = thread;
        this.username = username;
        this.rn = rn;
        this.openId = openId;
        this.passId = passId;
        this.token = token;
        this.simId = simId;
        this.operator = operator;
    }

    @Override
    public void onResult(Bundle result) {
        int resultCode = result.getInt("resultCode");
        if (resultCode != 103000) {
            thread.requestBundle.remove("cacheTokenBundle");
            BusinessThread.sendResult(thread, resultCode);
            return;
        }
        AuthStateStore.saveSqn(thread.appContext, username, rn);
        AuthStateStore.setLastLoginUser(thread.appContext, username);
        BusinessThread.completeLogin(thread, username, result.getString("password"), passId, token, simId, operator, openId);
    }
}
