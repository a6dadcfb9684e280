package com.cmcc.sso.service.core;

/**
 * Result of the query user request.
 */
final class QueryUserCallback extends ResultForwardCallback {
    /**
     * This adds no behaviour of its own: the answer is forwarded as ResultForwardCallback does.
     */
    QueryUserCallback(BusinessThread thread) {
        super(thread);
    }
}
