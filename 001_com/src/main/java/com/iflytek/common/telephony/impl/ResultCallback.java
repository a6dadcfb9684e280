package com.iflytek.common.telephony.impl;

/**
 * Receives the outcome of a BusinessRequester request, on the requester's worker thread.
 */
public interface ResultCallback {

    /**
     * result is null for an answer with no result and a success retcode.
     */
    void onResult(int type, long requestId, TelephonyData result);

    void onError(int error, int type, long requestId);
}
