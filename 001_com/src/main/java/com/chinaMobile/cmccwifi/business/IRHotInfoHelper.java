/*
 * Queries hotspot information for a map view by level, screen size, province, area code and type
 * code, and hands the parsed list to one EventListener. queryIRHotInfo builds the request with
 * RequestXmlBuilder.createMapSearchDocument, serialises it and posts it with a 20 second timeout.
 * It stores the returned id so cancelRequest can stop the request. IRHotInfoCallback parses the
 * reply with a SAX HotInfoXmlHandler and calls the listener once, unless the client reports id -1.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.BaseResponseHandler;
import com.chinamobile.cmccwifi.response.HotInfoXmlHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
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

/**
 * IR热点信息查询Helper。
 * 
 */
public class IRHotInfoHelper extends BaseNetHelper {

	/**
	 * 上次查询的id
	 */
	private int requestId;
	/**
	 * Set to a fixed address in both the constructor and setHost, so it does not depend on the
	 * host argument.
	 */
	private String irHotUrl;
	private EventListener listener;
	/**
	 * 查询IR热点信息
	 */
	private final String queryTag = "query_ir_hot_info";
	private HttpClientHandler httpClient;
	private String logTag = "IRHotInfoHelper";

	public IRHotInfoHelper(String host) {
		super(host, null);
		this.irHotUrl = "http://hotspot.example/ciss/interface/queryIRHotpointInfo"
				+ ".service";
		// -1 means no query is pending, which lets cancelRequest skip the cancel call.
		requestId = -1;
		httpClient = new HttpClientHandler();
	}

	@Override
	public void setHost(String host) {
		// The base class receives the new host, but irHotUrl is set to a fixed address instead of
		// being built from the argument.
		super.setHost(host);
		this.irHotUrl = "http://console.example/ciss/interface/queryIRHotpointInfo"
				+ ".service";
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	public void cancelRequest() {
		// Resetting to -1 after cancelling makes a repeat call do nothing.
		if (requestId != -1) {
			httpClient.cancel(requestId);
			requestId = -1;
		}
	}

	public void queryIRHotInfo(RequestHeaderModule requestHeaderModule,
			int level, int screenX, int screenY, String provinceCode,
			String adCode, String typecode) {
		try {
			// Map level, screen size, province, area code and type code form the search. The
			// request header comes first here, unlike the area query builder.
			Document requestDoc = RequestXmlBuilder.createMapSearchDocument(
					requestHeaderModule, level, screenX, screenY, provinceCode,
					adCode, typecode);
			// When the document is null nothing is posted and requestId keeps the previous id.
			if (requestDoc != null) {
				String data = XmlUtils.toXmlString(requestDoc);

				LogUtil2.logInfo(logTag, "hotInformation data=" + data);
				CmccWifiUtils.logInfo("hotInformation data=" + data);

				IRHotInfoCallback callback = new IRHotInfoCallback(queryTag);

				Hashtable headers = new Hashtable();
				headers.put("Content-Type", "UTF-8");
				httpClient.setTimeout(20000L);

				// Only the latest post's id is kept, so an earlier request cannot be cancelled.
				// Any exception during build or post is dropped without a listener call.
				requestId = httpClient.post(irHotUrl, headers, data,
						data.length(), callback);
			}
		} catch (Exception e) {

		}
	}

	class IRHotInfoCallback implements IAspHttpCallback {

		private String queryType;

		public IRHotInfoCallback(String queryType) {
			this.queryType = queryType;
		}

		@Override
		public void handleRequestComplete(int id, int statusCode, Hashtable headers,
				InputStream data, int dataLen) {
			LogUtil2.logInfo("IRHotInfoHelper handleRequestComplete", "id:" + id
					+ "    arg1:" + statusCode + "    arg2:" + headers
					+ "    input:" + data + "    arg4:" + dataLen);
			// An id of -1 ends the callback without calling the listener.
			if (id == -1) {
				return;
			}

			boolean hasError;
			if (data != null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// 读取失败(IOException)时仍为true
				hasError = true;
				try {
					String response = XmlUtils.readStream(data, "UTF-8");
					
					LogUtil2.logInfo(logTag,
							"IRHotInfoHttpCallback response=" + response);
					CmccWifiUtils.logInfo("IRHotInfoHttpCallback response="
							+ response);
					// The decoded UTF-8 text is encoded again with the platform default charset,
					// and the parser reads those bytes.
					ByteArrayInputStream oristream = new ByteArrayInputStream(
							response.getBytes());

					SAXParser parser = factory.newSAXParser();

					// queryTag is the only tag ever passed in, so this branch always runs.
					if (queryType.equals(queryTag)) {
						BaseResponseHandler responseHandler = new HotInfoXmlHandler();
						parser.parse(oristream, responseHandler);

						ResponseHeader header = responseHandler.getHeader();
						ResponsePageModule page = responseHandler.getPage();
						// IR热点信息查询接口
						if (header != null) {
							// Code 0 passes the list from getHotInfoList and the page. Any other
							// code passes only the header, so the listener can read the error
							// code.
							if (header.getCode() == 0) {
								listener
										.onEvent(
												queryType,
												header,
												((HotInfoXmlHandler) responseHandler)
														.getHotInfoList(),
												page, false);
							} else {
								listener.onEvent(queryType, header, null, null,
										false);
							}
							return;
						}
					}
					// Reached when the reply has no header, and the listener then gets nulls with
					// hasError false.
					hasError = false;
				} catch (ParserConfigurationException e) {
					hasError = false;
				} catch (SAXException e) {
					e.printStackTrace();
					hasError = false;
				} catch (IOException e) {

				}
			} else {
				hasError = false;
			}

			// A null stream, a missing header, or a parser setup or SAX failure give hasError
			// false. Only an IOException while reading leaves it true.
			listener.onEvent(queryType, null, null, null, hasError);
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {

			LogUtil2.logInfo("IRHotInfoHelper handleRequestError", "arg0:" + requestId
					+ "    arg1:" + errorCode);
			// Transport errors always report hasError true with no data.
			listener.onEvent(queryType, null, null, null, true);
		}
	}
}
