package com.qihoo360.mobilesafe.cloudsafe.protocol;

class CallbackMessage {
    final ProtocolRequest.ICallBack callback;
    final byte[] data;
    final ProtocolRequest.CheckResult result;

    CallbackMessage(byte[] checkData, ProtocolRequest.ICallBack callback2, ProtocolRequest.CheckResult data2) {
        callback = callback2;
        data = checkData;
        result = data2;
    }
}
