/*
 * Talks to the score service with XML over HTTP and reports replies through one of two listener
 * types. queryScore, applyAccount, notifyOnline and notifyOffline each build a different request
 * document and post it with a 20-second timeout. Their replies go to ScoreHttpCallback, which
 * parses with ScoreInfoXmlHandler and calls the TypedEventListener. queryScoreInfo posts the same
 * token document as queryScore, but ScoreInfoCallback handles its reply, parses with
 * ScoreResponseHandler and calls the IScoreCallback. All requests share one HttpClientHandler, and
 * each post overwrites requestId.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.TypedEventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.utils.AppUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ScoreHelper extends BaseNetHelper {
	/**
	 * Fixed address used by queryScore and queryScoreInfo. The host given to the constructor or
	 * setHost does not change it.
	 */
	private String url = "https://portal.example:7443/interface/queryUserInfo.service";

	/**
	 * Every callback in this class is created with this action, including those for applyAccount
	 * and the online and offline notifications. All of their replies are therefore parsed and
	 * reported as score info.
	 */
	private final String actionName = "query_score_info";
	private int requestId = -1;
	private String tag = "ScoreHelper";

	private TypedEventListener resultListener;

	private HttpClientHandler httpClient;

	public ScoreHelper(String host) {
		// Calls super.setHost rather than a super constructor, so only the host is set here.
		super.setHost(host);
		httpClient = new HttpClientHandler();
	}

	@Override
	public void setHost(String host) {
		super.setHost(host);
		// Resets url to the same fixed address, so a host change leaves the query endpoint
		// unchanged.
		url = "https://portal.example:7443/interface/queryUserInfo.service";
	}

	public void setResultListener(TypedEventListener listener) {
		resultListener = listener;
	}

	/**
	 * The result goes to resultListener. If doc is null or posting throws, nothing is sent and no
	 * listener is called.
	 */
	public void queryScore(RequestHeaderModule headerModule) {
		try {
			Document doc = RequestXmlBuilder
					.createTokenDocument(headerModule);
			if (null != doc) {
				String data = XmlUtils.toXmlString(doc);
				AppUtils.logMessage("query_score_info url=" + url);
				LogUtil2.logInfo(tag, "query_score_info url=" + url);
				LogUtil2.logInfo(tag, "query_score_info data=" + data);
				AppUtils.logMessage("query_score_info data=" + data);
				ScoreHttpCallback callback = new ScoreHttpCallback(actionName);
				Hashtable header = new Hashtable();
				header.put("Content-Type", "UTF-8");
				httpClient.setTimeout(20000);
				requestId = httpClient.post(url, header, data, data.length(),
						callback);
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * The caller supplies the URL. The reply passes through ScoreHttpCallback and is reported
	 * under the score-query action, not under a separate apply-account action.
	 */
	public void applyAccount(String requestUrl,RequestHeaderModule headerModule)
	{
		try
		{
			Document doc = RequestXmlBuilder.createPortalAddrDocument(headerModule);
			if (null != doc)
			{
				String data = XmlUtils.toXmlString(doc);
				AppUtils.logMessage("apply_account url=" + requestUrl);
				LogUtil2.logInfo(tag, "apply_account data=" + data);
		        AppUtils.logMessage("apply_account data=" + data);
				ScoreHttpCallback callback = new ScoreHttpCallback(actionName);
				Hashtable header = new Hashtable();
				header.put("Content-Type", "UTF-8");
				httpClient.setTimeout(20000);
				requestId = httpClient.post(requestUrl, header, data, data.length(), callback);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The request body comes from createOfflineUrlDocument with the user's IP and name. The reply
	 * is reported like a score query.
	 */
	public void notifyOnline(String userIp,String userName, String requestUrl, RequestHeaderModule headerModule) {
		try {
			Document doc = RequestXmlBuilder.createOfflineUrlDocument(userIp, userName,
					headerModule);
			if (null != doc) {
				String data = XmlUtils.toXmlString(doc);
				AppUtils.logMessage("online_notify url=" + requestUrl);
				LogUtil2.logInfo(tag, "online_notify url=" + requestUrl);
				LogUtil2.logInfo(tag, "online_notify data=" + data);
				AppUtils.logMessage("online_notify data=" + data);
				ScoreHttpCallback callback = new ScoreHttpCallback(actionName);
				Hashtable header = new Hashtable();
				header.put("Content-Type", "UTF-8");
				httpClient.setTimeout(20000);
				requestId = httpClient.post(requestUrl, header, data, data.length(),
						callback);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The request body comes from createTimelongDocument with the user's IP and name. A failure
	 * while building or posting produces no listener call.
	 */
	public void notifyOffline(String userIp,String userName, String requestUrl, RequestHeaderModule headerModule) {
		try {
			Document doc = RequestXmlBuilder.createTimelongDocument(userIp, userName,
					headerModule);
			if (null != doc) {
				String data = XmlUtils.toXmlString(doc);
				AppUtils.logMessage("offline_notify url=" + requestUrl);
				LogUtil2.logInfo(tag, "offline_notify url=" + requestUrl);
				LogUtil2.logInfo(tag, "offline_notify data=" + data);
				AppUtils.logMessage("offline_notify data=" + data);
				ScoreHttpCallback callback = new ScoreHttpCallback(actionName);
				Hashtable header = new Hashtable();
				header.put("Content-Type", "UTF-8");
				httpClient.setTimeout(20000);
				requestId = httpClient.post(requestUrl, header, data, data.length(),
						callback);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Kept apart from resultListener, and used only by queryScoreInfo and its ScoreInfoCallback.
	 */
	private com.chinamobile.cmccwifi.event.IScoreCallback scoreCallback;

	/** Receiver of queryScoreInfo's result (the score service's header and handler). */
	public void setCallback(com.chinamobile.cmccwifi.event.IScoreCallback callback) {
		scoreCallback = callback;
	}

	/**
	 * Queries the user's score info like queryScore, answering through the IScoreCallback:
	 * code 0 with the parsed ScoreResponseHandler, another code without it, null on failure
	 * (isUploadError true when the transport failed).
	 */
	public void queryScoreInfo(RequestHeaderModule headerModule) {
		try {
			Document doc = RequestXmlBuilder.createTokenDocument(headerModule);
			if (null != doc) {
				String data = XmlUtils.toXmlString(doc);
				LogUtil2.logInfo(tag, "query_score_info url=" + url);
				Hashtable header = new Hashtable();
				header.put("Content-Type", "UTF-8");
				httpClient.setTimeout(20000);
				requestId = httpClient.post(url, header, data, data.length(), new ScoreInfoCallback());
			}
		} catch (Exception e) {
			// Unlike the other request methods, this reports a failure while building or posting.
			// It does so as a transport-style error with true as the last argument.
			if (scoreCallback != null) {
				scoreCallback.notifyEvent(actionName, null, null, null, true);
			}
		}
	}

	/**
	 * Reports a completed request to scoreCallback. Nothing is reported when the id is -1 or no
	 * callback has been set.
	 */
	class ScoreInfoCallback implements IAspHttpCallback {
		@Override
		public void handleRequestComplete(int id, int statusCode, Hashtable headers, InputStream input, int bodyLength) {
			if (id == -1 || scoreCallback == null) {
				return;
			}
			boolean isUploadError = false;
			if (input != null) {
				try {
					String result = XmlUtils.readStream(input, "UTF-8");
					LogUtil2.logInfo(tag, "ScoreInfoCallback response=" + result);
					com.chinamobile.cmccwifi.http.response.ScoreResponseHandler handler = new com.chinamobile.cmccwifi.http.response.ScoreResponseHandler();
					// The body is turned back into UTF-8 bytes, the same charset it was read with,
					// before SAX parsing.
					SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(result.getBytes("UTF-8")), handler);
					com.chinamobile.cmccwifi.http.response.ResponseHeaderScoreNew responseHeader = handler.getResponseHeader();
					if (responseHeader != null) {
						// A header with code 0 comes with the handler holding the parsed data. Any
						// other code sends the header alone, so the caller can still read the
						// code.
						scoreCallback.notifyEvent(actionName, responseHeader, responseHeader.getCode() == 0 ? handler : null,
								null, false);
						return;
					}
				} catch (ParserConfigurationException e) {
				} catch (SAXException e) {
				} catch (IOException e) {
					// Only a read failure marks the result as an upload error. A parse failure, or
					// a reply without a header, reports null with false.
					isUploadError = true;
				}
			}
			scoreCallback.notifyEvent(actionName, null, null, null, isUploadError);
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
			if (scoreCallback != null) {
				scoreCallback.notifyEvent(actionName, null, null, null, true);
			}
		}
	}

	/**
	 * Shared by queryScore, applyAccount, notifyOnline and notifyOffline. All of them pass
	 * actionName, so the branch below always parses with ScoreInfoXmlHandler.
	 */
	class ScoreHttpCallback implements IAspHttpCallback {
		private String action;

		public ScoreHttpCallback(String action) {
			this.action = action;
		}

		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers,
				InputStream input, int bodyLength) {
    		LogUtil2.logInfo("ScoreHttpCallback  handleRequestComplete", "id:"+requestId + "    arg1:"+statusCode + "    arg2:"+headers + "    input:"+input + "    arg4:"+bodyLength);
    		// An id of -1 ends handling without calling the listener.
    		if (requestId == -1)
    		{
    			return;
    		}
    		
            boolean success = true;
    		if (null == input)
    		{
                success = false;
    			resultListener.onTypedEvent(action, null, null, null, success);
    			return;
    		}

			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// Disabling external entities stops the parser from loading entity content from
				// outside the reply.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the platform parser may not support these features
			}
			try {
				String result = XmlUtils.readStream(input, "UTF-8");
				LogUtil2.logInfo("DEV_TEST", "ScoreHelper" + "---" + "ScoreHttpCallback response=" + result);
				AppUtils.logMessage( "ScoreHttpCallback response=" + result);
				final ByteArrayInputStream inputStream = new ByteArrayInputStream(
						result.getBytes());

				SAXParser parser = factory.newSAXParser();
				if (action.equals(actionName)) {
					ScoreInfoXmlHandler handler = new ScoreInfoXmlHandler();
					parser.parse(inputStream, handler);

					SessionInfo info = handler.getHeader();
					if (info != null) {
						// Status 0 hands over the handler with its parsed data. Any other status
						// hands over only the session info, so the caller can read the status.
						if (info.getStatus() == 0) {
							resultListener.onTypedEvent(action, info, handler,
									null, false);
						} else {
							resultListener.onTypedEvent(action, info, null,
									null, false);
						}
                        return;
					}
				}
				// the response carried no usable result
				success = false;
			} catch (ParserConfigurationException e) {
                success = false;
			} catch (SAXException e) {
				e.printStackTrace();
                success = false;
			} catch (IOException e) {

			}
			// A parse failure reports false here. An IOException while reading leaves success
			// true, the same value handleRequestError sends.
			resultListener.onTypedEvent(action, null, null, null, success);
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
    		LogUtil2.logInfo("ScoreHttpCallback handleRequestError", "arg0:"+requestId + "    arg1:"+errorCode);
			resultListener.onTypedEvent(action, null, null, null, true);
		}

	}
}
