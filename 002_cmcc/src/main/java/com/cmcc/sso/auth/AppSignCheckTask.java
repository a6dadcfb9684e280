package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

/**
 * Has the server check the calling app (package and signature); the answer carries the app's
 * sourceid, issipapp and its encrypted package and sign.
 */
public final class AppSignCheckTask extends ServiceRequest {

    private final String appSign;

    public AppSignCheckTask(Context context, String appId, String appSign, String traceId) {
        super(context, "CK", ServerAddress.getCkRequestUrl(context), appId);
        this.appSign = appSign;
        setTraceId(traceId);
    }

    @Override
    protected void prepareParams() {
        params.put("packagename", context.getPackageName());
        putParam("appsign", appSign);
    }
}
