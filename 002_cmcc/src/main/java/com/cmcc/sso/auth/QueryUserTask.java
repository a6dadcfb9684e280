package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

/**
 * Queries a user's account data (answer fields go back as they are).
 */
public final class QueryUserTask extends ServiceRequest {

    private final String username;

    public QueryUserTask(Context context, String appId, String username, String traceId) {
        super(context, "QUSER", ServerAddress.getUserManageUrl(context), appId);
        this.username = username;
        setTraceId(traceId);
    }

    @Override
    protected void prepareParams() {
        params.put("username", username);
        // The btid of the user's kept KS goes along only when one is stored, and the query goes
        // out without it otherwise.
        putParam("btid", KeyHandlerNative.c(context, username));
    }
}
