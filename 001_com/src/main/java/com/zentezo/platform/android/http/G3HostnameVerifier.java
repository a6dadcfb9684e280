/*
 * Passes the host name check only when the requested host name equals the string given at
 * construction exactly, with case counted. The SSL session is never consulted.
 */
package com.zentezo.platform.android.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 只要请求的主机名与构造时给定的主机(IP)相同，则认为是安全的，即继续请求
 */
class G3HostnameVerifier implements HostnameVerifier {
    
    private String ip;
    
    public G3HostnameVerifier(String ip) {
        this.ip = ip;
    }
    
    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (this.ip.equals(hostname)) {
            return true;
        }
        return false;
    }

}
