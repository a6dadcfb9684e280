/*
 * Posts a lottery draw request carrying the session token and forwards the parsed result to a
 * TypedEventListener. requestLotteryResult builds a token document and posts it with a 10 second
 * timeout. LotteryHttpCallback parses the reply with LotteryResultXmlHandler, keyed by cacheName.
 * Both callback paths use the listener field without a null check, so setListener has to run
 * before the reply comes back.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.TypedEventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.LotteryResultXmlHandler;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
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

public class LotteryHelper extends BaseNetHelper {
	private String tag = "LotteryHelper";
	// 缓存key值
	private final String cacheName = "lottery_result_info";
	/**
	 * Default endpoint, used until setHost replaces it.
	 */
	private String url = "https://wlan.10086.cn:7443/wlanscore/lotteryDraw.service";
	private TypedEventListener listener;
	private int requestId = -1;
    private HttpClientHandler httpClient ;
	public LotteryHelper(String ip) {
		super(ip, null);
		httpClient = new HttpClientHandler();
	}

	@Override
	public void setHost(String host) {
		super.setHost(host);
		// Rebuilds url as plain HTTP on the given host with the same service path, replacing the
		// https default.
		url = "http://" + host + "/wlanscore/lotteryDraw.service";
	}

	public void setListener(TypedEventListener callback) {
		this.listener = callback;
	}

	// 中奖
	public void requestLotteryResult(RequestHeaderModule header) {
		// Failures while building or posting are swallowed, and no listener event follows.
		try {
			Document body = RequestXmlBuilder.createTokenDocument(header);
			if (body != null) {
				String data = XmlUtils.toXmlString(body);
				CmccWifiUtils.logMessage("lottery_result url=" + url);
				LogUtil2.logInfo("DEV_TEST", "LotteryHelper---lottery_result url=" + url);
				LogUtil2.logInfo("DEV_TEST", "LotteryHelper---lottery_result data=" + data);
				CmccWifiUtils.logMessage("lottery_result data=" + data);
				IAspHttpCallback listHttpCallback = new LotteryHttpCallback(
						cacheName);
				Hashtable<String, String> heads = new Hashtable<String, String>();
				heads.put("Content-Type", "UTF-8");
				// Sets a 10 second timeout on this helper's client before each post.
				httpClient.setTimeout(10 * 1000);
				requestId = httpClient.post(url, heads, data,
						data.length(), listHttpCallback);
			}
		} catch (Exception e) {

		}
	}

	class LotteryHttpCallback implements IAspHttpCallback {
		private String key;

		public LotteryHttpCallback(String key) {
			this.key = key;
		}

		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream input,
				int bodyLength) {
			LogUtil2.logInfo("LotteryHttpCallback  handleRequestComplete",
					"id:" + requestId + "    arg1:" + statusCode + "    arg2:" + headers
							+ "    input:" + input + "    arg4:" + bodyLength);
			// Replies tagged -1 are ignored without notifying the listener.
			if (requestId != -1) {
				boolean isError;
				if (input != null) {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// Starts true so that only the IOException path, which does not reset it,
					// reports an error.
					isError = true;
					try {
						String xmlStr = XmlUtils.readStream(input, "UTF-8");
						LogUtil2.logInfo("DEV_TEST", "LotteryHelper---LotteryHttpCallback response=" + xmlStr);
						CmccWifiUtils.logMessage("LotteryHttpCallback response=" + xmlStr);
						ByteArrayInputStream xmlStream = new ByteArrayInputStream(
								xmlStr.getBytes());
						SAXParser sp = spf.newSAXParser();
						if (key.equals(cacheName)) {
							LotteryResultXmlHandler handler = new LotteryResultXmlHandler();
							sp.parse(xmlStream, handler);
							SessionInfo aHeader = handler.getHeader();
							if (aHeader != null) {
								// Status 0 passes the handler so the caller can read the result; a
								// nonzero status passes only the header.
								if (aHeader.getStatus() == 0) {
									listener.onTypedEvent(key, aHeader, handler,
											null, false);
								} else {
									listener.onTypedEvent(key, aHeader, null,
											null, false);
								}
								return;
							}
						}
						// Reached when getHeader returns null or the key differs; the final call
						// then reports no data and no error.
						isError = false;
					} catch (ParserConfigurationException e) {
						isError = false;
					} catch (SAXException e) {
						e.printStackTrace();
						isError = false;
					} catch (IOException e) {
					}
				} else {
					isError = false;
				}
				// Common exit for a missing body, a null header and exceptions; isError is true
				// here only after an IOException.
				listener.onTypedEvent(key, null, null, null, isError);
			}

		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
			LogUtil2.logInfo("LotteryHttpCallback handleRequestError", "arg0:"
					+ requestId + "    arg1:" + errorCode);
			// Transport errors report isError true and no header.
			listener.onTypedEvent(key, null, null, null, true);
		}

	}

}
