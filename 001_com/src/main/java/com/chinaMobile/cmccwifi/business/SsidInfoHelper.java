/*
 * Sends an SSID-info query as an XML POST and reports the parsed reply through the registered
 * IBizCallback. querySsidInfo builds the request document, posts it with a 20 second timeout and
 * keeps the returned id so setCancel can cancel it. SsidInfoHttpCallback gets the reply, reads it
 * as a UTF-8 string, parses it with SsidFileResponseHandler and passes on the response header,
 * plus the SSID file list when the code is 0. setCallback must be called before a reply or error
 * arrives, because both callback paths call it directly.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.http.request.RequestBuilder;
import com.chinamobile.cmccwifi.http.response.BaseHandlerNew;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.http.response.SsidFileResponseHandler;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class SsidInfoHelper {
	private IBizCallback callback;
	private final String EVENT_QUERY_SSID_SNFO = "query_ssid_snfo";
	private String TAG = "SsidInfoHelper";
	private final String QUERY_SSID_INFO_URL = "http://wlan.carrier.example/interface/querySsidInfo.service";

	private HttpClientHandler httpHandler;
	/**
	 * -1 means no request is pending; setCancel puts it back to -1 after cancelling.
	 */
	private int requestId = -1;

	public SsidInfoHelper() {
		httpHandler = new HttpClientHandler();
	}

	public void setCallback(IBizCallback cb) {
		this.callback = cb;
	}

	/**
	 * A factory that does not recognise or support one of these features throws, and that
	 * exception is dropped so the remaining features are still tried.
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
			} catch (SAXNotRecognizedException e) {
			} catch (SAXNotSupportedException e) {
			}
		}
		factory.setValidating(false);
	}

	public void setCancel() {
		// Resetting to -1 makes a second setCancel do nothing until querySsidInfo posts again.
		if (requestId != -1) {
			httpHandler.cancel(requestId);
			requestId = -1;
		}
	}

	public void querySsidInfo(RequestHeaderModule requestHeaderModule,
			String provinceId, String cityCode, String lastTime) {
		// If the builder returns null, or building or posting throws, no request is sent and the
		// callback is never notified.
		try {
			Document doc = RequestBuilder.querySsidInfo(requestHeaderModule,
					provinceId, cityCode, lastTime);
			if (doc != null) {
				String data = XmlUtils.toXmlString(doc);
				RunLogCat.i(TAG, "querySsidInfo data=" + data);
				Utils.writeLargeLog("querySsidInfo data=" + data);
				SsidInfoHttpCallback ssidCallback = new SsidInfoHttpCallback(
						EVENT_QUERY_SSID_SNFO);

				Hashtable hash = new Hashtable();
				hash.put("Content-Type", "UTF-8");

				httpHandler.setTimeout(20 * 1000);
				requestId = httpHandler.post(QUERY_SSID_INFO_URL, hash, data,
						data.length(), ssidCallback);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * mEvent selects the parser for the reply; only EVENT_QUERY_SSID_SNFO is handled, and any
	 * other event falls through to the empty notification.
	 */
	class SsidInfoHttpCallback implements IAspHttpCallback {
		private String mEvent;

		public SsidInfoHttpCallback(String eventType) {
			mEvent = eventType;
		}

		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers,
				InputStream body, int bodyLength) {
			RunLogCat.i("SsidInfoHelper handleRequestComplete", "id:" + requestId
					+ "    arg1:" + statusCode + "    arg2:" + headers + "    input:"
					+ body + "    arg4:" + bodyLength);
			Utils.writeLargeLog("SsidInfoHelper handleRequestComplete    id:"
					+ requestId + "    arg1:" + statusCode + "    arg2:" + headers
					+ "    input:" + body + "    arg4:" + bodyLength);
			boolean isUploadError = false;
			// This requestId is the handler's parameter, which hides the outer field of the same
			// name.
			if (requestId != -1) {
				if (body != null) {
					SAXParserFactory saxFactory = SAXParserFactory
							.newInstance();
					disableExternalEntities(saxFactory);
					try {

						String response = XmlUtils.readStream(body, "UTF-8");
						RunLogCat.i(TAG, "SsidInfoHttpCallback response="
								+ response);
						Utils.writeLargeLog("SsidInfoHttpCallback response="
								+ response);
						// The logged string is turned back into bytes with the platform default
						// charset before the SAX parser reads it.
						InputStream inputStream = new ByteArrayInputStream(
								response.getBytes());
						SAXParser parser = saxFactory.newSAXParser();
						if (mEvent.equals(EVENT_QUERY_SSID_SNFO)) {
							BaseHandlerNew handler = new SsidFileResponseHandler();
							parser.parse(inputStream, handler);
							ResponseHeader header = handler
									.getResponseHeader();
							// With a header, exactly one notifyEvent is sent and the method
							// returns, so the empty notification below is skipped; the list goes
							// out only when the code is 0.
							if (header != null) {
								if (header.getCode() == 0) {

									callback.notifyEvent(
											mEvent,
											header,
											((SsidFileResponseHandler) handler)
													.getSsidFileInfoList(),
											null, isUploadError);
								} else {
									callback.notifyEvent(mEvent, header, null,
											null, isUploadError);
								}
								return;
							}
						}
					} catch (ParserConfigurationException e) {
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// Only an IOException marks the result as an upload error; parser setup
						// and SAX failures leave it false.
						isUploadError = true;
					}
				}
				// Reached when the body is null, no header was parsed, the event is not handled or
				// parsing threw; the header and data are both null.
				callback.notifyEvent(mEvent, null, null, null, isUploadError);
			}
		}

		public void handleRequestError(int requestId, int errorCode) {
			RunLogCat.i("SsidInfoHelper handleRequestError", "arg0:" + requestId
					+ "    arg1:" + errorCode);
			Utils.writeLargeLog("SsidInfoHelper handleRequestError    arg0:"
					+ requestId + "    arg1:" + errorCode);
			// Transport errors always report no header and isUploadError set to true.
			callback.notifyEvent(mEvent, null, null, null, true);
		}
	}
}
