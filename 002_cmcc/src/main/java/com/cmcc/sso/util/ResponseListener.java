package com.cmcc.sso.util;

import java.util.Map;

/**
 * Receives the fields of an SSO server answer, or null when the request failed.
 */
public interface ResponseListener {
    /**
     * A null response means the request failed, which is different from an empty answer.
     */
    void onComplete(Map response);
}
