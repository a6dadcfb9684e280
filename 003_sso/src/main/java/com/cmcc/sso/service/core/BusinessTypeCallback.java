package com.cmcc.sso.service.core;

/**
 * Result of the business type request.
 */
final class BusinessTypeCallback extends ResultForwardCallback {
    /**
     * This adds no behaviour of its own: the answer is forwarded as ResultForwardCallback does.
     */
    BusinessTypeCallback(BusinessThread thread) {
        super(thread);
    }
}
