/*
 * Fetches client configuration from a fixed HTTPS endpoint and reports the outcome to an
 * EventListener. queryClientConfig builds the account-info XML from the account id and request
 * header, posts it with a 20 second timeout and records the request id. ClientConfigHttpCallback
 * parses the reply with ClientConfigResponseHandler. The listener receives the handler only when
 * the response header code is 0, and the header alone for other codes. In every other case it gets
 * a null header and a flag whose value depends on how the request failed.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.XmlUtils;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.BaseResponseHandler;
import com.chinamobile.cmccwifi.response.ClientConfigResponseHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;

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
 * 获取客户端配置。
 *
 */
public class ClientConfigHelper extends BaseNetHelper {

	private EventListener listener;
	private final String configType = "ClientConfig";
	private String configUrl = "https://wlan.10086.cn:7443/interface/getClientConfig.service";
	/**
	 * Holds the id returned by the last post, and stays -1 until a post has been made.
	 */
	private int requestId = -1;
	private HttpClientHandler httpClient;
	/**
	 * 创建一个请求辅助器对象。
	 * @param host 请求的原始主机。
	 */
	public ClientConfigHelper(String host) {
		super(host, null);
		httpClient = new HttpClientHandler();
	}
	/**
	 * 重设主机
	 * @param host
	 */
	@Override
	public void setHost(String host){
		// The host goes to the base class, but configUrl is reset to the same fixed address, so
		// the config endpoint does not follow the host.
		super.setHost(host);
		configUrl = "https://wlan.10086.cn:7443/interface/getClientConfig.service";
	}
	
	/**
	 * 
	 * 设置结果监听器。当调用了
	 * {@link ClientConfigHelper#queryClientConfig(RequestHeaderModule, String)}
	 * 时会调用onEvent(String, ResponseHeader, BaseResponseHandler, ..., boolean)。
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setListener(EventListener listener) {
		this.listener = listener;
	}		
	/**
	 * 查询客户端配置
	 * 
	 * @param config 请求头
	 * @param accountId 账号标识
	 */
	public synchronized void queryClientConfig(RequestHeaderModule config, String accountId) {
		// Calls are synchronized, so the timeout setting, the post and the requestId write are not
		// interleaved across threads. A null document sends nothing, and a swallowed exception
		// leaves the listener uncalled.
		try {
				Document xmlDocument = RequestXmlBuilder.createAccountInfoDocument(accountId, config);
				if (xmlDocument != null) {
					String postXML = XmlUtils.toXmlString(xmlDocument);
					LogUtil2.logInfo("ClientConfigHelper", "queryClientConfig data="+postXML);
					CmccWifiUtils.logMessage("queryClientConfig data="+postXML);
					ClientConfigHttpCallback callback=new ClientConfigHttpCallback(configType);
					Hashtable<String, String> headers = new Hashtable<String, String>();
					headers.put("Content-Type", "UTF-8");
					
					//设置超时时间20s
					httpClient.setTimeout(20000);
					// The callback receives its own requestId parameter and does not read this
					// field.
					requestId = httpClient.post(configUrl,headers,postXML,postXML.length(),callback);
				}
			} catch (Exception e) {
			
		}
	}
	
	class ClientConfigHttpCallback implements IAspHttpCallback {
		private String configType;
		public ClientConfigHttpCallback(String configType) {
			this.configType = configType;
		}
		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream inputStream, int bodyLength) {
			LogUtil2.logInfo("ClientConfigHttpCallback  handleRequestComplete", "id:"+requestId+"    arg1:"+statusCode+"    arg2:"+headers+"    input:"+inputStream+"    arg4:"+bodyLength);
			// A callback id of -1 returns without notifying the listener at all.
			if (requestId != -1) {
				// isSuccess is read only on the fall-through path. It becomes false for a null
				// stream, a null header, a different config type, a parser configuration error or
				// a SAX error, and stays true after an IOException while reading.
				boolean isSuccess = true;
				if (inputStream != null) {// 有数据返回
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser;
					String xmlStr;
					try {
						xmlStr = XmlUtils.readStream(inputStream, "UTF-8");
						LogUtil2.logInfo("XZZ_TEST", "ClientConfigHttpCallback response="+xmlStr);
						CmccWifiUtils.logMessage("ClientConfigHttpCallback response="+xmlStr);
						// The text read as UTF-8 is turned back into bytes with the platform
						// default charset before parsing.
						ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
								xmlStr.getBytes());// 解析xml
						parser = factory.newSAXParser();
						// 禁止解析外部实体，不支持时忽略
						try {
							parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
							parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException e) {
						}
						if (configType.equals("ClientConfig")) {
							ResponseHeader header;
							BaseResponseHandler handler = new ClientConfigResponseHandler();
							parser.parse(byteArrayInputStream, handler);
							header = handler.getHeader();
							if (header != null) {
								if (header.getCode() == 0) {
									LogUtil2.logInfo("XZZ_TEST", "ClientConfigHttpCallback handler="+handler);
									listener.onEvent(configType,header, handler, null, false);
								} else {
									listener.onEvent(configType,header, null, null, false);
								}
								return;
							}
						} 
						isSuccess = false;
					}catch (ParserConfigurationException e) {
						isSuccess = false;
					} catch (IOException e) {
					} catch (SAXException e) {
						isSuccess = false;
						e.printStackTrace();
					}
				} else {
					isSuccess = false;
				}
				// For example, a reply that parses but has no header gives onEvent(configType,
				// null, null, null, false), while a read that throws IOException gives the same
				// call ending in true.
				listener.onEvent(configType,null, null, null, isSuccess);
			}
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
			LogUtil2.logInfo("ClientConfigHttpCallback handleRequestError", "arg0:"+requestId+"    arg1:"+errorCode);
			// A transport error passes true as the last argument, the same as an IOException while
			// reading, whereas parse failures pass false.
			listener.onEvent(configType,null, null, null, true);
		}
	}
}
