package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

/**
 * Checks a user's security code.
 */
public final class SecCodeVerifyTask extends ServiceRequest {

    private final String username;
    private final String secCode;

    public SecCodeVerifyTask(Context context, String appId, String username, String secCode, String traceId) {
        super(context, "SEC_VERIFY", ServerAddress.getUserManageUrl(context), appId);
        this.username = username;
        this.secCode = secCode;
        setTraceId(traceId);
    }

    @Override
    protected void prepareParams() {
        params.put("username", username);
        // The parameters are the same as when setting the code; only the auth type SEC_VERIFY
        // differs between the two requests.
        putSecret("encseccode", secCode);
    }
}
