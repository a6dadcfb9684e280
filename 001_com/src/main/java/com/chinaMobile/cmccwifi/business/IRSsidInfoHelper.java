/*
 * Posts an XML SSID-info query and reports the parsed answer through `IBizCallback` under one
 * event name. `querySsidInfo` builds the request with `RequestBuilder` and sends it
 * asynchronously, keeping the id so `setCancel` can abort it. `IRSsidInfoHttpCallback` reads the
 * body and parses it with `IRSsidFileResponseHandler`. It then notifies the callback with the
 * file-info list, with the header only, or with a null header and an error flag. `setCallback`
 * must be called before any response arrives, because every path dereferences `callback`.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.http.request.RequestBuilder;
import com.chinamobile.cmccwifi.http.response.BaseHandlerNew;
import com.chinamobile.cmccwifi.http.response.IRSsidFileResponseHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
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

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class IRSsidInfoHelper extends BaseHelper {
	private final String EVENT_QUERY_IRSSID_SNFO           = "query_irssid_info";
	private String TAG = "IRSsidInfoHelper";
	private IBizCallback callback;
	private final String QUERY_IRSSID_INFO_URL = "http://wlan.10086.cn/interface/queryIRSsidInfo.service";
	/**
	 * Stays -1 while no request is tracked; set by `querySsidInfo` and reset only by `setCancel`.
	 */
	private int requestId = -1;
	private HttpClientHandler httpHandler;

	
	public IRSsidInfoHelper(String host) {
		super(host, null);
		httpHandler = new HttpClientHandler();
		}
		
	public void setCallback(IBizCallback cb) {
		this.callback = cb;
	}
	
	/**
	 * Does nothing unless a request id was recorded.
	 */
	public void setCancel(){
		if (requestId != -1)  {
			httpHandler.cancel(requestId);
			requestId = -1;
		}
	}
	
	/**
	 * If the document cannot be built, nothing is sent and no callback fires. An exception here is
	 * only printed, so the caller is not notified either.
	 */
	public void querySsidInfo(RequestHeaderModule requestHeaderModule,String provinceId,String cityCode,String lastTime){
		try {
		       Document doc = RequestBuilder.querySsidInfo(requestHeaderModule, provinceId, cityCode,lastTime);
		       if (doc != null) {
					String data = XmlUtils.toXmlString(doc);
					RunLogCat.i("接口", QUERY_IRSSID_INFO_URL);
					RunLogCat.i(TAG, "queryIRSsidInfo data=" + data);
					
					Utils.writeLargeLog("queryIRSsidInfo data=" + data);
					// This local shadows the `callback` field; the inner class still notifies
					// through the field.
					IRSsidInfoHttpCallback callback = new IRSsidInfoHttpCallback(EVENT_QUERY_IRSSID_SNFO);
					Hashtable hash = new Hashtable();
					hash.put("Content-Type", "UTF-8");
					// Applies a 20-second timeout to this handler's requests.
					httpHandler.setTimeout(20 * 1000L);
					requestId = httpHandler.post(QUERY_IRSSID_INFO_URL, hash, data, data.length(),callback);
		       }
		 } catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
	
	class IRSsidInfoHttpCallback implements IAspHttpCallback {
		   private String mEvent;

			public IRSsidInfoHttpCallback(String eventType) {
				mEvent = eventType;
			}

			@Override
			public void handleRequestComplete(int id, int statusCode, Hashtable headers,
					InputStream input, int bodyLength) {
				RunLogCat.i("SsidInfoHelper handleRequestComplete","id:" +id+"    arg1:"+statusCode+"    arg2:"+headers+"    input:"+input+"    arg4:"+bodyLength);
				Utils.writeLargeLog("SsidInfoHelper handleRequestComplete    id:" +id+"    arg1:"+statusCode+"    arg2:"+headers+"    input:"+input+"    arg4:"+bodyLength);
				
				boolean isUploadError = false;
				// A response with id -1 produces no notification at all.
				if (id != -1) {
					if (input != null) {
						SAXParserFactory sFactory = SAXParserFactory.newInstance();
						try {
							String data = XmlUtils.readStream(input, "UTF-8");
							RunLogCat.i(TAG, "SsidInfoHttpCallback response=" + data);
							Utils.writeLargeLog("SsidInfoHttpCallback response=" + data);
							// The body is read fully into a string for logging, and the parser
							// then reads this in-memory copy.
							InputStream is = new ByteArrayInputStream(data.getBytes());
							SAXParser sParser = sFactory.newSAXParser();
							
							if (mEvent.equals(EVENT_QUERY_IRSSID_SNFO)) {
								BaseHandlerNew handler = new IRSsidFileResponseHandler();
								sParser.parse(is, handler);
								ResponseHeader header = handler.getResponseHeader();
								if (header != null) {
									// Code 0 is the success case, the only one that passes the
									// parsed file list.
									if (header.getCode() == 0) {
										callback.notifyEvent(mEvent, header, ((IRSsidFileResponseHandler)handler).getSsidFileInfoList(), null, isUploadError);
									}
									else {
										callback.notifyEvent(mEvent, header, null, null, isUploadError);
									}
									// Returning here keeps the fallback notification below from
									// firing a second time.
									return;
								}
							} 
						} catch (ParserConfigurationException e) {
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							// Only a read failure sets the error flag; parser setup and SAX
							// failures fall through with the flag still false.
							isUploadError = true;
						}


					}
					// Reached when there is no body, no header was parsed, the event is unknown or
					// parsing failed; the caller gets a null header.
					callback.notifyEvent(mEvent, null, null, null, isUploadError);

				}
			}

			@Override
			public void handleRequestError(int requestId, int errorCode) {
				RunLogCat.i("IRSsidInfoHelper handleRequestError","arg0:" +requestId+"    arg1:"+errorCode);
				Utils.writeLargeLog("IRSsidInfoHelper handleRequestError    arg0:" +requestId+"    arg1:"+errorCode);
				// Transport errors always reach the callback with the error flag set and no
				// header.
				callback.notifyEvent(mEvent, null, null, null, true);
			}

		}

}
