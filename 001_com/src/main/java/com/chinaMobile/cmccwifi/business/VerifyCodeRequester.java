/*
 * Asks a verification-code service for a code URL and id, either asynchronously or on the calling
 * thread. sendVerifyCodeRequest posts the built XML through HttpClientHandler and hands the parsed
 * VerifyCode handler to the EventListener through VerifyCodeCallback. requestVerifyCode posts
 * through HttpDataTransfer and returns the map built by parseVerifyCodeResponse. Both build the
 * same request document from the header module and four strings, and both post to url.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.network.HttpDataTransfer;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.BaseResponseHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.response.VerifyCode;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class VerifyCodeRequester
  extends BaseHelper
{
  private EventListener listener;
  private int lastRequestId = -1;
  private String logTag = "VerifyCodeHelper";
  private String url = "https://verify.example:8443/AcquireVerifycode";
  private final String eventType = "query_verify_code";
  private HttpClientHandler httpClient;
  
  /**
   * Leaves httpClient null. requestVerifyCode does not use httpClient, but sendVerifyCodeRequest
   * posts through it.
   */
  public VerifyCodeRequester() {}
  
  public VerifyCodeRequester(String host)
  {
    super(host, null);
    this.httpClient = new HttpClientHandler();
  }
  
  @Override
  public void setHost(String host)
  {
    // Replaces the whole request url with the argument and does not call BaseHelper.setHost, so
    // the value is used as a complete endpoint.
    this.url = host;
  }
  
  public void setListener(EventListener eventListener)
  {
    this.listener = eventListener;
  }
  
  /**
   * Turns off external entities and external DTD loading. It is called before each newSAXParser
   * below so the parser inherits these settings.
   */
  private static void disableExternalEntities(SAXParserFactory factory)
    throws ParserConfigurationException, SAXException
  {
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  }
  
  /**
   * The result comes back later on the listener through VerifyCodeCallback. Any exception while
   * building or posting is dropped, and no event is sent.
   */
  public void sendVerifyCodeRequest(RequestHeaderNewModule requestHeader, String first, String second, String third, String fourth)
  {
    try
    {
      Document document = RequestXmlBuilder.createVerifyCodeDocument(requestHeader, first, second, third, fourth);
      if (document != null)
      {
        String requestXml = XmlUtils.toXmlString(document);
        CmccWifiUtils.logInfo("query_verify_code url=" + this.url);
        LogUtil2.logInfo(this.logTag, "query_verify_code data=" + requestXml);
        CmccWifiUtils.logInfo("query_verify_code data=" + requestXml);
        VerifyCodeCallback callback = new VerifyCodeCallback("query_verify_code");
        Hashtable<String,String> headers = new Hashtable<String,String>();
        headers.put("Content-Type", "UTF-8");
        headers.put("User-Agent", "PORTALCLIENT");
        this.httpClient.setTimeout(20000L);
        this.lastRequestId = this.httpClient.post(this.url, headers, requestXml, requestXml.length(), callback);
        
        CmccWifiUtils.logMessage("VerifyCode : " + requestXml);
      }
    }
    catch (Exception e) { }
  }
  
  /**
   * Waits for the response string before returning. It returns null if the document is null, the
   * transfer returns null, or anything throws.
   */
  public HashMap<String, String> requestVerifyCode(RequestHeaderNewModule requestHeader, String first, String second, String third, String fourth)
  {
    try
    {
      Document document = RequestXmlBuilder.createVerifyCodeDocument(requestHeader, first, second, third, fourth);
      if (document != null)
      {
        String requestXml = XmlUtils.toXmlString(document);
        CmccWifiUtils.logInfo("query_verify_code url=" + this.url);
        LogUtil2.logInfo(this.logTag, "query_verify_code data=" + requestXml);
        CmccWifiUtils.logInfo("query_verify_code data=" + requestXml);
        
        Hashtable<String,String> headers = new Hashtable<String,String>();
        headers.put("Content-Type", "UTF-8");
        headers.put("User-Agent", "PORTALCLIENT");
        String retXml = new HttpDataTransfer().postAsCmccWifi(this.url, requestXml, true, "utf-8");
        if (retXml != null)
        {
          return parseVerifyCodeResponse(retXml);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Returns a map with the keys verifyCodeUrl and verifyCodeID only when the header code is 0. For
   * example, code 0 with info present gives both entries, and code 1 gives null. A missing header
   * or missing info throws a NullPointerException, which the catch turns into null.
   */
  private HashMap<String, String> parseVerifyCodeResponse(String xml)
  {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    try
    {
      ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes());
      disableExternalEntities(factory);
      SAXParser parser = factory.newSAXParser();
      VerifyCode verifyCode = new VerifyCode();
      parser.parse(input, verifyCode);
      if (verifyCode.getHeader().getCode() == 0)
      {
        HashMap<String,String> result = new HashMap<String,String>();
        result.put("verifyCodeUrl", verifyCode.getVerifyCodeInfo().getVerifyCodeUrl());
        result.put("verifyCodeID", verifyCode.getVerifyCodeInfo().getVerifyCodeId());
        return result;
      }
      return null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  class VerifyCodeCallback
    implements IAspHttpCallback
  {
    private String eventType;
    
    public VerifyCodeCallback(String eventType)
    {
      this.eventType = eventType;
    }
    
    @Override
    public void handleRequestComplete(int reqId, int respId, Hashtable headers, InputStream in, int extra)
    {
      LogUtil2.logInfo("VerifyCodeHttpCallback  handleRequestComplete", "id:" + reqId + "    arg1:" + respId + "    arg2:" + headers + "    input:" + in + "    arg4:" + extra);
      // A request id of -1 leads to no listener call.
      if (reqId != -1) {
        if (in != null)
        {
          SAXParserFactory factory = SAXParserFactory.newInstance();
          try
          {
            String responseXml = XmlUtils.readStream(in, "UTF-8");
            LogUtil2.logInfo(VerifyCodeRequester.this.logTag, "VerifyCodeHttpCallback response=" + responseXml);
            CmccWifiUtils.logInfo("VerifyCodeHttpCallback response=" + responseXml);
            ByteArrayInputStream input = new ByteArrayInputStream(responseXml.getBytes());
            disableExternalEntities(factory);
            SAXParser parser = factory.newSAXParser();
            if (this.eventType.equals("query_verify_code"))
            {
              BaseResponseHandler handler = new VerifyCode();
              parser.parse(input, handler);
              ResponseHeader response = handler.getHeader();
              // Both branches make the same call, so the listener gets the handler even for a
              // nonzero code and must check response.getCode() itself. The return skips the
              // fallback event below.
              if (response != null) {
                if (response.getCode() == 0) {
                  VerifyCodeRequester.this.listener.onEvent(this.eventType, response, handler, null, true);
                } else {
                  VerifyCodeRequester.this.listener.onEvent(this.eventType, response, handler, null, true);
                }
                return;
              }
            }
          }catch (ParserConfigurationException e)
          {
          }catch (SAXException e)
          {
            e.printStackTrace();
          }catch (IOException e)
          {
          }
        }
		// This fallback covers a null stream, a read or parse failure, a missing header, or an
		// event type other than query_verify_code. The listener gets no header or handler, and the
		// flag is true as on every other path.
		VerifyCodeRequester.this.listener.onEvent(this.eventType, null, null, null, true);
      }
    }
    
    @Override
    public void handleRequestError(int reqId, int errCode) {
      LogUtil2.logInfo("VerifyCodeHttpCallback handleRequestError", "arg0:" + reqId + "    arg1:" + errCode);
      
      // Transport errors reach the listener in the same form as the fallback above: null arguments
      // and a true flag.
      VerifyCodeRequester.this.listener.onEvent(this.eventType, null, null, null, true);
    }
  }
}
