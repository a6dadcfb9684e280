package com.cmcc.sso.service.core;

/**
 * Result of the register request.
 */
final class RegisterCallback extends ResultForwardCallback {
    /**
     * This adds no behaviour of its own: the answer is forwarded as ResultForwardCallback does.
     */
    RegisterCallback(BusinessThread thread) {
        super(thread);
    }
}
