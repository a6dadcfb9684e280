package com.cmcc.sso.service.core;

/**
 * Result of the reset password request.
 */
final class ResetPasswordCallback extends ResultForwardCallback {
    /**
     * This adds no behaviour of its own: the answer is forwarded as ResultForwardCallback does.
     */
    ResetPasswordCallback(BusinessThread thread) {
        super(thread);
    }
}
