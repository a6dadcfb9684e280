/*
 * Both check methods return without throwing for any chain or auth type, so no certificate is ever
 * rejected here. getAcceptedIssuers hands back an empty array rather than null.
 */
package com.zentezo.platform.android.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the platform's https requests: it accepts every server certificate; the host
 * check is left to G3HostnameVerifier.
 */
class G3TrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
