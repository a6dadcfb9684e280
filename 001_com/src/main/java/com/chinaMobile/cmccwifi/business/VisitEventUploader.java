/*
 * Builds an XML request from a request header module, posts it over HTTPS to a login-event or
 * logout-event endpoint, and reports the result to a registered EventListener. upload picks the
 * document and URL by type, then hands the response to an inner callback. The callback reads the
 * body as UTF-8 text, parses it with a SAX handler, and passes the parsed header and data to the
 * listener. If no header was obtained, it passes a null header and a flag instead. setListener
 * must be called before any response or error arrives, since the callback uses the listener
 * directly.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.BaseResponseHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.network.response.VisitEventResponseParser;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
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

public class VisitEventUploader
{
  private HttpClientHandler httpClient;
  private EventListener listener;
  /**
   * Holds the id returned by the most recent post and stays -1 until a request is sent.
   */
  private int lastRequestId = -1;
  private String logTag = "UploadVisitEventHelper";
  private final String eventType = "uploadVisitEvent";
  
  public VisitEventUploader() {
    httpClient = new HttpClientHandler();
  }
  
  public void setListener(EventListener eventListener)
  {
    listener = eventListener;
  }
  
  /**
   * Synchronized so that concurrent calls don't interleave their timeout setting and post on the
   * shared client, or their writes to lastRequestId.
   */
  public synchronized void upload(RequestHeaderModule requestHeaderModule,Context context, int type)
  {
    try
    {
      Document document;
      // Type 1 sends only the header document; any other type also includes the visit-flag
      // sequence read from shared preferences.
      if (1 == type) {
        document = RequestXmlBuilder.createHeaderDocument(requestHeaderModule);
      }
      else {
        document = RequestXmlBuilder.createVisitFlagDocument(requestHeaderModule, SharedPrefs.getAppString(context, "visitFlagSequence", ""));
      }
      // When the builder returns null, nothing is sent and lastRequestId keeps its previous value.
      if (document != null)
      {
        String requestXml = XmlUtils.toXmlString(document);
        LogUtil2.logInfo(logTag, "uploadVisitEvent data=" + requestXml);
        CmccWifiUtils.logMessage("uploadVisitEvent data=" + requestXml);
        UploadVisitEventHttpCallback callback = new UploadVisitEventHttpCallback("uploadVisitEvent");
        Hashtable<String,String> headers = new Hashtable<String,String>();
        headers.put("Content-Type", "UTF-8");
        this.httpClient.setTimeout(20000L);
        
        // type 2 reports a logout event, any other type a login event
        String url = "https://portal.example:7443/interface/loginEvent.service";
        if (type == 2)
        {
          url = "https://portal.example:7443/interface/loginOutEvent.service";
        }
         this.lastRequestId = this.httpClient.post(url, headers, requestXml, requestXml.length(), callback);
      }
    }
    catch (Exception e) { }
  }
  
  /**
   * The eventType it carries selects which response parser is used; only "uploadVisitEvent" is
   * handled.
   */
  class UploadVisitEventHttpCallback implements IAspHttpCallback
  {
    private String eventType;
    
    public UploadVisitEventHttpCallback(String eventType)
    {
      this.eventType = eventType;
    }
    
    @Override
    public void handleRequestComplete(int reqId, int respId, Hashtable headers, InputStream in, int extra) {
      LogUtil2.logInfo("handleRequestComplete", "id:" + reqId + "    arg1:" + respId + "    arg2:" + headers + "    input:" + in + "    arg4:" + extra);
      // Ends up false when the body is null, the event type is unrecognized, no header was parsed,
      // or the parser setup or SAX parsing fails; it stays true after an IOException.
      boolean parsed = true;
      // A request id of -1 makes the callback return without notifying the listener.
      if (reqId != -1)
      {
        if (in != null)
        {
          SAXParserFactory factory = SAXParserFactory.newInstance();
          try
          {
            String responseXml = XmlUtils.readStream(in, "UTF-8");
            
            LogUtil2.logInfo(VisitEventUploader.this.logTag, "UploadVisitEventHttpCallback response=" + responseXml);
            CmccWifiUtils.logMessage(VisitEventUploader.this.logTag + "UploadVisitEventHttpCallback   response=" + responseXml);
            // The body is buffered into a string first so it can be logged, then wrapped as a
            // stream again for the parser.
            ByteArrayInputStream input = new ByteArrayInputStream(responseXml.getBytes());
            SAXParser parser = factory.newSAXParser();
            if (this.eventType.equals("uploadVisitEvent")) {
              BaseResponseHandler handler = new VisitEventResponseParser();
              parser.parse(input, handler);
              ResponseHeader response = handler.getHeader();
              if (response != null) {
                // Code 0 passes the parser's data along; any other code passes only the header, so
                // the listener can read the code.
                if (response.getCode() == 0) {
                  VisitEventUploader.this.listener.onEvent(this.eventType, response, ((VisitEventResponseParser) handler).getData(), null,false);
                  
                } else {
                  VisitEventUploader.this.listener.onEvent(this.eventType, response, null, null,false);
                 
                }
                // Returning here skips the fallback notification below, so the listener is called
                // once per completed request.
                return;
              }else{
            	  parsed = false;
              }
            }
            else{
            	parsed = false;
            }
          } catch (ParserConfigurationException e) {
            parsed = false;
          } catch (SAXException e) {
            e.printStackTrace();
            parsed = false;
          } catch (IOException e) {
            // a read failure leaves the flag set
          }
        }else{
        	parsed = false;
        }
        VisitEventUploader.this.listener.onEvent(this.eventType, null, null, null,parsed);
      }
    }
    
    @Override
    public void handleRequestError(int reqId, int errCode) {
      LogUtil2.logInfo("UploadVisitEventHttpCallback handleRequestError", "arg0:" + reqId + "    arg1:" + errCode);
      
	  // Errors reach the listener with a null header and the flag set to true, the same shape as
	  // the IOException path above.
	  VisitEventUploader.this.listener.onEvent(this.eventType, null, null, null,true);
      
    }
  }
}
