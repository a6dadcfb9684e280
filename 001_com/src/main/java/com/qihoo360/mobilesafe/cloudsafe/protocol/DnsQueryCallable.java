/*
 * Runs on the transport's executor: it sends the stored packet through ProtocolTransport.queryDns
 * and returns the reply bytes, or null when that query fails.
 */
package com.qihoo360.mobilesafe.cloudsafe.protocol;

import java.util.concurrent.Callable;

class DnsQueryCallable implements Callable {
    byte[] data = null;
    final ProtocolTransport owner;

    DnsQueryCallable(ProtocolTransport protocolTransport, byte[] bytes) {
        owner = protocolTransport;
        data = null;
        data = bytes;
    }

    public byte[] query() {
        return owner.queryDns(data);
    }

    @Override
    public Object call() {
        return query();
    }
}
