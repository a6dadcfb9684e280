/*
 * Queries one page of the user's sign-in records from a host-dependent HTTP endpoint and passes
 * the parsed list and total to an IUserSignInCallback. The URL is built from the host known to
 * BaseHelper and rebuilt whenever setHost changes it. queryUserSignInListInfo builds the XML
 * request, posts it with a 20 second timeout and keeps the request id so setCancel can abort it.
 * UserSignInCallback parses the reply with UserSignInResponseHandler and calls notifyEvent once
 * with a header, list and total on success, or with nulls and an error flag otherwise.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.UserSignInListModule;
import com.chinamobile.cmccwifi.event.IUserSignInCallback;
import com.chinamobile.cmccwifi.http.request.RequestBuilder;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.http.response.UserSignInResponseHandler;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.XmlUtils;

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
 * 用户签到信息接口
 * 
 *
 */
public class UserSignInListHelper extends BaseHelper{
	private String TAG = "UserSignInListHelper";
	private IUserSignInCallback callback;
	private final String EVENT_USERSIGNIN_INFO = "user_signin_list_info";
	private String UserSignIn_API = "http://" + host + "/wlanscore/getUserSignInDetails.service";
	private HttpClientHandler httpHandler;
	private int requestId = -1;
	
	public UserSignInListHelper(String host) {
		super(host, null);
		httpHandler = new HttpClientHandler();
	}
	
	@Override
	public void setHost(String host) {
		super.setHost(host);
		// The URL is cached in a field, so it must be rebuilt here or later queries would still go
		// to the old host.
		UserSignIn_API = "http://" + host + "/wlanscore/getUserSignInDetails.service";
	}
	
	public void setCallback(IUserSignInCallback cb){
		this.callback = cb;
	}
	
	public void setCancel() {
		// Cancels only a live request and clears the id, so further calls do nothing until the
		// next query.
		if(requestId != -1) {
			httpHandler.cancel(requestId);
			requestId = -1;
		}
	}
	
	/**
	 * pageNumber and pageSize are passed unchanged into the request document; this method does not
	 * check their range.
	 */
	public void queryUserSignInListInfo(RequestHeaderModule requestHeaderModule, int pageNumber,int pageSize) {
		try {
			// 构造用户签到信息查询的请求报文
			Document doc = RequestBuilder.queryShareRecord(requestHeaderModule, pageNumber,pageSize);
			// A null document means no request is sent and the callback is never called.
			if (doc == null) {
				return;
			}
			String data = XmlUtils.toXmlString(doc);

			Utils.writeLog("LotteryDrawList url=" + UserSignIn_API);
			RunLogCat.i(TAG, "LotteryDrawList url=" + UserSignIn_API);
			RunLogCat.i(TAG, "LotteryDrawList data=" + data);
			Utils.writeLog("LotteryDrawList data=" + data);
			
			// 创建一个用户签到信息查询的http回调处理类
			UserSignInCallback UserSignInCallback1 = new UserSignInCallback(EVENT_USERSIGNIN_INFO);
			Hashtable hash = new Hashtable();
			hash.put("Content-Type", "UTF-8");
			//设置超时时间为20秒
			httpHandler.setTimeout(20000L);
			//发送post方式的http请求
			requestId =  httpHandler.post(UserSignIn_API, hash, data, data.length(), UserSignInCallback1);
		} catch (Exception e) {
		
		}
	}

	class UserSignInCallback implements IAspHttpCallback {
		
		private String mEvent;
		
		public UserSignInCallback(String eventType) {
			mEvent = eventType;
		}
		
		/**
		 * 获取成功回调方法，解析返回报文并通知回调
		 */
		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers,
				InputStream input, int bodyLength) {
			RunLogCat.i("UserSignInCallback  handleRequestComplete", "id:" + requestId + "    arg1:" + statusCode + "    arg2:" + headers + "    input:" + input + "    arg4:" + bodyLength);
			// Becomes true only when reading the body throws IOException; parse failures still
			// report false.
			boolean isUploadError = false;
			if(requestId != -1) {// 该网络请求不是已经被取消的网络请求
				if(input != null) {
					SAXParserFactory saxFactory = SAXParserFactory.newInstance();
					InputStream inputStream = null;
					UserSignInResponseHandler handler = null;
					try {
						String response = XmlUtils.readStream(input, "UTF-8");
						RunLogCat.i(TAG, "UserSignInCallbackListHttpCallback response=" + response);
						Utils.writeLog("UserSignInCallbackListHttpCallback response=" + response);
						inputStream = new ByteArrayInputStream(response.getBytes());
						// These three features stop the parser from resolving external entities or
						// loading an external DTD.
						saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						SAXParser parser = saxFactory.newSAXParser();
						if(mEvent.equals(EVENT_USERSIGNIN_INFO)) {// 用户签到信息查询请求
							handler = new UserSignInResponseHandler();
							parser.parse(inputStream, handler);
							
							ResponseHeader responseHeader = handler.getResponseHeader();
							handler.getResponsePage();
							// The total and the list are read before the header is checked, but
							// they are only passed on when the code is 0.
							String UserSignInTotal = handler.getUserSignInTotal();
							List<UserSignInListModule>userSignInlist= handler.getUserSignInListInfo();
					
							if(responseHeader != null) {
								if(responseHeader.getCode() == 0) {
									// Success forwards the handler, the record list and the total
									// string; any other code, e.g. 1, forwards only the header
									// with the rest null and the flag false.
									callback.notifyEvent(mEvent, responseHeader, handler,userSignInlist,UserSignInTotal, isUploadError);
									return;
								} else {
									// 返回结果为失败
									callback.notifyEvent(mEvent, responseHeader, null,null ,null , isUploadError);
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
				// Reached for a null body, a missing response header or a parse failure; all data
				// arguments are null and only an IOException sets the flag.
				callback.notifyEvent(mEvent, null, null, null, null, isUploadError);
			}
		}
		
		/**
		 * 异常处理方法
		 * @param responseCode HTTP请求的返回码
		 */
		@Override
		public void handleRequestError(int errCode, int responseCode) {
			RunLogCat.i("UserSignInCallbackListHttpCallback handleRequestError", "arg0:" + errCode + "    arg1:" + responseCode);
			// Transport errors always report no data and isUploadError true.
			callback.notifyEvent(mEvent, null, null,null,null, true);
		}
	}
}
