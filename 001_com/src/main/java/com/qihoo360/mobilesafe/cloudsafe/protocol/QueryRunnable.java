/*
 * Runs ProtocolRequest.doQuery on the stored data on the calling worker, then posts message 1
 * holding a CallbackMessage to request.sHandler, so the result is handled on that handler's
 * thread.
 */
package com.qihoo360.mobilesafe.cloudsafe.protocol;

class QueryRunnable implements Runnable {
    private ProtocolRequest.ICallBack callback = null;
    private byte[] data = null;
    final ProtocolRequest request;

    public QueryRunnable(ProtocolRequest protocolRequest, byte[] queryData, ProtocolRequest.ICallBack callBack) {
        this.request = protocolRequest;
        data = queryData;
        callback = callBack;
    }

    public void run() {
        ProtocolRequest.CheckResult result = this.request.doQuery(data);
        request.sHandler.sendMessage(request.sHandler.obtainMessage(1, new CallbackMessage(data, callback, result)));
    }
}
