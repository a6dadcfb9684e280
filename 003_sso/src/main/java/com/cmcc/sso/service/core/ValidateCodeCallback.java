package com.cmcc.sso.service.core;

/**
 * Result of the validate code request.
 */
final class ValidateCodeCallback extends ResultForwardCallback {
    /**
     * Adds nothing of its own; ResultForwardCallback handles the result.
     */
    ValidateCodeCallback(BusinessThread thread) {
        super(thread);
    }
}
