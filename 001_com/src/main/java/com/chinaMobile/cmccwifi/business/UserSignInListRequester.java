/*
 * Fetches one page of a user's sign-in records from a fixed endpoint and reports the result
 * asynchronously. query builds a paged request document, serialises it and posts it through
 * HttpClientHandler with a UserSignInCallback. When the response arrives, the callback reads it,
 * SAX-parses it with SignInListParser and passes the header, parser, list and total to the
 * ExtendedEventListener. setListener has to be called before a response arrives, because the
 * callbacks use listener without a null check.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.ExtendedEventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.UserSignInListModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.response.SignInListParser;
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

public class UserSignInListRequester
  extends BaseHelper
{
  private String logTag = "UserSignInListHelper";
  private ExtendedEventListener listener;
  /**
   * Holds the id returned by the most recent post, or -1 until query first reaches the post.
   */
  private int lastRequestId = -1;
  private String url = "https://portal.example:7443/wlanscore/getUserSignInDetails.service";
  private final String eventType = "user_signin_list_info";
  private HttpClientHandler httpClient;
  
  public UserSignInListRequester(String host)
  {
    super(host, null);
    httpClient = new HttpClientHandler();
  }
  
  @Override
  public void setHost(String host)
  {
    super.setHost(host);
    // BaseHelper stores the host, but url is reset to the same fixed endpoint, so the host
    // argument does not change where query posts.
    url = "https://portal.example:7443/wlanscore/getUserSignInDetails.service";
  }
  
  public void setListener(ExtendedEventListener eventListener)
  {
    this.listener = eventListener;
  }
  
  /**
   * Switches off external general entities, parameter entities and external DTD loading. This must
   * run before newSAXParser so the new parser picks up these settings. setFeature throws if the
   * parser does not recognise a feature, and the callback treats that as a parse failure.
   */
  private static void disableExternalEntities(SAXParserFactory factory)
    throws ParserConfigurationException, SAXException
  {
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  }
  
  /**
   * No range check is made on pageIndex or pageSize. The method returns at once and the result
   * comes later through UserSignInCallback. If building or posting throws, the empty catch means
   * the listener is never told.
   */
  public void query(RequestHeaderModule requestHeaderModule, int pageIndex, int pageSize)
  {
    try
    {
      Document document = RequestXmlBuilder.createPageDocument(requestHeaderModule, pageIndex, pageSize);
      if (document != null)
      {
        String requestXml = XmlUtils.toXmlString(document);
        
        CmccWifiUtils.logMessage("UserSignInCallback url=" + this.url);
        
        LogUtil2.logInfo(this.logTag, "UserSignInCallback url=" + this.url);
        LogUtil2.logInfo(this.logTag, "UserSignInCallback request data=" + requestXml);
        
        CmccWifiUtils.logMessage("UserSignInCallback request data=" + requestXml);
        
        UserSignInCallback callback = new UserSignInCallback("user_signin_list_info");
        Hashtable<String,String> headers = new Hashtable<String,String>();
        headers.put("Content-Type", "UTF-8");
        // The timeout is 20000 ms and is set on the shared client before each post.
        this.httpClient.setTimeout(20000L);
        this.lastRequestId = this.httpClient.post(this.url, headers, requestXml, requestXml.length(), callback);
      }
    }
    catch (Exception e) {}
  }
  
  class UserSignInCallback
    implements IAspHttpCallback
  {
    private String eventType;
    
    public UserSignInCallback(String eventType)
    {
      this.eventType = eventType;
    }
    
    @Override
    public void handleRequestComplete(int reqId, int respId, Hashtable headers, InputStream in, int extra) {
      LogUtil2.logInfo(UserSignInListRequester.this.logTag, "UserSignInCallback  handleRequestComplete---id:" + 
        reqId + "    arg1:" + respId + 
        "    arg2:" + headers + "    input:" + in + 
        "    arg4:" + extra);
      // When no header could be delivered, this flag becomes the last listener argument. It is
      // false for a null stream, a configuration or SAX error, a missing header or an unexpected
      // event type.
      boolean parsed = true;
      // A request id of -1 leads to no listener call at all.
      if (reqId != -1)
      {
        List<UserSignInListModule> signInList;
        if (in != null)
        {
          SAXParserFactory factory = SAXParserFactory.newInstance();
          try
          {
            String responseXml = XmlUtils.readStream(in, "UTF-8");
            LogUtil2.logInfo(UserSignInListRequester.this.logTag, "UserSignInCallback response=" + responseXml);
            CmccWifiUtils.logMessage("UserSignInCallback response=" + responseXml);
            ByteArrayInputStream input = new ByteArrayInputStream(responseXml.getBytes());
            disableExternalEntities(factory);
            SAXParser parser = factory.newSAXParser();
            if (eventType.equals("user_signin_list_info")) {
              SignInListParser signInParser = new SignInListParser();
              parser.parse(input, signInParser);
              ResponseHeader header = signInParser.getHeader();
              String total = signInParser.getTotal();
              signInList = signInParser.getSignInList();
              // Code 0 sends the parser, list and total. Any other code sends only the header.
              // Both branches return here and skip the generic event below.
              if (header != null) {
                if (header.getCode() == 0) {
                  UserSignInListRequester.this.listener.onExtendedEvent(eventType, header, signInParser, signInList, total, false);
                } else {
                  UserSignInListRequester.this.listener.onExtendedEvent(eventType, header, null, null, null, false);
                }
                return;
              }else{
            	  parsed = false;
              }
            }else{
            	parsed = false;
            }
          }
          catch (ParserConfigurationException e) {
            parsed = false;
          }
          catch (SAXException e) {
        	parsed = false;
            e.printStackTrace();
          }
          catch (IOException e) {
            // a read failure leaves the flag set
          }             
        }else{
        	parsed = false;
        }
        // Reached only when no header was delivered, so the listener gets just the event type and
        // the flag.
        UserSignInListRequester.this.listener.onExtendedEvent(eventType, null, null, null, null,parsed);
      }
    }
    
    @Override
    public void handleRequestError(int reqId, int errCode) {
      LogUtil2.logInfo("UserSignInCallback handleRequestError", "arg0:" + reqId + "    arg1:" + errCode);
      // Transport errors give no data and a true flag, the same as the read-failure path above.
      UserSignInListRequester.this.listener.onExtendedEvent(eventType, null, null, null, null,true);
    }
  }
}
