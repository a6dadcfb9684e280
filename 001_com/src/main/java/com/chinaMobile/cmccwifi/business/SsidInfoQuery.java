/*
 * Sends the roaming SSID version query as an XML POST and reports the outcome to an EventListener.
 * sendSsidInfoQuery builds the request document from the header, country and two version strings.
 * It posts the document asynchronously with a 20-second timeout through a QueryCallback tagged
 * with the query type. The callback parses the response with SsidFileInfoXmlHandler and calls
 * onEvent with the response header and, for code 0, the file-info list. setCallback must be called
 * before a response arrives, since the callback uses the listener without a null check.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.IRSsidFileInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.XmlUtils;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.BaseResponseHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.response.SsidFileInfoXmlHandler;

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

/**
 * 查询国家漫游ssid信息接口
 */

public class SsidInfoQuery extends BaseHelper {

	private final String queryType = "query_irssid_info";
	private String logTag = "IRSsidInfoHelper";
	private EventListener callback;
	private final String queryUrl = "https://wlan.operator.example:7443/interface/queryIRSsidInfo.service";
	private int requestId = -1;
	private HttpClientHandler httpClient = new HttpClientHandler();

	public SsidInfoQuery(String token) {
		super(token, null);
	}

	public void setCallback(EventListener callback) {
		this.callback = callback;
	}

	public void sendSsidInfoQuery(RequestHeaderModule header, String country, String irSsidVersion, String areaVersion) {
		try {
			Document doc = RequestXmlBuilder.createCityCodeDocument(header, country, irSsidVersion, areaVersion);
			if (null != doc) {
				String xmlBody = XmlUtils.toXmlString(doc);

				LogUtil2.logInfo("接口", queryUrl);
				String msg = "queryIRSsidInfo data=" + xmlBody;
				LogUtil2.logInfo(logTag, msg);

				CmccWifiUtils.logInfo(msg);

				QueryCallback cb = new QueryCallback(queryType);
				Hashtable<String, String> headerTable = new Hashtable<String, String>();
				headerTable.put("Content-Type", "UTF-8");

				// The timeout is set on the shared client before each post. Exceptions from
				// building or posting are printed and no listener event follows.
				httpClient.setTimeout(20*1000);
				requestId = httpClient.post(queryUrl, headerTable, xmlBody, xmlBody.length(), cb);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class QueryCallback implements IAspHttpCallback {
		private String requestType;

		public QueryCallback(String requestType) {
			this.requestType = requestType;
		}

		@Override
		public void handleRequestComplete(int id, int statusCode, Hashtable headers, InputStream input, int bodyLength) {

			String msg = "id:" + id + "    arg1:" + statusCode + "    arg2:" + headers
					+ "    input:" + input + "    arg4:" + bodyLength;
			LogUtil2.logInfo("SsidInfoHelper handleRequestComplete", msg);
			CmccWifiUtils.logInfo("SsidInfoHelper handleRequestComplete    " + msg);
			// error stays true only when reading or parsing throws IOException. A null body, a
			// parse or configuration failure, a null header or another request type reach the
			// final onEvent with false.
			boolean error = true;
			// An id of -1 returns without notifying the listener at all.
			if (id == -1) {
				return;
			}

			if (input != null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					String response = XmlUtils.readStream(input, "UTF-8");

					msg = "SsidInfoHttpCallback response=" + response;
					LogUtil2.logInfo(logTag, msg);
					CmccWifiUtils.logInfo(msg);

					ByteArrayInputStream bais = new ByteArrayInputStream(response.getBytes());
					SAXParser parser = factory.newSAXParser();
					// Only query_irssid_info, the one type this class creates, has a parser. A
					// non-null header ends the method after a single onEvent call, which carries
					// the list only when the code is 0.
					if (requestType.equals("query_irssid_info")) {
						BaseResponseHandler handler = new SsidFileInfoXmlHandler();
						parser.parse(bais, handler);
						ResponseHeader header = handler.getHeader();
						if (header != null) {
							if (header.getCode() == 0) {
								List<IRSsidFileInfoModule> list = ((SsidFileInfoXmlHandler) handler).getSsidFileList();
								callback.onEvent(requestType, header, list, null, false);
							} else {
								callback.onEvent(requestType, header, null, null, false);
							}
							return;
						}
					}
					error = false;

				} catch (ParserConfigurationException e) {
					error = false;
				} catch (SAXException e) {
					e.printStackTrace();
					error = false;
				} catch (IOException e) {
				}
			} else {
				error = false;
			}

			callback.onEvent(requestType, null, null, null, error);
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
			String msg = "arg0:" + requestId + "    arg1:" + errorCode;
			LogUtil2.logInfo("IRSsidInfoHelper handleRequestError", msg);
			CmccWifiUtils.logInfo("IRSsidInfoHelper handleRequestError    " + msg);
			// Transport errors report with error true and no header or list.
			callback.onEvent(requestType, null, null, null, true);
		}
	}

}
