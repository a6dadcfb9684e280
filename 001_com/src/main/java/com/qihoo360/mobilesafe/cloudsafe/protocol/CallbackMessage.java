/*
 * Bundles the queried data, its callback and its result, which QueryRunnable posts to the request
 * handler as message 1.
 */
package com.qihoo360.mobilesafe.cloudsafe.protocol;

class CallbackMessage {
    final ProtocolRequest.ICallBack callback;
    final byte[] data;
    final ProtocolRequest.CheckResult result;

    CallbackMessage(byte[] checkData, ProtocolRequest.ICallBack callBack, ProtocolRequest.CheckResult checkResult) {
        callback = callBack;
        data = checkData;
        result = checkResult;
    }
}
