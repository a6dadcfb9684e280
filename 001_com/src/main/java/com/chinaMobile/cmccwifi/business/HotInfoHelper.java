/*
 * Sends hotspot queries to the server, either by screen area and province or by a
 * latitude/longitude point and radius, and hands the parsed reply to one EventListener. Each query
 * builds an XML request with RequestXmlBuilder, serialises it and posts it through the shared
 * HttpClientHandler with a 20 second timeout. The returned id is kept in requestId so
 * cancelRequest can stop the request. HotInfoCallback reads the reply, parses it with a SAX
 * HotInfoResponseHandler and calls the listener once, unless the client reports id -1. setListener
 * must be called before any reply arrives, because the callbacks call the listener without
 * checking it.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.BaseResponseHandler;
import com.chinamobile.cmccwifi.response.HotInfoResponseHandler;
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
 * 
 * 热点信息查询Helper。
 * 
 */
public class HotInfoHelper extends BaseNetHelper {
	/**
	 * One client serves both query methods, and its timeout is set to 20000 ms again before each
	 * post.
	 */
	private HttpClientHandler httpClient;

	/**
	 * 上次查询的id
	 */
	private int requestId;
	/**
	 * 查询热点信息
	 */
	private final String queryTag = "query_hot_info";

	/** 请求电子地图信息前缀 */
	private String areaUrl;
	private String logTag = "HotInfoHelper";

	/**
	 * Built from the host in the same way as areaUrl, and rebuilt by setHost so that both URLs
	 * follow the current host.
	 */
	private String aroundUrl;
	private EventListener listener;

	public HotInfoHelper(String host) {
		// The URLs below read this.host, so they can only be built after the base constructor has
		// stored the host.
		super(host, null);
		this.areaUrl = "http://" + this.host + "/interface/queryHotpointInfoByArea"
				+ ".service";
		this.aroundUrl = "http://" + this.host
				+ "/interface/queryHotpointInfoByAround.service";
		// -1 means no request is pending, which lets cancelRequest skip the cancel call.
		requestId = -1;
		httpClient = new HttpClientHandler();
	}

	@Override
	public void setHost(String host) {
		super.setHost(host);
		// Uses the argument rather than this.host, so the URLs match the value just given to the
		// base class.
		this.areaUrl = "http://" + host + "/interface/queryHotpointInfoByArea"
				+ ".service";
		this.aroundUrl = "http://" + host
				+ "/interface/queryHotpointInfoByAround.service";
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	// 取消查询
	public void cancelRequest() {
		if (requestId != -1) {
			httpClient.cancel(requestId);
			// Resetting to -1 makes a second cancel call do nothing.
			requestId = -1;
		}
	}

	/**
	 * 按区域进行查询
	 */
	public void queryHotByArea(int screenX, int screenY, String provinceID,
			RequestHeaderModule header, int currentPage, int pageSize) {
		try {
			// For an area query the latitude/longitude pair is null and the radius is 0. pageSize
			// is passed before currentPage, the reverse of this method's own parameter order.
			Document requestDoc = RequestXmlBuilder.createMapQueryDocument(
					screenX, screenY, provinceID, null, null, 0, header,
					pageSize, currentPage);
			// When the document is null nothing is sent and requestId keeps its old value.
			if (requestDoc != null) {
				String data = XmlUtils.toXmlString(requestDoc);
				LogUtil2.logInfo(logTag, "hotInquires " + areaUrl + " data="
						+ data);
				CmccWifiUtils.logInfo("hotInquires data=" + data);

				// Both query methods use the same queryTag, so the listener gets the same event
				// type for area and around replies.
				HotInfoCallback callback = new HotInfoCallback(queryTag);
				Hashtable headers = new Hashtable();
				headers.put("Content-Type", "UTF-8");
				httpClient.setTimeout(20000L);
				// Overwriting requestId means only the latest post can be cancelled, and an
				// earlier post still reaches its callback.
				requestId = httpClient.post(areaUrl, headers, data,
						data.length(), callback);
			}
		} catch (Exception e) {

		}
	}

	/***
	 * 
	 * 按照经纬度区域查询
	 */
	public void queryHotAround(String leftBottomLat, String leftBottomLog,
			int radius, RequestHeaderModule requestHeaderModule,
			int currentPage, int pageSize) {
		// For an around query the screen coordinates are 0 and the province is null, so only the
		// latitude/longitude strings and the radius pick the area. An exception thrown while
		// building or posting goes to the caller, and the post sends null for the headers.
		Document requestDoc = RequestXmlBuilder.createMapQueryDocument(0, 0,
				null, leftBottomLat, leftBottomLog, radius,
				requestHeaderModule, pageSize, currentPage);
		if (requestDoc != null) {
			String data = XmlUtils.toXmlString(requestDoc);
			LogUtil2.logInfo(logTag, "hotInformationAround " + aroundUrl
					+ " data=" + data);
			CmccWifiUtils.logInfo("hotInformationAround data=" + data);
			HotInfoCallback callback = new HotInfoCallback(queryTag);
			httpClient.setTimeout(20000L);
			requestId = httpClient.post(aroundUrl, null, data, data.length(),
					callback);
		}

	}

	/**
	 * A new instance is created for each request. The stored tag is passed to the listener as the
	 * event type.
	 */
	class HotInfoCallback implements IAspHttpCallback {

		private String queryType;

		public HotInfoCallback(String queryType) {
			this.queryType = queryType;
		}

		@Override
		public void handleRequestComplete(int id, int statusCode, Hashtable headers,
				InputStream data, int dataLen) {
			LogUtil2.logInfo("HotInfoHelper handleRequestComplete", "id:" + id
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
					LogUtil2.logInfo(logTag, "HotInfoHttpCallback response="
							+ response);
					CmccWifiUtils.logInfo("HotInfoHttpCallback response="
							+ response);
					// The text decoded as UTF-8 is encoded again with the platform default
					// charset, and the parser reads those bytes.
					ByteArrayInputStream oristream = new ByteArrayInputStream(
							response.getBytes());

					SAXParser parser = factory.newSAXParser();

					// Both query methods pass queryTag, so this branch is always taken.
					if (queryType.equals(queryTag)) {
						BaseResponseHandler responseHandler = new HotInfoResponseHandler();
						parser.parse(oristream, responseHandler);

						ResponseHeader header = responseHandler.getHeader();
						ResponsePageModule page = responseHandler.getPage();
						// 热点信息查询接口
						if (header != null) {
							// Code 0 passes the hotspot list and the page. Any other code passes
							// only the header, so the listener can read the error code from it.
							if (header.getCode() == 0) {
								listener
										.onEvent(queryType, header,
												((HotInfoResponseHandler) responseHandler)
														.getHotInfos(), page,
												false);
							} else {
								listener.onEvent(queryType, header, null, null,
										false);
							}
							return;
						}
					}
					// Reached when the reply has no header. The listener then gets nulls with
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

			// A reply with no header, a parser setup or SAX failure, or a null stream each reach
			// this call with hasError false. Only an IOException while reading leaves it true.
			listener.onEvent(queryType, null, null, null, hasError);
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
			LogUtil2.logInfo("HotInfoHelper handleRequestError", "arg0:" + requestId
					+ "    arg1:" + errorCode);
			// Transport errors always report hasError true and pass no data.
			listener.onEvent(queryType, null, null, null, true);

		}

	}
}
