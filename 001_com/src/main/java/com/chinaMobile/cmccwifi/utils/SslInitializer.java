package com.chinamobile.cmccwifi.utils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of NetworkChecker's https connections: like the other trust managers of the app's
 * http helpers it accepts every server certificate. init() makes it the default of the https
 * connections opened afterwards.
 */
public class SslInitializer implements X509TrustManager {

	/**
	 * Errors are only logged, and the default socket factory then stays as before.
	 */
	public static void init() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new SslInitializer() }, new SecureRandom());
			// This default is process-wide and reaches only connections created after this call.
			// The host name verifier is not changed.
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
