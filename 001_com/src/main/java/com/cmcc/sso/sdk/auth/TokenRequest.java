package com.cmcc.sso.sdk.auth;

import android.os.Bundle;

/**
 * A request of the SDK on its way to the SSO service, with the listener of its result.
 */
final class TokenRequest {
    /**
     * The Bundle reference is fixed once made, though its contents can still change.
     */
    final Bundle params;
    final TokenListener listener;

    TokenRequest(Bundle params, TokenListener listener) {
        this.params = params;
        this.listener = listener;
    }
}
