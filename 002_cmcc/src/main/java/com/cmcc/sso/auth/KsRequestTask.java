package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

/**
 * Asks for the password of a SIP app for a user who has a KS (answer: spassword).
 */
public final class KsRequestTask extends ServiceRequest {

    private final String sourceId;

    public KsRequestTask(Context context, String username, String sourceId, String traceId) {
        super(context, "QAP", ServerAddress.getQueryAppPsdUrl(context), null);
        this.username = username;
        this.sourceId = sourceId;
        setTraceId(traceId);
    }

    @Override
    protected void prepareParams() {
        params.put("username", username);
        putParam("sourceid", sourceId);
        // btid and sqn belong to this user's kept KS. Without a KS the btid is left out, but sqn
        // is still sent.
        putParam("btid", KeyHandlerNative.c(context, username));
        params.put("sqn", String.valueOf(AuthStateStore.getSqn(context, username)));
    }
}
