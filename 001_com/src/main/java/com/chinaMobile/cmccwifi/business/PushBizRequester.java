/*
 * Builds a push-marketing request document, posts it over HTTP to a fixed service URL and parses
 * the XML reply into a response header and a marketing list for a MarketingListener.
 * sendPushRequest turns the RequestXmlBuilder document into a string and hands it to an
 * HttpClientHandler with a PushBizHttpCallback. That callback later reads the reply and calls the
 * listener, so setCallback must run before the reply arrives.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.zentezo.platform.http.IAspHttpCallback;
import com.zentezo.platform.android.http.HttpClientHandler;
import com.chinamobile.cmccwifi.callback.MarketingListener;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.BaseResponseHandler;
import com.chinamobile.cmccwifi.response.PushMarketingXmlHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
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
 * 推送营销资源列表请求类，主要是实例化请求xml报文的格式，以及对返回的数据进行解析
 */
public class PushBizRequester extends BaseNetHelper {
	private String tag = "PushBizMessageHelper";
	public String url="https://portal.carrier.example:7443/interface/pushMarketingBizInfo.service";
	private MarketingListener callback;	

	public PushBizRequester(String host) {
		this.host = host;
	}
	
	/**
	 * The host is stored by the base class, but url is reset to the same fixed address, so
	 * requests go to that address whatever host is set.
	 */
	@Override
	public void setHost(String host) {
		super.setHost(host);
		url="https://portal.carrier.example:7443/interface/pushMarketingBizInfo.service";
	}

	/**
	 * Sends nothing and notifies no listener unless configer.welcome_versioncode equals 701216 and
	 * the builder returns a document. Otherwise it posts the XML with a 30000 ms timeout, and the
	 * result arrives later through the callback, not as a return value.
	 */
	public synchronized void sendPushRequest(Context context, String operation,
			List<ReqPushBizMsgModule> msgList, CMCCState state,
			PerferceConfiger configer, String ssid, boolean flag, String extraParam) {
		//只在该欢迎页版本下发送请求
		if (configer.welcome_versioncode == 701216) {
			Document doc = RequestXmlBuilder
					.createOccupiedResourceDocument(context, operation, msgList, state,
							configer, ssid, flag, extraParam);
			if (doc != null) {
				String xml = XmlUtils.toXmlString(doc);
				LogUtil2.logInfo(tag, "getPushBizMessages url=" + url);
				CmccWifiUtils.logMessage("getPushBizMessages url=" + url);
				LogUtil2.logInfo(tag, "getPushBizMessages data=" + xml);
				CmccWifiUtils.logMessage("getPushBizMessages data=" + xml);
				PushBizHttpCallback mSysCallback = new PushBizHttpCallback();
				HttpClientHandler handler = new HttpClientHandler();
				handler.setTimeout(30000L);
				handler.post(url, null, xml, xml.length(), mSysCallback);
			}
		}

	}
	
	/**
	 * Works like the other overload, except that the HTTP timeout in milliseconds comes from the
	 * caller.
	 */
	public synchronized void sendPushRequest(Context context, String operation,
			List<ReqPushBizMsgModule> msgList, CMCCState state,
			PerferceConfiger configer, String ssid, boolean flag, String extraParam,long timeout) {
		//只在该欢迎页版本下发送请求
		if (configer.welcome_versioncode == 701216) {
			Document doc = RequestXmlBuilder
					.createOccupiedResourceDocument(context, operation, msgList, state,
							configer, ssid, flag, extraParam);
			if (doc != null) {
				String xml = XmlUtils.toXmlString(doc);
				LogUtil2.logInfo(tag, "getPushBizMessages url=" + url);
				CmccWifiUtils.logMessage("getPushBizMessages url=" + url);
				LogUtil2.logInfo(tag, "getPushBizMessages data=" + xml);
				CmccWifiUtils.logMessage("getPushBizMessages data=" + xml);
				PushBizHttpCallback mSysCallback = new PushBizHttpCallback();
				HttpClientHandler handler = new HttpClientHandler();
				handler.setTimeout(timeout);
				handler.post(url, null, xml, xml.length(), mSysCallback);
			}
		}

	}

	public void setCallback(MarketingListener callback) {
		this.callback = callback;
	}

	/**
	 * Turns the HTTP outcome into at most one onMarketingList call. A request error and a missing
	 * body both reach the listener as (null, null).
	 */
	class PushBizHttpCallback implements IAspHttpCallback {

		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers,
				InputStream inputStream, int bodyLength) {

			LogUtil2.logInfo("PushBizInfoCallback handleRequestComplete",
					"id:" + requestId + "    arg1:" + statusCode + "    arg2:" + headers
							+ "    input:" + inputStream + "    arg4:" + bodyLength);
			CmccWifiUtils
					.logMessage("PushBizInfoCallback handleRequestComplete id:"
							+ requestId + "    arg1:" + statusCode + "    arg2:" + headers);
			// A request id of -1 or a null body counts as failure and goes to the else branch
			// below.
			if (requestId != -1 && inputStream != null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				//不解析响应中的外部实体
				try {
					// Both features are switched off before the parser is created. If the factory
					// rejects them, parsing goes ahead with the factory's defaults.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException | SAXException e) {
					//解析器不支持时按原方式继续
				}
				try {
					// The body is read whole into a string so it can be logged, then wrapped in a
					// new byte stream for the parser, because the original stream has already been
					// consumed.
					String tmp = XmlUtils.readStream(inputStream, "UTF-8");
					LogUtil2.logInfo(tag, "PushBizInfoCallback response="
							+ tmp);
					CmccWifiUtils
							.logMessage("PushBizInfoCallback response="
									+ tmp);
					inputStream = new ByteArrayInputStream(tmp.getBytes());
					SAXParser parser = factory.newSAXParser();
					BaseResponseHandler handler = new PushMarketingXmlHandler();
					parser.parse(inputStream, handler);
					ResponseHeader header = handler.getHeader();
					// Code 0 passes the parsed list on, and any other code passes the header with
					// a null list. If the header or the callback is null, no listener call is made
					// and only the stream is closed.
					if (header != null && callback != null) {
						if (header.getCode() == 0) {
							callback.onMarketingList(header,
									((PushMarketingXmlHandler) handler)
											.getMarketingList());
						} else {
							callback.onMarketingList(header, null);
						}
						return;
					}
					inputStream.close();
				} catch (ParserConfigurationException e) {

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
				}
			} else {
				callback.onMarketingList(null, null);
			}
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
			LogUtil2.logInfo("PushBizInfoCallback handleRequestError", "id:"
					+ requestId + "    arg1:" + errorCode);
			CmccWifiUtils.logMessage("PushBizInfoCallback handleRequestError id:"
					+ requestId + "    arg1:" + errorCode);
			// This is reported the same way as a missing body, so the listener cannot tell the two
			// apart.
			callback.onMarketingList(null, null);
		}

	}
}
