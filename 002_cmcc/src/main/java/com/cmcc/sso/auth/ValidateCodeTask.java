package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

/**
 * Checks a code the server sent a user.
 */
public final class ValidateCodeTask extends ServiceRequest {

    private final String username;
    private final String validCode;
    private final String busiType;

    public ValidateCodeTask(Context context, String username, String validCode, String busiType, String appId,
                            String traceId) {
        super(context, "VCODE", ServerAddress.getUserManageUrl(context), appId);
        this.username = username;
        this.validCode = validCode;
        this.busiType = busiType;
        setTraceId(traceId);
    }

    @Override
    protected void prepareParams() {
        params.put("username", username);
        // An empty code or business type is left out of the request, but the user name is always
        // put.
        putParam("validcode", validCode);
        putParam("busitype", busiType);
    }
}
