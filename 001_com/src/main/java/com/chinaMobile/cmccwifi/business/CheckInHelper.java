/*
 * Sends a check-in request to a fixed HTTPS endpoint and reports the parsed outcome to a
 * TaskListener. requestCheckin builds the token XML from the request header and posts it with a 20
 * second timeout. CheckinHttpCallback then parses the reply with CheckinResponseHandler. The
 * listener gets the check-in data only when the session status is 0, the session alone for other
 * statuses, and nulls for errors or unreadable replies. Because the callback calls the listener
 * directly, setListener has to be called before a request is made.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.TaskListener;
import com.chinamobile.cmccwifi.datamodule.CheckinModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.XmlUtils;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.CheckinResponseHandler;
import com.chinamobile.cmccwifi.response.SessionInfo;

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
 * 提供签到功能。
 *
 */
public class CheckInHelper extends BaseNetHelper {

	private TaskListener listener;
	private String tag = "CheckInHelper";
	private final String eventType = "evnent_checkin";
	private String checkinUrl = "https://wlan.10086.cn:7443/wlanscore/userCheckin.service";
	private HttpClientHandler httpClient;
	/**
	 * 创建一个请求辅助器对象。
	 * @param host 请求的原始主机。
	 */
	public CheckInHelper(String host) {
		super(host, null);
		httpClient = new HttpClientHandler();
	}
	/**
	 * 重设主机
	 * @param host
	 */
	@Override
	public void setHost(String host){
		// The host goes to the base class, but checkinUrl is reset to the same fixed address, so
		// the check-in endpoint does not follow the host.
		super.setHost(host);
		checkinUrl = "https://wlan.10086.cn:7443/wlanscore/userCheckin.service";
	}

	
	/**
	 * 设置结果监听器。当调用了
	 * {@link CheckInHelper#requestCheckin(RequestHeaderModule)}
	 * 时会调用onTask(String, SessionInfo, CheckinModule)。
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}	
	
	/**
	 * 请求签到
	 * 
	 * @param requestHeader 请求头
	 */
	public void requestCheckin(RequestHeaderModule requestHeader) {
		// If createTokenDocument returns null, nothing is sent. Any exception while building or
		// posting is swallowed. In both cases the listener is never called.
		try {
			Document requestBody=RequestXmlBuilder.createTokenDocument(requestHeader);
			if(requestBody!=null){
				String checkinedInfo = XmlUtils.toXmlString(requestBody);
				CmccWifiUtils.logMessage("checkinedInfo url="+checkinUrl);
				LogUtil2.logInfo(tag,"checkinedInfo url="+checkinUrl);
				LogUtil2.logInfo(tag, "checkinedInfo data="+checkinedInfo);
				CmccWifiUtils.logMessage("checkinedInfo data="+checkinedInfo);
				Hashtable<String, String> headers = new Hashtable<String, String>();
				CheckinHttpCallback callback=new CheckinHttpCallback(eventType);
				headers.put("Content-Type", "UTF-8");
				//设置超时时间20s
				httpClient.setTimeout(20000);
				httpClient.post(checkinUrl,headers,checkinedInfo,checkinedInfo.length(),callback);
			}
		} catch (Exception e) {
			
		}
	}
	

	
	class CheckinHttpCallback implements IAspHttpCallback {
		private String eventType;

		public CheckinHttpCallback(String eventType) {
			this.eventType = eventType;
		}

		@Override
		public void handleRequestComplete(int id, int statusCode, Hashtable headers, InputStream inputStream, int bodyLength) {
			LogUtil2.logInfo("CheckinHttpCallback  handleRequestComplete", "id:"+id+"    arg1:"+statusCode+"    arg2:"+headers+"    input:"+inputStream+"    arg4:"+bodyLength);
			SessionInfo sessionInfo = null;
			// An id of -1 or a null stream skips parsing and ends in the all-null report at the
			// bottom.
			if (id != -1) {
				if (inputStream != null) {// 有数据返回
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser;
					String checkinStr;
					try {
						checkinStr = XmlUtils.readStream(inputStream, "UTF-8");// 签到信息
						LogUtil2.logInfo(tag, "CheckinHttpCallback response="+checkinStr);
						// The reply is read fully as UTF-8 text, then turned back into bytes with
						// the platform default charset for the SAX parser.
						ByteArrayInputStream en = new ByteArrayInputStream(checkinStr.getBytes());// 解析xml
						parser = factory.newSAXParser();
						// 禁止解析外部实体，不支持时忽略
						try {
							parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
							parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException e) {
						}
						if (eventType.equals("evnent_checkin")) {
							CheckinResponseHandler checkinHandler = new CheckinResponseHandler();
							parser.parse(en, checkinHandler);
							sessionInfo = checkinHandler.getSessionInfo();
							CheckinModule checkinModule = checkinHandler.getCheckinModule();
							// Only a non-null session returns early. A null session, a different
							// event type, or any parse or read error falls through to the all-null
							// report.
							if (sessionInfo != null) {
								// 签到失败，签到日期信息和积分将以空形式返回
								if (sessionInfo.getStatus() == 0) {
									listener.onTask(eventType, sessionInfo, checkinModule);// 返回签到信息
								} else {
									listener.onTask(eventType, sessionInfo, null);
								}	
								return;
							}
						}
					} catch (ParserConfigurationException e) {
					} catch (IOException e) {
					} catch (SAXException e) {
						e.printStackTrace();
					}
				}
			}
			listener.onTask(eventType, null, null);
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
			// A transport error produces the same all-null report as an unreadable reply, so the
			// listener cannot tell the two apart.
			listener.onTask(eventType, null, null);
		}
	}
}
