package com.cmcc.sso.sdk.auth;

import org.json.JSONObject;

/**
 * Receives the result of an SSO SDK call: "resultCode" (102000 = success), "resultString" and the
 * call's fields (token, username, passid, msisdn, ...).
 */
public interface TokenListener {
    /**
     * Check resultCode before reading the call's other fields.
     */
    void onGetTokenComplete(JSONObject result);
}
