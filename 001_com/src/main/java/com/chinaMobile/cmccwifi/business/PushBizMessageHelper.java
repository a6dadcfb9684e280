/*
 * Builds a push-marketing business request as XML, posts it over HTTP to an endpoint built from
 * the configured host, and parses the XML reply. Both getPushBizMessages overloads build the
 * document through RequestBuilder, log the URL and body, and post it with a new
 * PushBizInfoCallback; they differ only in the timeout. The inner callback parses the response
 * with PushBizMsgResponseHandler and reports to the single IPushBizMsgCallback set through
 * setCallback. That listener is shared by every request, so it must be set before a reply arrives.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.event.IPushBizMsgCallback;
import com.chinamobile.cmccwifi.http.request.RequestBuilder;
import com.chinamobile.cmccwifi.http.response.BaseHandlerNew;
import com.chinamobile.cmccwifi.http.response.PushBizMsgResponseHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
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

public class PushBizMessageHelper extends BaseHelper{
	private String TAG = "PushBizMessageHelper";
	/**
	 * This initializer runs before the constructor body assigns host, so the constructor and
	 * setHost rebuild the URL; both request methods post to this field.
	 */
	public String PushMarketingBiz_API = "http://"+host+"/interface/pushMarketingBizInfo.service";
	private IPushBizMsgCallback callback;
	
	public PushBizMessageHelper(String host)
	{
		this.host = host;
		PushMarketingBiz_API = "http://"+host+"/interface/pushMarketingBizInfo.service";
	}
	
	@Override
	public void setHost(String _host) {
		super.setHost(_host);
		// The URL is rebuilt only here and in the constructor, so later posts go to the new host.
		PushMarketingBiz_API = "http://"+_host+"/interface/pushMarketingBizInfo.service";
	}
	
	public synchronized void getPushBizMessages(final Context context,String attribute,List<ReqPushBizMsgModule> bizInfoList,CMCCState state,PerferceConfiger perferceConfiger,String wifiACInfo,boolean org,String org_url){
		// Requests are sent only when welcome_versioncode equals this fixed value; otherwise the
		// call returns with no request and no callback.
		if(perferceConfiger.welcome_versioncode == 701216){
			Document requestDoc = RequestBuilder.pushBusiMessageRequest(context,attribute,bizInfoList,state,perferceConfiger,wifiACInfo,org,org_url);
					
			// A null document from RequestBuilder also ends the call without notifying the
			// listener.
			if(requestDoc!=null)	
			{
				final String data = XmlUtils.toXmlString(requestDoc);
				RunLogCat.i(TAG,"getPushBizMessages url="+PushMarketingBiz_API);
				Utils.writeLog("getPushBizMessages url="+PushMarketingBiz_API);
				RunLogCat.i(TAG,"getPushBizMessages data="+data);
				Utils.writeLog("getPushBizMessages data="+data);
				IAspHttpCallback getPushMessagesCallback = new PushBizInfoCallback();
				HttpClientHandler handler = new HttpClientHandler();
				// Fixed timeout of 30 * 1000 = 30000; the overload below passes the caller's value
				// instead.
				handler.setTimeout(30 * 1000l);
				handler.post(PushMarketingBiz_API, null, data,data.length(), getPushMessagesCallback);
			}			
		}
	}
	/**
	 * Same flow as the method above, except the HTTP timeout comes from the timeout argument.
	 */
	public synchronized void getPushBizMessages(final Context context,String attribute,List<ReqPushBizMsgModule> bizInfoList,CMCCState state,PerferceConfiger perferceConfiger,String wifiACInfo,boolean org,String org_url,long timeout){
		if(perferceConfiger.welcome_versioncode == 701216){
			Document requestDoc = RequestBuilder.pushBusiMessageRequest(context,attribute,bizInfoList,state,perferceConfiger,wifiACInfo,org,org_url);
					
			if(requestDoc!=null)	
			{
				final String data = XmlUtils.toXmlString(requestDoc);
				RunLogCat.i(TAG,"getPushBizMessages url="+PushMarketingBiz_API);
				Utils.writeLog("getPushBizMessages url="+PushMarketingBiz_API);
				RunLogCat.i(TAG,"getPushBizMessages data="+data);
				Utils.writeLog("getPushBizMessages data="+data);
				IAspHttpCallback getPushMessagesCallback = new PushBizInfoCallback();
				HttpClientHandler handler = new HttpClientHandler();
				handler.setTimeout(timeout);
				handler.post(PushMarketingBiz_API, null, data,data.length(), getPushMessagesCallback);
			}			
		}
	}

	
	public void setCallback(IPushBizMsgCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 推送业务信息回调处理类
	 */
	class PushBizInfoCallback implements IAspHttpCallback
	{

		@Override
		public void handleRequestComplete(int id, int statusCode, Hashtable headers,
				InputStream input, int bodyLength) {
			RunLogCat.i("PushBizInfoCallback handleRequestComplete","id:"+id+"    arg1:"+statusCode+"    arg2:"+headers+"    input:"+input+"    arg4:"+bodyLength);
			Utils.writeLog("PushBizInfoCallback handleRequestComplete id:"+id+"    arg1:"+statusCode+"    arg2:"+headers);
			// An id of -1 or a missing body is treated as failure and reported as
			// notifyEvent(null, null).
			if(id != -1&&input!=null)
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					// Configuration, SAX and I/O exceptions are caught and end the call without
					// notifying the listener; only SAX errors print a stack trace.
					try {
						// The whole body is read as UTF-8 into a string, so it can be logged
						// before it is parsed from an in-memory copy.
						String response = XmlUtils.readStream(input,"UTF-8");
						RunLogCat.i(TAG,"PushBizInfoCallback response="+response);
						Utils.writeLog("PushBizInfoCallback response="+response);
						InputStream in = new ByteArrayInputStream(response.getBytes());
						// External entity features are set on the factory before newSAXParser,
						// because the parser takes its settings from the factory when it is
						// created.
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						SAXParser parser = factory.newSAXParser();
						BaseHandlerNew handler = new PushBizMsgResponseHandler();
						parser.parse(in, handler);					
						ResponseHeader header = handler.getResponseHeader();
						if(header!=null&&callback!=null)
						{
							// A header code of 0 passes the parsed hot info list; any other code
							// passes a null list, so the listener reads the outcome from the
							// header.
							if(header.getCode()==0)
								callback.notifyEvent(header, ((PushBizMsgResponseHandler)handler).getHotInfoList());
							else
								callback.notifyEvent(header,null);
						}
						else
						{
							// This branch runs when the reply had no header or no listener is set;
							// the in-memory stream is closed and no notification is made.
							in.close();
						}
					} catch (ParserConfigurationException e) {
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
				}
			}
			else
			{
				callback.notifyEvent(null,null);
			}
		}

		@Override
		public void handleRequestError(int id, int errorCode) {
			RunLogCat.i("PushBizInfoCallback handleRequestError","id:"+id+"    arg1:"+errorCode);
			Utils.writeLog("PushBizInfoCallback handleRequestError id:"+id+"    arg1:"+errorCode);
			// Transport errors reach the listener the same way as an empty reply, with a null
			// header and a null list.
			callback.notifyEvent(null,null);
		}
		
	}
}
