package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

/**
 * Asks the server to send a user a code for a business type (register, reset password, ...).
 */
public final class BusinessTypeTask extends ServiceRequest {

    private final String username;
    private final String busiType;

    public BusinessTypeTask(Context context, String username, String busiType, String appId, String traceId) {
        super(context, "BUSI", ServerAddress.getUserManageUrl(context), appId);
        this.username = username;
        this.busiType = busiType;
        setTraceId(traceId);
    }

    @Override
    protected void prepareParams() {
        // The user name is always put as given, while an empty business type leaves busitype out
        // of the request.
        params.put("username", username);
        putParam("busitype", busiType);
    }
}
