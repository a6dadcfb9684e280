package com.chinamobile.cmccwifi.api;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings for the HTTP clients: a TLS context and the X509 trust manager that checks the
 * servers' certificates. The certificates of the given key store are trusted when it holds any;
 * an empty or unloaded store means the platform's trusted certificates.
 */
public class SslConfig {
	private final SSLContext sslContext;
	private final X509TrustManager trustManager;

	public SslConfig(KeyStore keyStore)
			throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null store makes the factory use the platform's default trusted certificates.
		factory.init(hasEntries(keyStore) ? keyStore : null);
		X509TrustManager found = null;
		// The first X509 manager found serves both the TLS context and getTrustManager.
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				found = (X509TrustManager) tm;
				break;
			}
		}
		// If the factory has no X509 manager, construction fails.
		if (found == null) {
			throw new KeyStoreException("no X509 trust manager");
		}
		trustManager = found;
		sslContext = SSLContext.getInstance("TLS");
		// No key managers, so no client certificate is sent, and the default random source is
		// used.
		sslContext.init(null, new TrustManager[] { trustManager }, null);
	}

	private static boolean hasEntries(KeyStore keyStore) {
		if (keyStore == null) {
			return false;
		}
		try {
			// size throws for a store that was never loaded, which counts as empty.
			return keyStore.size() > 0;
		} catch (KeyStoreException e) {
			// not loaded
			return false;
		}
	}

	public SSLContext getSslContext() {
		return sslContext;
	}

	public X509TrustManager getTrustManager() {
		return trustManager;
	}
}
