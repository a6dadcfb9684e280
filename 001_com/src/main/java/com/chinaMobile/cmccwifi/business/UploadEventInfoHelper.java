/*
 * Uploads one event record to a fixed HTTP endpoint and reports the server's answer through an
 * IBizCallback. uploadInfo wraps the record in a list, has RequestBuilder turn it into an XML
 * document, serialises it and posts it, keeping the returned request id so setCancel can abort it.
 * The inner EventInfoHttpCallback receives the reply, parses it with BaseHandlerNew and calls
 * notifyEvent at most once per reply. setCallback must be called before a reply or error arrives,
 * because both callback methods call callback without checking it.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.http.request.RequestBuilder;
import com.chinamobile.cmccwifi.http.response.BaseHandlerNew;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 告警日志上报接口
 */
public class UploadEventInfoHelper {
	private String TAG = "UploadEventInfoHelper";
	private IBizCallback callback;
	private final String EVENT_INFO = "upload_event_info";
	private final String UPDATE_EVENT_INFO_URL = "http://portal.example/interface/uploadEventInfo.plugin";
	private HttpClientHandler httpHandler;
	/**
	 * Id of the outstanding post, or -1 when there is none; only setCancel resets it, so a
	 * finished request leaves its old id here.
	 */
	private int requestId = -1;
	
	public UploadEventInfoHelper() {
		httpHandler = new HttpClientHandler();
	}
	
	/**
	 * IBizCallack 用于处理HTTP请求的返回结果
	 * @param cb
	 */
	public void setCallback(IBizCallback cb){
		this.callback = cb;
	}
	
	/**
	 * 取消HTTP请求
	 */
	public void setCancel() {
		// The -1 guard makes repeated calls do nothing after the first, which cancels the request
		// and clears the id.
		if(requestId != -1) {
			httpHandler.cancel(requestId);
			requestId = -1;
		}
	}
	
	/**
	 * 事件信息上传方法
	 * 
	 * @param requestHeaderModule 请求头
	 * @param eventInfoModule 日志的具体参数
	 * @param wlanacname
	 * @param wlanacip
	 * @param wlanuserip
	 */
	public void uploadInfo(RequestHeaderModule requestHeaderModule, EventInfoModule eventInfoModule,String wlanacname, String wlanacip, String wlanuserip) {
		try {
			// RequestBuilder takes a list, so the single record is wrapped in a one-element list.
			List<EventInfoModule> eventInfoList = new ArrayList<EventInfoModule>();
			eventInfoList.add(eventInfoModule);
			// 构造事件信息上传的请求报文
			Document doc = RequestBuilder.uploadEventInfo(requestHeaderModule, eventInfoList,wlanacname,wlanacip, wlanuserip);
			// If the request document cannot be built, nothing is sent and no callback ever fires.
			if (doc == null) {
				return;
			}
			// 把请求报文转换为String
			String data = XmlUtils.toXmlString(doc);

			RunLogCat.i(TAG, "uploadInfo data=" + data);
			Utils.writeLog("uploadInfo data=" + data);
			
			// 创建一个事件信息上传的http回调处理类
			EventInfoHttpCallback eventInfoHttpCallback = new EventInfoHttpCallback(EVENT_INFO);
			Hashtable hash = new Hashtable();
			hash.put("Content-Type", "UTF-8");
			
			//设置超时时间为20秒
			httpHandler.setTimeout(20000L);
			//发送http请求
			requestId = httpHandler.post(UPDATE_EVENT_INFO_URL, hash, data, data.length(), eventInfoHttpCallback);
		} catch (Exception e) {

		}
	}

	/**
	 *  上传事件信息的IAspHttpCallback 的实现类
	 *  在handleRequestComplete 方法体中，根据HTTP请求的状态结果，进行不同的业务逻辑处理
	 *
	 */
	class EventInfoHttpCallback implements IAspHttpCallback {
		
		private String mEvent;
		
		
		/**
		 * 构造函数，设置请求类型
		 * @param eventType
		 */
		public EventInfoHttpCallback(String eventType) {
			mEvent = eventType;
		}
		
		/**
		 * 该函数为http请求返回回调方法，解析返回报文并通知回调
		 */
		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers,
				InputStream input, int bodyLength) {
			RunLogCat.i("EventInfoHttpCallback handleRequestComplete", "arg0:" + requestId + "    arg1:" + statusCode);
			Utils.writeLog("EventInfoHttpCallback  handleRequestComplete    arg0:" + requestId + "    arg1:" + statusCode);
			// Stays false unless reading the body throws IOException; listeners see true only in
			// that case and from handleRequestError.
			boolean isUploadError = false;
			if(requestId != -1) {// 该网络请求不是已经被取消的网络请求
				if(input != null) {
					SAXParserFactory saxFactory = SAXParserFactory.newInstance();
					InputStream inputStream = null;
					BaseHandlerNew handler = null;
					try {
						// The body is read fully into a string first so it can be logged, then
						// wrapped again as a byte stream for the parser.
						String response = XmlUtils.readStream(input, "UTF-8");
						RunLogCat.i("EventInfoHttpCallback response", response);
						Utils.writeLog("EventInfoHttpCallback response=" + response);
						inputStream = new ByteArrayInputStream(response.getBytes());
						// These three features stop the parser from resolving external general or
						// parameter entities and from loading an external DTD.
						saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						SAXParser parser = saxFactory.newSAXParser();
						// uploadInfo only ever creates this callback with EVENT_INFO; any other
						// tag would skip parsing and fall through to the all-null notify below.
						if(mEvent.equals(EVENT_INFO)) {// 事件信息上报回复报文解析
							handler = new BaseHandlerNew();
							parser.parse(inputStream, handler);
							ResponseHeader responseHeader = handler.getResponseHeader();
							if(responseHeader != null) {
								// Code 0 passes the parsed handler on; any other code passes the
								// header but no handler, e.g. code 1 gives notifyEvent(tag,
								// header, null, null, false).
								if(responseHeader.getCode() == 0) {
									callback.notifyEvent(mEvent, responseHeader, handler, null, isUploadError);
									return;
								} else {
									callback.notifyEvent(mEvent, responseHeader, null, null, isUploadError);
									return;
								}
							}
						}
					} catch (ParserConfigurationException e) {
						
					} catch(SAXException sax) {
						sax.printStackTrace();
					} catch (IOException e) {
						isUploadError = true;
					}
				}
				// Reached when the body is null, the reply has no response header, or parsing
				// failed; e.g. a SAXException gives notifyEvent(tag, null, null, null, false), and
				// an IOException gives the same call with true.
				callback.notifyEvent(mEvent, null, null, null, isUploadError);
			}
		}
		
		/**
		 * http请求异常处理方法
		 * @param responseCode HTTP请求的返回码
		 */
		@Override
		public void handleRequestError(int errCode, int responseCode) {
			RunLogCat.i("EventInfoHttpCallback handleRequestError", "arg0:" + errCode + "    arg1:" + responseCode);
			Utils.writeLog("EventInfoHttpCallback  handleRequestError    arg0:" + errCode + "    arg1:" + responseCode);
			// Transport failures always report no header and isUploadError true, whatever the
			// codes are.
			callback.notifyEvent(mEvent, null, null, null, true);
		}
		
	}
}
