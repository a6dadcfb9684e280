/*
 * Posts a paged lottery-draw detail request and turns the XML reply into an event on the
 * registered EventListener. requestLotteryDrawList builds the request document from the header
 * module and the paging values, serialises it, and posts it with a 20 second timeout. The inner
 * callback reads the reply, parses it with LotteryDrawListXmlHandler, and reports the header, the
 * handler and the parsed list. setListener must be called before a reply arrives, because both
 * callback paths call the listener field without a null check.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.LotteryDrawListModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.LotteryDrawListXmlHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LotteryDrawListHelper extends BaseNetHelper {
	private String tag = "LotteryDrawListHelper";
	// 缓存key值
	private final String cacheName = "lotter_draw_list_info";
	/**
	 * Receives every result from LotteryDrawListCallback, which reaches it through the enclosing
	 * instance.
	 */
	private EventListener callback;
	private String url = "https://wlan.10086.cn:7443/wlanscore/lotteryDrawDetails.service";
	/**
	 * Holds the id returned by the last post; the callbacks check their own requestId parameter
	 * instead.
	 */
	private int requestId = -1;
	private HttpClientHandler httpClient ;
	public LotteryDrawListHelper(String path) {
		super(path, null);
		httpClient = new HttpClientHandler();

	}
	@Override
	public void setHost(String host) {
		super.setHost(host);
		// Resets url to the same fixed address, so host only reaches the base class and does not
		// change where requests go.
		url = "https://wlan.10086.cn:7443/wlanscore/lotteryDrawDetails.service";
	}
	public void setListener(EventListener listener) {
		callback = listener;
	}

	// 中奖详情
	public void requestLotteryDrawList(RequestHeaderModule headerModule,
			int startdraw,int maxdraw) {
		// When the builder returns null or anything here throws, nothing is posted and the
		// listener receives no event for this request.
		try {
			Document body = RequestXmlBuilder.createPageDocument(headerModule, startdraw,maxdraw);
			if (body != null) {
				String data = XmlUtils.toXmlString(body);
				CmccWifiUtils.logMessage("LotteryDrawList url=" + url);
				LogUtil2.logInfo(tag,"LotteryDrawList url=" + url);
				LogUtil2.logInfo(tag,"LotteryDrawList data=" + data);
				CmccWifiUtils.logMessage("LotteryDrawList data=" + data);
				// This local shadows the callback field; only the HTTP callback is handed to post,
				// and it later reaches the listener field.
				IAspHttpCallback callback = new LotteryDrawListCallback(
						cacheName);
				Hashtable<String, String> heads = new Hashtable<String, String>();
				heads.put("Content-Type", "UTF-8");
				httpClient.setTimeout(20 * 1000);
				requestId = httpClient.post(url, heads, data,
						data.length(), callback);
			}
		} catch (Exception e) {

		}
	}
	class LotteryDrawListCallback implements IAspHttpCallback {
		private String key;
		public LotteryDrawListCallback(String key) {
			this.key = key;
		}

		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream input,
				int bodyLength) {
			LogUtil2.logInfo("LotteryDrawCallback  handleRequestComplete",
					"id:" + requestId + "    arg1:" + statusCode + "    arg2:" + headers
							+ "    input:" + input + "    arg4:" + bodyLength);
			// A requestId of -1 drops the reply without sending any event.
			if (requestId != -1) {
				boolean isError;
				if (input != null) {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// isError starts true so that an IOException, whose catch leaves it untouched,
					// is reported as an error; parser failures and a missing body report false.
					isError = true;
					try {
						String xmlStr = XmlUtils.readStream(input, "UTF-8");
						LogUtil2.logInfo(tag,"LotteryDrawCallbackListHttpCallback response=" + xmlStr);
						CmccWifiUtils.logMessage("LotteryDrawCallbackListHttpCallback response=" + xmlStr);
						ByteArrayInputStream xmlStream = new ByteArrayInputStream(
								xmlStr.getBytes());
						SAXParser sp = spf.newSAXParser();
						if (key.equals(cacheName)) {							
							LotteryDrawListXmlHandler handler = new LotteryDrawListXmlHandler();
							sp.parse(xmlStream, handler);
							ResponseHeader aHeader = handler.getHeader();
							List<LotteryDrawListModule> list = handler.getDetailList();
							if  (aHeader != null) {
								// Code 0 delivers the handler and the list; any other code still
								// passes the header so the caller can read the failure, with the
								// error flag false.
								if (aHeader.getCode() == 0) 
									callback.onEvent(key, aHeader, handler, list, false);
								else 	
									callback.onEvent(key, aHeader, null, null, false);
								return ;
							}
						}
						// Reached when the header is null; the call below then sends null data
						// with isError false.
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
				callback.onEvent(key, null, null, null, isError);
			}

		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
			LogUtil2.logInfo(
					"LotteryDrawCallbackListHttpCallback handleRequestError",
					"arg0:" + requestId + "    arg1:" + errorCode);
			// Transport failures report isError true with no header or data.
			callback.onEvent(key, null, null, null, true);
		}

	}

}
