package com.cmcc.sso.service.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.sso.auth.AuthCallback;
import com.cmcc.sso.auth.AuthStateStore;
import com.cmcc.sso.auth.KeyHandlerNative;
import com.cmcc.sso.util.Logger;

import org.json.JSONObject;

/**
 * Result of a login (or KS update) request: on success the user is kept with their login type and
 * SIM, a token for the app is made from the new KS with the next sequence number, and the login
 * completes; any other code goes back as it is.
 */
final class LoginCallback implements AuthCallback {

    private final BusinessThread thread;
    private final String appKey;
    private final String isSipApp;
    private final String username;
    private final String loginChannel;

    LoginCallback(BusinessThread thread, String appKey, String isSipApp, String username, String loginChannel) {
        this.thread = thread;
        this.appKey = appKey;
        this.isSipApp = isSipApp;
        this.username = username;
        this.loginChannel = loginChannel;
    }

    @Override
    public void onResult(Bundle result) {
        int resultCode = result.getInt("resultCode");
        Logger.info("login result [" + loginChannel + "]: " + resultCode);
        if (resultCode != 103000) {
            BusinessThread.sendResult(thread, resultCode);
            return;
        }
        String name = result.getString("username");
        if (TextUtils.isEmpty(name)) {
            name = !TextUtils.isEmpty(username) ? username : result.getString("msisdn");
        }
        String passid = result.getString("passid");
        if (TextUtils.isEmpty(name)) {
            name = passid;
        }
        String operator = result.getString("operator");
        String openid = result.getString("openid");
        int simId = thread.requestBundle.getInt("simno", 0);

        String loginType = loginChannel;
        if (thread.requestBundle.getBoolean("updateKsRequest")) {
            JSONObject old = AuthStateStore.getUserInfo(thread.appContext, name);
            if (old != null) {
                loginType = old.optString("logintype", loginChannel);
                simId = old.optInt("simId", simId);
            }
        }

        long rn = result.getLong("sqn") + 1;
        String traceId = thread.requestBundle.getString("traceid");
        if (TextUtils.isEmpty(traceId)) {
            traceId = "00000000000000000000000000000000";
        }
        String token = KeyHandlerNative.a(thread.appContext, name, appKey, rn, traceId);
        if (TextUtils.isEmpty(token)) {
            Logger.error("no token could be made after login");
            BusinessThread.sendResult(thread, 102201);
            return;
        }
        thread.requestBundle.putString("msisdn", result.getString("msisdn"));
        AuthStateStore.saveLoginUser(thread.appContext, name, passid, loginType, simId, operator, openid);
        AuthStateStore.saveSqn(thread.appContext, name, rn);
        AuthStateStore.setLastLoginUser(thread.appContext, name);
        BusinessThread.completeLogin(thread, name, result.getString("password"), passid, token, simId, operator, openid);
    }
}
