package com.cmcc.sso.auth;

import android.os.Bundle;

/**
 * Receives the result of an SSO request: "resultCode" (103000 = success) and the answer's fields.
 */
public interface AuthCallback {
    void onResult(Bundle result);
}
