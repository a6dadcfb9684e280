package com.cmcc.sso.service.core;

/**
 * Result of the sms register request.
 */
final class SmsRegisterCallback extends ResultForwardCallback {
    /**
     * Adds nothing of its own; ResultForwardCallback handles the result.
     */
    SmsRegisterCallback(BusinessThread thread) {
        super(thread);
    }
}
