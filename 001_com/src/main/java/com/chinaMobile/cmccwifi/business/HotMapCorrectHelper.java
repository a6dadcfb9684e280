/*
 * Uploads a user's correction for a hotspot, made of its id, coordinates and error text, as an XML
 * request to the server's correction service. The listener then gets the parsed status through a
 * TypedEventListener. uploadCorrection builds and serialises the request and posts it with a 20
 * second timeout. HotMapCorrectCallback parses the reply's session header with a SAX
 * HeaderResponseHandler and reports the outcome with onTypedEvent. setListener must be called
 * before a reply arrives, because the callbacks call the listener without checking it.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.TypedEventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.HeaderResponseHandler;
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

/**
 * 
 * 热点纠错上传
 * 
 */
public class HotMapCorrectHelper extends BaseNetHelper {

	/**
	 * Gets exactly one onTypedEvent call for each reply or error, except when the client reports
	 * id -1.
	 */
	private TypedEventListener listener;
	private String logTag = "HotMapCorrectHelper";

	/**
	 * 热点纠错信息
	 */
	private final String correctTag = "hot_map_correct_info";

	/** 纠错信息前缀 */
	private String correctUrl;

	private HttpClientHandler httpClient;

	/**
	 * 上次上传的id
	 */
	private int requestId;

	// 构造方法
	public HotMapCorrectHelper(String host) {
		super(host, null);
		// this.host is read after super() has stored it. setHost rebuilds the URL from its
		// argument.
		this.correctUrl = "http://" + this.host
				+ "/interface/correctHotpointInfo.service";

		// -1 means no upload has been posted yet.
		requestId = -1;
		httpClient = new HttpClientHandler();
	}

	@Override
	public void setHost(String host) {
		super.setHost(host);
		this.correctUrl = "http://" + host
				+ "/interface/correctHotpointInfo.service";
	}

	public void setListener(TypedEventListener listener) {
		this.listener = listener;
	}

	/**
	 * 热点纠错上传
	 * */
	public void uploadCorrection(String hotID, String lat, String lng,
			String errorInfo, RequestHeaderModule requestHeaderModule) {
		try {
			// The request document carries the hotspot id, latitude, longitude, error text and the
			// common request header.
			Document requestDoc = RequestXmlBuilder.createErrorReportDocument(
					hotID, lat, lng, errorInfo, requestHeaderModule);
			if (requestDoc != null) {
				String data = XmlUtils.toXmlString(requestDoc);

				CmccWifiUtils
						.logInfo("uploadHotMapCorrectInfo url=" + correctUrl);

				LogUtil2.logInfo(logTag, "uploadHotMapCorrectInfo url="
						+ correctUrl);
				LogUtil2.logInfo(logTag, "uploadHotMapCorrectInfo data=" + data);
				CmccWifiUtils.logInfo("uploadHotMapCorrectInfo data=" + data);

				HotMapCorrectCallback callback = new HotMapCorrectCallback(
						correctTag);

				Hashtable headers = new Hashtable();
				headers.put("Content-Type", "UTF-8");
				httpClient.setTimeout(20000L);

				// Any exception while building or posting is caught and dropped, so the listener
				// is never called for that upload.
				requestId = httpClient.post(correctUrl, headers, data,
						data.length(), callback);
			}

		} catch (Exception e) {

		}

	}

	class HotMapCorrectCallback implements IAspHttpCallback {

		private String queryType;

		public HotMapCorrectCallback(String queryType) {
			this.queryType = queryType;
		}

		@Override
		public void handleRequestComplete(int id, int statusCode, Hashtable headers,
				InputStream data, int dataLen) {
			LogUtil2.logInfo("HotMapCorrectHelperCallback  handleRequestComplete",
					"id:" + id + "    arg1:" + statusCode + "    arg2:" + headers
							+ "    input:" + data + "    arg4:" + dataLen);
			// An id of -1 ends the callback without notifying the listener.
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
							"HotMapCorrectHelperCallback response=" + response);
					CmccWifiUtils.logInfo("HotMapCorrectHelperCallback response="
							+ response);
					// The UTF-8 text is encoded again with the platform default charset, and the
					// parser reads those bytes.
					ByteArrayInputStream oristream = new ByteArrayInputStream(
							response.getBytes());

					SAXParser parser = factory.newSAXParser();

					// The only constructor call passes correctTag, so this branch is always taken.
					if (queryType.equals(correctTag)) {
						HeaderResponseHandler headResponseHandler = new HeaderResponseHandler();
						parser.parse(oristream, headResponseHandler);
						SessionInfo header = headResponseHandler.getHeader();

						if (header != null) {
							// Status 0 passes the HeaderResponseHandler itself as the third
							// argument. Any other status passes only the header, so the listener
							// can read the status value.
							if (header.getStatus() == 0) {
								listener.onTypedEvent(queryType, header,
										headResponseHandler, null, false);
							} else {
								listener.onTypedEvent(queryType, header, null,
										null, false);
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

			// A missing header, a parser setup or SAX failure, or a null stream each arrive here
			// with hasError false. Only an IOException while reading leaves it true.
			listener.onTypedEvent(queryType, null, null, null, hasError);
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
			LogUtil2.logInfo("HotMapCorrectHelperCallback handleRequestError", "arg0:"
					+ requestId + "    arg1:" + errorCode);
			// Transport errors always report hasError true with no data.
			listener.onTypedEvent(queryType, null, null, null, true);
		}
	}
}
