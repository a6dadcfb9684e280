package com.qihoo360.mobilesafe.cloudsafe.protocol;

class QueryRunnable implements Runnable {
    private ProtocolRequest.ICallBack callback = null;
    private byte[] data = null;
    final ProtocolRequest request;

    public QueryRunnable(ProtocolRequest request2, byte[] data2, ProtocolRequest.ICallBack callBack) {
        this.request = request2;
        data = data2;
        callback = callBack;
    }

    public void run() {
        ProtocolRequest.CheckResult result = this.request.doQuery(data);
        request.sHandler.sendMessage(request.sHandler.obtainMessage(1, new CallbackMessage(data, callback, result)));
    }
}
