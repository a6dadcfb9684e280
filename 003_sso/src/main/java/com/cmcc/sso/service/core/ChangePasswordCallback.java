package com.cmcc.sso.service.core;

/**
 * Result of the change password request.
 */
final class ChangePasswordCallback extends ResultForwardCallback {
    /**
     * This adds no behaviour of its own: the answer is forwarded as ResultForwardCallback does.
     */
    ChangePasswordCallback(BusinessThread thread) {
        super(thread);
    }
}
