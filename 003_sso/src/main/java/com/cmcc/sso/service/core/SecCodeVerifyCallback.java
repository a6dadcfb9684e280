package com.cmcc.sso.service.core;

/**
 * Result of the sec code verify request.
 */
final class SecCodeVerifyCallback extends ResultForwardCallback {
    /**
     * Adds nothing of its own; ResultForwardCallback handles the result.
     */
    SecCodeVerifyCallback(BusinessThread thread) {
        super(thread);
    }
}
