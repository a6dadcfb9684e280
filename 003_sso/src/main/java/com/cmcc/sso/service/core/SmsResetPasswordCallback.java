package com.cmcc.sso.service.core;

/**
 * Result of the sms reset password request.
 */
final class SmsResetPasswordCallback extends ResultForwardCallback {
    /**
     * Adds nothing of its own; ResultForwardCallback handles the result.
     */
    SmsResetPasswordCallback(BusinessThread thread) {
        super(thread);
    }
}
