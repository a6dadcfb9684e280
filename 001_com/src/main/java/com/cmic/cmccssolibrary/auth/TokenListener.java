package com.cmic.cmccssolibrary.auth;

import org.json.JSONObject;

/**
 * Receives the result of a quick-login SDK call.
 */
public interface TokenListener {
    /**
     * A different type from com.cmcc.sso.sdk.auth.TokenListener despite the same shape; one cannot
     * stand in for the other.
     */
    void onGetTokenComplete(JSONObject result);
}
