/*
 * Installs a new TLS context's socket factory as the default for HttpsURLConnection, and holds an
 * X509TrustManager whose methods only return. Any failure in init() is logged, which leaves the
 * earlier default factory in place.
 */
package com.chinamobile.cmccwifi.utils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that accepts every server certificate; no connection uses it. init() sets a TLS
 * context that uses the platform's default certificate checks for the https connections opened
 * afterwards.
 */
public class SslInitializer implements X509TrustManager {

	public static void init() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key and trust managers make the context use the platform's installed defaults,
			// not this class.
			context.init(null, (TrustManager[]) null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			CmccWifiUtils.logMessage("SslInitializer " + e.getMessage());
		}
	}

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
