package com.cmcc.sso.service.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.proxy.ResultListener;
import com.cmcc.sso.auth.AuthStateStore;
import com.cmcc.sso.auth.KeyHandlerNative;
import com.cmcc.sso.util.Logger;

/**
 * Result of a GBA run. With BTID and KS from the phone the login completes with a token made from
 * them; without, GBA is switched off and the login goes on through the next channel the network
 * and the client allow.
 */
final class GbaCallback implements ResultListener {

    private final BusinessThread thread;
    private final Bundle request;

    GbaCallback(BusinessThread thread, Bundle request) {
        this.thread = thread;
        this.request = request;
    }

    @Override
    public void onResult(Bundle gba) {
        String sourceId = request.getString("sourceId");
        String isSipApp = request.getString("isSipApp");
        String username = request.getString("username");
        String btid = gba == null ? null : gba.getString("btid");
        String ks = gba == null ? null : gba.getString("ks");
        if (TextUtils.isEmpty(btid) || TextUtils.isEmpty(ks)) {
            Logger.info("gba failed, trying the next login channel");
            AuthStateStore.disableGba();
            String next = AuthStateStore.getLoginChannel(thread.appContext);
            String channel = "disabled".equals(next) ? next : BusinessThread.resolveLoginChannel(thread, next, thread.appContext);
            if ("disabled".equals(channel)) {
                BusinessThread.sendResult(thread, "disabled".equals(next) ? 102101 : 102205);
            } else {
                thread.handleShake(sourceId, isSipApp, username, channel);
            }
            return;
        }
        int simId = thread.requestBundle.getInt("simno", 0);
        KeyHandlerNative.saveKs(thread.appContext, btid, ks, btid, 1, 0);
        AuthStateStore.saveKs(thread.appContext, null, null, btid, 1, simId);
        String traceId = thread.requestBundle.getString("traceid");
        String token = KeyHandlerNative.a(thread.appContext, btid, sourceId, 1, traceId);
        BusinessThread.completeLogin(thread, username, null, null, token, simId, null, null);
    }
}
