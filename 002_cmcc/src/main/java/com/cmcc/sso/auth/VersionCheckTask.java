package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

/**
 * Asks the server for a newer core version (new_url, new_version, filedir, timestamp, new_hash).
 */
public final class VersionCheckTask extends ServiceRequest {

    public VersionCheckTask(Context context, String appId, String traceId) {
        super(context, "UPG", ServerAddress.getQueryUpgradeUrl(context), appId);
        setTraceId(traceId);
    }

    @Override
    protected void prepareParams() {
        // Sends the running core version and platform tag so the answer can offer a newer build.
        params.put("version", com.cmcc.sso.address.EnvironmentHolder.getJarVersion());
        params.put("platform", com.cmcc.proxy.GbaSession.getPlatformTag());
    }
}
