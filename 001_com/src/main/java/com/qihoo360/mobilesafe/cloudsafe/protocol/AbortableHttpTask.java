/*
 * A FutureTask that, once its callable finishes or is cancelled, aborts whatever HTTP POST was
 * registered with setRequest, so a finished UDP query ends the HTTP attempt running beside it.
 */
package com.qihoo360.mobilesafe.cloudsafe.protocol;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.client.methods.HttpPost;

class AbortableHttpTask extends FutureTask {
    HttpPost request = null;
    final ProtocolTransport owner;

    AbortableHttpTask(ProtocolTransport protocolTransport, Callable callable) {
        super(callable);
        owner = protocolTransport;
    }

    void setRequest(HttpPost httpPost) {
        request = httpPost;
    }

    @Override
    protected void done() {
        try {
            // The request stays null until setRequest is called, and then done() has nothing to
            // abort.
            if (request != null) {
                request.abort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
