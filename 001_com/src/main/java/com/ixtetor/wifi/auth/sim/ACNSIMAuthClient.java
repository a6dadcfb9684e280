/*
 * Sends an encrypted, form-encoded POST to the authentication server and reads its reply back on
 * the same connection. sendRequest has the ACNSIMAuthParser encode the message, then postMsg opens
 * a fresh connection through initHttpConnection and writes "q=" plus the encoded text. getResponse
 * then reads the body from that connection, held in mConnection, and has the parser decode it. So
 * sendRequest must come before getResponse, and each sendRequest replaces mConnection with a new
 * connection.
 */
package com.ixtetor.wifi.auth.sim;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class ACNSIMAuthClient {
	private static final String TAG = "ACNSIMAuthClient";
	
	/**
	 * Both timeouts are in milliseconds and are applied to every new connection in
	 * initHttpConnection.
	 */
	private static final int ESTABLISH_CONNECTION_TIME_OUT = 8000; // 8s, Time out for establish connection
	private static final int READ_STREAM_TIME_OUT = 40000; // 40s, Time out for read stream
	
	private String authServerURL = null;
	
	/**
	 * Shared by postMsg, which creates it, and receiveResponse, which reads from it and then
	 * disconnects it.
	 */
	HttpURLConnection mConnection = null;
	private ACNSIMAuthParser mAuthParser;

	/**
	 * @param authServerURL: URL of the SIM auth server
	 */
	public ACNSIMAuthClient(String authServerURL, ACNSIMAuthParser authParser) {
		this.authServerURL = authServerURL;
		this.mAuthParser = authParser;
	}
	
	public ACNSIMAuthClient(ACNSIMAuthParser authParser) {
		// The server address is read from ACNConfigDb once, when the client is constructed.
		this(ACNConfigDb.getInstance().getAuthServer(), authParser);
	}	
	
	/**
	 * Returns postMsg's code: 0 once the body is written, -1 when the parser gave no body, 1000
	 * for setup or write errors, and 1050 for a write timeout.
	 */
	public int sendRequest(ACNSIMAuthMsg msg) {
		int nRetCode = -1;

		ACNLog.d(TAG, "SIM Request: " + msg.toString());
		ACNLog.d(TAG, "Send SIM Request to web server at: " + authServerURL);

		String postBody = mAuthParser.encode(msg);
		nRetCode = postMsg(postBody);
		return nRetCode;
	}

	/**
	 * Returns null when no body could be read or the parser could not decode it; an empty body is
	 * still passed to decode.
	 */
	public ACNSIMAuthMsg getResponse() {
		ACNSIMAuthMsg msg;
		String response = receiveResponse();
		if(response == null) {
			msg = null;
		} else {
			msg = mAuthParser.decode(response);
			if(msg != null)
				ACNLog.d(TAG, "Response: " + msg.toString());
			else
				ACNLog.d(TAG, "Response: null");
		}
		return msg;
	}
	
	
	private void trustEveryone() {
		try {
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new X509TrustManager[] { new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only prepares the request, because openConnection does not contact the server. A malformed
	 * or null authServerURL throws here and yields 1000.
	 */
	private int initHttpConnection() {
		int nRetCode;
		
		try {
			
			URL url = new URL(authServerURL);	
			// This is a process-wide system property, so it affects every HttpURLConnection in the
			// process. Together with "Connection: close", each request gets its own socket.
			System.setProperty("http.keepAlive", "false");
			mConnection = (HttpURLConnection) url.openConnection();
			
			// set connect, read time out
			mConnection.setConnectTimeout(ESTABLISH_CONNECTION_TIME_OUT);
			mConnection.setReadTimeout(READ_STREAM_TIME_OUT);
			
			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			mConnection.setRequestProperty("User-Agent", "Ixtetor Wi-Fi");
			mConnection.setRequestProperty("Connection", "close");
			mConnection.setRequestProperty("Cache-Control", "no-cache");
			mConnection.setRequestProperty("allowKeepAlive", "false");
			// A redirect is not followed, so only the response from authServerURL itself is read.
			mConnection.setInstanceFollowRedirects(false);
			mConnection.setDoInput(true);
			// Needed before getOutputStream can be used to send the POST body.
			mConnection.setDoOutput(true);
			mConnection.setUseCaches(false);
			
			nRetCode = 0;
        }catch (Exception e) {
        	e.printStackTrace();
        	nRetCode = 1000;
        }
		
		return nRetCode;
	}
	
	
	
	/**
	 * Send msg to the auth server.
	 * @param body, the content of msg to be send.
	 * @return 0 on success, otherwise an error code.
	 */
	private int postMsg(String body) {
		int nRetCode = 0;
		
		ACNLog.d(TAG, "Try to post body:" + body);
		if(body == null) {
			nRetCode = -1;
		} else {
			nRetCode = initHttpConnection();
			if (nRetCode != 0) {
				return nRetCode;
			}
			// The whole encoded message goes in one form field named q; the parser has already
			// URL-encoded it, so it needs no further escaping.
			String str = "q=" + body;
			
			// The length is a character count. It matches the bytes sent because the encoded text
			// is ASCII and writeBytes writes one byte per char.
			mConnection.setRequestProperty("Content-Length", String.valueOf(str.length()));
	
			// Write to the server
	        try {
	        	// getOutputStream makes the actual connection, so a SocketTimeoutException here
	        	// can come from the 8 s connect limit as well as from writing.
	        	OutputStream os = mConnection.getOutputStream();
	            DataOutputStream dos = new DataOutputStream(os);
	            dos.writeBytes(str);
	            dos.flush();
	            dos.close();
	        } catch (SocketTimeoutException e) {
	        	ACNLog.e(TAG, "POST message time out");
	        	nRetCode = 1050;
			} catch (Exception e) {
				ACNLog.e(TAG, "POST message error:" + e);
				ACNLog.e(TAG, "Failed to send out POST message");
				nRetCode = 1000;
		    }
		}
		
		return nRetCode;
	}

	/**
	 * Receive response from AAA server.
	 * @return the response body, or null on error
	 */
	private String receiveResponse() {
		String strOut = null;
		int i;
		
		ACNLog.d(TAG, "Try to receive response");
		// mConnection is still null only if no post has set up a connection.
		if (mConnection != null) {
			BufferedReader in;
			StringBuffer strResult = new StringBuffer();
			for (i = 0; i < 10; i++) {
				try {
					in = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						ACNLog.d(TAG, inputLine);
						// readLine drops line terminators, so Base64 text split across several
						// lines arrives here as one joined string.
						strResult.append(inputLine);
					}
					in.close();
				} catch (Exception e) {
					// Any read failure closes the connection and makes getResponse return null.
					mConnection.disconnect();
					ACNLog.d(TAG, "receive response error:" + e);
					return strOut;
				}

				if (strResult.toString() != null) {
					break;
				} else {
					ACNLog.d(TAG, "Failed to receive reponse, retry after 0.5s");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
			mConnection.disconnect();
			// An empty body gives "" rather than null.
			strOut = strResult.toString();
		} else {
			ACNLog.d(TAG, "mConnection is null");
		}

		return strOut;
	}
}
