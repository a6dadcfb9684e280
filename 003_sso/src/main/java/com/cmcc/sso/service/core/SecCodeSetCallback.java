package com.cmcc.sso.service.core;

/**
 * Result of the sec code set request.
 */
final class SecCodeSetCallback extends ResultForwardCallback {
    /**
     * Adds nothing of its own; ResultForwardCallback handles the result.
     */
    SecCodeSetCallback(BusinessThread thread) {
        super(thread);
    }
}
