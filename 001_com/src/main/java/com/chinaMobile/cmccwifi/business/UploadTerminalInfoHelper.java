/*
 * Sends the client's terminal information to a fixed HTTP endpoint and hands the server's answer
 * to an IBizCallback. uploadInfo builds the XML request through RequestBuilder, posts it with a 20
 * second timeout and stores the request id for setCancel. requestBuilder produces the same XML
 * string without sending anything. TerminalInfoHttpCallback parses the reply with BaseHandlerNew
 * and reports success, server rejection or failure through a single notifyEvent call; the callback
 * must be set before the reply arrives.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.TerminalInfoModule;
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
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 客户端信息上传接口
 * 
 */
public class UploadTerminalInfoHelper {
	private String TAG = "UploadTerminalInfoHelper";
	private IBizCallback callback;
	private final String EVENT_TERMINAL_INFO = "upload_terminal_info";
	private int retryTime = 1;
	private final String UPDATE_TERMINAL_INFO_URL = "http://portal.example/interface/uploadClientInfo.service";
	private HttpClientHandler httpHandler;
	/**
	 * Holds the id of the last post until setCancel clears it to -1; a completed request does not
	 * reset it.
	 */
	private int requestId = -1;

	public UploadTerminalInfoHelper() {
		httpHandler = new HttpClientHandler();
	}

	public void setCallback(IBizCallback cb) {
		this.callback = cb;
	}

	public void setCancel() {
		// Only a live id is cancelled, so calling this twice, or before any upload, does nothing.
		if (requestId != -1) {
			httpHandler.cancel(requestId);
			requestId = -1;
		}
	}

	/**
	 * 客户端信息上传方法
	 * 
	 * @param requestHeaderModule
	 * @param terminalInfo
	 */
	public void uploadInfo(RequestHeaderModule requestHeaderModule, TerminalInfoModule terminalInfo) {
		try {
			// 构造客户端信息上传的请求报文
			Document doc = RequestBuilder.uploadTerminalInfo(requestHeaderModule, terminalInfo);
			// A null document means nothing is posted and the listener is never notified.
			if (doc == null)
				return;
			// 把请求报文转换为String
			String data = XmlUtils.toXmlString(doc);

			RunLogCat.i("XZZ_TEST", "UploadTerminalInfoHelper---uploadInfo data=" + data);
			Utils.writeLog("uploadInfo data=" + data);

			// 创建一个客户端信息上传的http回调处理类
			TerminalInfoHttpCallback terminalInfoHttpCallback = new TerminalInfoHttpCallback(EVENT_TERMINAL_INFO);
			Hashtable hash = new Hashtable();
			hash.put("Content-Type", "UTF-8");

			// 设置超时时间为20秒
			httpHandler.setTimeout(20000L);

			// 发送http请求
			requestId = httpHandler.post(UPDATE_TERMINAL_INFO_URL, hash, data, data.length(), terminalInfoHttpCallback);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Builds the same request body that uploadInfo would post but returns it as a string; returns
	 * null when RequestBuilder yields no document.
	 */
	public String requestBuilder(RequestHeaderModule requestHeaderModule, TerminalInfoModule terminalInfo){
		Document doc = RequestBuilder.uploadTerminalInfo(requestHeaderModule, terminalInfo);
		// 把请求报文转换为String
		if(doc != null)
			return XmlUtils.toXmlString(doc);
		
		return null;
	}

	class TerminalInfoHttpCallback implements IAspHttpCallback {

		private String mEvent;

		public TerminalInfoHttpCallback(String eventType) {
			mEvent = eventType;
		}

		/**
		 * 获取成功回调方法，解析返回报文并通知回调
		 */
		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream input, int bodyLength) {
			RunLogCat.i("XZZ_TEST", "TerminalInfoHttpCallback handleRequestComplete---arg0 = " + requestId + "---arg1:" + statusCode);
			Utils.writeLog("TerminalInfoHttpCallback  handleRequestComplete    arg0:" + requestId + "    arg1:" + statusCode);

			// Only an IOException while reading the reply turns this true; parse failures still
			// report false.
			boolean isUploadError = false;
			if (requestId != -1) {// 该网络请求不是已经被取消的网络请求
				if (input != null) {
					SAXParserFactory saxFactory = SAXParserFactory.newInstance();
					InputStream inputStream = null;
					BaseHandlerNew handler = null;
					try {
						// The reply is read whole as UTF-8 so it can be logged before the parser
						// consumes a copy of it.
						String response = XmlUtils.readStream(input, "UTF-8");
						RunLogCat.i("XZZ_TEST", "TerminalInfoHttpCallback response-----" + response);
						Utils.writeLog("TerminalInfoHttpCallback response=" + response);
						inputStream = new ByteArrayInputStream(response.getBytes());
						// These three features keep the parser from expanding external entities or
						// fetching an external DTD.
						saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						SAXParser parser = saxFactory.newSAXParser();
						if (mEvent.equals(EVENT_TERMINAL_INFO)) {// 客户端信息上报请求
							handler = new BaseHandlerNew();
							parser.parse(inputStream, handler);

							ResponseHeader responseHeader = handler.getResponseHeader();
							if (responseHeader != null) {
								// Code 0 sends the parsed handler on; any other code sends the
								// header alone, e.g. code 2 gives notifyEvent(tag, header, null,
								// null, false).
								if (responseHeader.getCode() == 0) {
									callback.notifyEvent(mEvent, responseHeader, handler, null, isUploadError);
									return;
								} else {
									callback.notifyEvent(mEvent, responseHeader, null, null, isUploadError);
									return;
								}
							}
						}
					} catch (ParserConfigurationException e) {

					} catch (SAXException sax) {
						sax.printStackTrace();
					} catch (IOException e) {
						isUploadError = true;
					}
				}
				// Fallback for a null body, a reply without a response header, or a parse failure;
				// the listener gets all nulls plus the IOException flag.
				callback.notifyEvent(mEvent, null, null, null, isUploadError);
			}
		}

		/**
		 * 异常处理方法
		 * 
		 * @param responseCode
		 *            HTTP请求的返回码
		 */
		@Override
		public void handleRequestError(int errCode, int responseCode) {
			RunLogCat.i("TerminalInfoHttpCallback handleRequestError", "arg0:" + errCode + "    arg1:" + responseCode);
			Utils.writeLog("TerminalInfoHttpCallback  handleRequestError    arg0:" + errCode + "    arg1:" + responseCode);

			// Any transport error is reported as an upload error with no header or handler.
			callback.notifyEvent(mEvent, null, null, null, true);
		}

	}

}
