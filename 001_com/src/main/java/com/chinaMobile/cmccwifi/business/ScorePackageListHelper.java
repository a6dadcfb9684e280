/*
 * Fetches the list of score packages from the host's score-package service and reports it to one
 * TypedEventListener. The service URL is built from the host at construction and rebuilt by
 * setHost. queryPackageList posts the XML token document built from the request header with a
 * 20-second timeout. PackageListHttpCallback reads the reply, parses it with
 * ScorePackageXmlHandler and calls the listener. setResultListener must come before the reply,
 * because the callback calls the listener without a null check.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.TypedEventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.ScorePackageXmlHandler;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.utils.AppUtils;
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

public class ScorePackageListHelper extends BaseNetHelper{
	private String url;
	
	private final String actionName = "score_package_list_info";
	private int requestId = -1;
	private String tag = "ScorePackageListHelper";
	
	private TypedEventListener resultListener;
	
	private HttpClientHandler httpClient;
	
	public ScorePackageListHelper(String host)
	{
		super(host, null);
		// Reads the host field after super(host, null) has run, so the URL reflects whatever host
		// the base class stored.
		this.url="http://"+this.host+"/wlanscore/scorePackageList.service";
		httpClient = new HttpClientHandler();
	}
	
	@Override
	public void setHost(String host)
	{
		super.setHost(host);
		// Uses the parameter directly, so url follows the new host given here.
		url = "http://" + host + "/wlanscore/scorePackageList.service";
	}
	
	public void setResultListener(TypedEventListener listener)
	{
		resultListener = listener;
	}
	
	public void queryPackageList(RequestHeaderModule headerModule)
	{
		
		// A null document, or any exception while building or posting, means no request is sent
		// and the listener is never called.
		try
		{
			Document doc = RequestXmlBuilder.createTokenDocument(headerModule);
			if (null != doc)
			{
				String data = XmlUtils.toXmlString(doc);
		        AppUtils.logMessage("ScorePackageList utl=" + url);
		        LogUtil2.logInfo(tag, "ScorePackageList utl=" + url);
		        LogUtil2.logInfo(tag, "ScorePackageList data=" + data);
		        AppUtils.logMessage("ScorePackageList data=" + data);
		        PackageListHttpCallback callback = new PackageListHttpCallback(actionName);
		        Hashtable header = new Hashtable();
		        header.put("Content-Type", "UTF-8");
		        httpClient.setTimeout(20000);
		        requestId = httpClient.post(url, header, data, data.length(), callback);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Reports each completed reply to the listener under the action name. The last argument is
	 * true for a transport error or a read failure. It is false for a missing body or a parse
	 * failure.
	 */
	class PackageListHttpCallback implements IAspHttpCallback
	{
		private String action;
		
		public PackageListHttpCallback(String action)
		{
			this.action = action;
		}

		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream input,
				int bodyLength) {
    		LogUtil2.logInfo("ScorePackageListHttpCallback  handleRequestComplete", "id:"+requestId + "    arg1:"+statusCode + "    arg2:"+headers + "    input:"+input + "    arg4:"+bodyLength);
    		// An id of -1 ends handling without calling the listener.
    		if (requestId == -1)
    		{
    			return;
    		}
    		
            boolean success = true;
    		if (null == input)
    		{
                success = false;
    			resultListener.onTypedEvent(action, null, null, null, success);
    			return;
    		}
			
        	SAXParserFactory factory =  SAXParserFactory.newInstance();
        	try
        	{
        		// Turning off external entities keeps the parser from resolving entity references
        		// that point outside the reply.
        		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	}
        	catch (Exception e)
        	{
        		// the platform parser may not support these features
        	}
    		try
    		{
    			// The reply is read into a string first so that the raw text can be logged before
    			// parsing.
    			String result = XmlUtils.readStream(input, "UTF-8");
    			LogUtil2.logInfo(tag, "ScorePackageListHttpCallback response=" + result);
    			AppUtils.logMessage("ScorePackageListHttpCallback response=" + result);
    			final ByteArrayInputStream   inputStream   =   new   ByteArrayInputStream(result.getBytes());
    			
    			SAXParser parser = factory.newSAXParser();
        		if (action.equals(actionName)) 
        		{ 
                    ScorePackageXmlHandler handler = new ScorePackageXmlHandler();
        			parser.parse(inputStream, handler);
                    
                    SessionInfo info = handler.getHeader();
                    if (info != null)
                    {
                    	// Status 0 passes the handler with its parsed data. Any other status
                    	// passes only the session info, so the caller can read the status.
                    	if (info.getStatus() == 0)
                		{
                    		resultListener.onTypedEvent(action, info, handler, null, false);
                		}
                		else
                		{
                			resultListener.onTypedEvent(action, info, null, null, false);
                		}
                        return;
                	}
        		} 
        		// the response carried no usable result
        		success = false;
        	}
        	catch (ParserConfigurationException e)
        	{
                success = false;
    		}
        	catch (SAXException e) 
        	{
        		e.printStackTrace();
                success = false;
        	}
        	catch (IOException e)
        	{

        	}
        	// Reached when parsing fails or the action does not match, both with success false.
        	// Also reached after an IOException, which leaves success true.
        	resultListener.onTypedEvent(action, null, null, null, success);
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
    		LogUtil2.logInfo("ScorePackageListHttpCallback handleRequestError", "arg0:"+requestId + "    arg1:"+errorCode);
			// A transport error reports no data and true as the last argument.
			resultListener.onTypedEvent(action, null, null, null, true);
		}
		
	}
}
