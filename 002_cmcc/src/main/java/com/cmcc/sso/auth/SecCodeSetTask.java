package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

/**
 * Sets a user's security code.
 */
public final class SecCodeSetTask extends ServiceRequest {

    private final String username;
    private final String secCode;

    public SecCodeSetTask(Context context, String appId, String username, String secCode, String traceId) {
        super(context, "SEC_SET", ServerAddress.getUserManageUrl(context), appId);
        this.username = username;
        this.secCode = secCode;
        setTraceId(traceId);
    }

    @Override
    protected void prepareParams() {
        params.put("username", username);
        // The security code always goes out encrypted, and an empty one leaves encseccode out of
        // the request.
        putSecret("encseccode", secCode);
    }
}
