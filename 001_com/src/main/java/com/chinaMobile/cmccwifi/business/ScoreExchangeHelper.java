/*
 * Sends a score-exchange request for a list of score packages and reports the outcome to one
 * TypedEventListener. exchangeScore turns the packages and header into an XML document, serialises
 * it, and posts it to the caller's URL with a 20-second timeout. ExchangeHttpCallback later reads
 * the reply, parses it with ScoreInfoXmlHandler and calls the listener. setResultListener must be
 * called before a reply arrives, because every callback path calls the listener without a null
 * check.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.TypedEventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ScorePackageInfoMoudle;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.utils.AppUtils;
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

public class ScoreExchangeHelper extends BaseNetHelper{
	
	/**
	 * Given as the action to the callback this helper creates. The callback parses a reply only
	 * when its action equals this value.
	 */
	private final String actionName = "exchange_score_info";
	/**
	 * Holds the id returned by the last post. The callback checks its own id parameter, not this
	 * field.
	 */
	private int requestId = -1;
	private String tag = "ScoreExchangeHelper";
	
	private TypedEventListener resultListener;
	
	private HttpClientHandler httpClient;
	
	public ScoreExchangeHelper(String host)
	{
		super(host, null);
		httpClient = new HttpClientHandler();
	}
	
	@Override
	public void setHost(String host)
	{
		// Only delegates to the base class. No URL is derived from the host, because exchangeScore
		// takes the URL on each call.
		super.setHost(host);
	}
	
	public void setResultListener(TypedEventListener listener)
	{
		resultListener = listener;
	}
	public void exchangeScore(final List<ScorePackageInfoMoudle> packages, final String requestUrl,final RequestHeaderModule header)
	{
		// A null document skips the request, and any exception while building or posting is
		// swallowed. In both cases the listener is never called.
		try
		{
			Document doc = RequestXmlBuilder.createScorePackageDocument(packages, header);
			if (null != doc)
			{
				String data = XmlUtils.toXmlString(doc);
		        AppUtils.logMessage(actionName +" url=" + requestUrl);
		        LogUtil2.logInfo(tag, actionName +" data=" + data);
		        AppUtils.logMessage(actionName +" data=" + data);
		        ExchangeHttpCallback callback = new ExchangeHttpCallback(actionName);
		        Hashtable header_t = new Hashtable();
		        header_t.put("Content-Type", "UTF-8");
		        httpClient.setTimeout(20000);
		        requestId = httpClient.post(requestUrl, header_t, data, data.length(), callback);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	
	/**
	 * Turns one HTTP reply into one listener call. The fifth argument is true for a transport
	 * error or an IOException while reading the body. It is false when the body is missing or
	 * cannot be parsed.
	 */
	class ExchangeHttpCallback implements IAspHttpCallback
	{
		private String action;
		
		public ExchangeHttpCallback(String action)
		{
			this.action = action;
		}

		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream input,
				int bodyLength) {
    		LogUtil2.logInfo("ScoreHttpCallback  handleRequestComplete", "id:"+requestId + "    arg1:"+statusCode + "    arg2:"+headers + "    input:"+input + "    arg4:"+bodyLength);
			// An id of -1 from the client ends handling without notifying the listener.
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
    			String result = XmlUtils.readStream(input, "UTF-8");
    			LogUtil2.logInfo(tag, "ScoreHttpCallback response=" + result);
    			AppUtils.logMessage( "ScoreHttpCallback response=" + result);
    			// The body is read fully into a string first so that it can be logged before
    			// parsing.
    			final ByteArrayInputStream   inputStream   =   new   ByteArrayInputStream(result.getBytes());
    			
    			SAXParser parser = factory.newSAXParser();
        		if (action.equals(actionName)) 
        		{ 
        			ScoreInfoXmlHandler handler = new ScoreInfoXmlHandler();
        			parser.parse(inputStream, handler);
        			
        			SessionInfo info = handler.getHeader();
        			if (info != null)
        			{
    	    			// Status 0 passes the handler with its parsed data. Any other status
    	    			// passes only the session info. Both count as a completed reply, with
    	    			// false as the last argument.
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
        	// Reached after a parse failure, where success was set false. Also reached after an
        	// IOException, which leaves success at its initial true.
        	resultListener.onTypedEvent(action, null, null, null, success);
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
    		LogUtil2.logInfo("ScoreHttpCallback handleRequestError", "arg0:"+requestId + "    arg1:"+errorCode);
			// A transport error reports no data and true as the last argument.
			resultListener.onTypedEvent(action, null, null, null, true);
		}
		
	}

}
