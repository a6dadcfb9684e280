package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

/**
 * Changes a user's password, proved by the old one.
 */
public final class ChangePasswordTask extends ServiceRequest {

    private final String username;
    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordTask(Context context, String username, String oldPassword, String newPassword,
                              String appId, String traceId) {
        super(context, "CPWD", ServerAddress.getUserManageUrl(context), appId);
        this.username = username;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        setTraceId(traceId);
    }

    @Override
    protected void prepareParams() {
        params.put("username", username);
        // Both passwords go out encrypted. An empty old or new password leaves its parameter out
        // instead of sending an empty value.
        putSecret("encoldpasswd", oldPassword);
        putSecret("encpasswd", newPassword);
    }
}
