package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

/**
 * Sets a new password for a user, proved by a picture code or an SMS code.
 */
public final class ResetPasswordTask extends ServiceRequest {

    private final String username;
    private final String password;
    private final String validCode;
    private final String smsCode;

    public ResetPasswordTask(Context context, String username, String password, String validCode, String smsCode,
                             String appId, String traceId) {
        super(context, "RPWD", ServerAddress.getUserManageUrl(context), appId);
        this.username = username;
        this.password = password;
        this.validCode = validCode;
        this.smsCode = smsCode;
        setTraceId(traceId);
    }

    @Override
    protected void prepareParams() {
        params.put("username", username);
        // The new password goes out encrypted. An empty picture code or SMS code is left out, so
        // one proof alone is enough to send.
        putSecret("encpasswd", password);
        putParam("validcode", validCode);
        putParam("smscode", smsCode);
    }
}
