/*
 * Requests a verification code (an image URL plus an ID) from a configurable HTTPS endpoint,
 * either asynchronously through HttpClientHandler or synchronously through G3Http. Both paths
 * build the same XML request with RequestBuilder and serialize it with XmlUtils before posting. On
 * the asynchronous path, the inner VerifyCodeHttpCallback parses the reply with
 * VerifyCodeResponseHandler and reports it to the IBizCallback given to setCallback. requestId
 * tracks the single pending request so setCancel can abort it. The synchronous path,
 * indirectGetVerify, parses the reply itself and returns the URL and ID in a map.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.http.G3Http;
import com.chinamobile.cmccwifi.http.request.RequestBuilder;
import com.chinamobile.cmccwifi.http.response.BaseHandlerNew;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.http.response.VerifyCodeResponseHandler;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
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

public class VerifyCodeHelper extends BaseHelper
{

    private String TAG = "VerifyCodeHelper";

    private HttpClientHandler httpHandler;

    /**
     * Serves both as the log prefix and as the event key handed to the callback;
     * VerifyCodeHttpCallback only parses a reply when its event equals this string.
     */
    private final String EVENT_VERIFY_INFO = "query_verify_code";

    /**
     * -1 means no request is pending; post sets it and setCancel resets it.
     */
    private int requestId = -1;

    /**
     * Both callback methods call this listener, so it must be set before sendPostGetVerifyCode is
     * used.
     */
    private IBizCallback callback;

    /**
     * Endpoint for both request paths; setHost replaces the whole URL, not only the host part.
     */
    private String VERIFY_CODE_API = "https://verify.example:8443/AcquireVerifycode";

    public VerifyCodeHelper()
    {
    }

    /**
     * Only this constructor creates httpHandler, which sendPostGetVerifyCode and setCancel need;
     * indirectGetVerify uses G3Http instead and works after the no-argument constructor.
     */
    public VerifyCodeHelper(String host)
    {
        // The host goes to BaseHelper, but VERIFY_CODE_API keeps its default until setHost is
        // called.
        super(host, null);
        httpHandler = new HttpClientHandler();
    }

    @Override
    public void setHost(String host)
    {
        VERIFY_CODE_API = host;
    }

    public void setCallback(IBizCallback cb)
    {
        this.callback = cb;
    }

    public void setCancel()
    {
        // Cancels only when an id is recorded, then resets it so a second call does nothing.
        if (requestId != -1) {
            httpHandler.cancel(requestId);
            requestId = -1;
        }
    }

    // 请求数据
    public void sendPostGetVerifyCode(RequestHeaderNewModule requestHeaderModule, String account, String bizType,
            String serviceinterface, String verifyCodeType)
    {
        // Any exception while building or posting ends the call with no request sent and no
        // callback notification.
        try {
            Document doc = RequestBuilder.sendPostGetVerifyCode(requestHeaderModule, account, bizType, serviceinterface,
                    verifyCodeType);
            // A null request document likewise sends nothing and notifies nobody.
            if (doc != null) {
                String data = XmlUtils.toXmlString(doc);
                Utils.writeLargeLog(EVENT_VERIFY_INFO + " url=" + VERIFY_CODE_API);
                RunLogCat.i(TAG, EVENT_VERIFY_INFO + " data=" + data);
                Utils.writeLargeLog(EVENT_VERIFY_INFO + " data=" + data);
                VerifyCodeHttpCallback verifyCallback = new VerifyCodeHttpCallback(EVENT_VERIFY_INFO);
                Hashtable hash = new Hashtable();
                hash.put("Content-Type", "UTF-8");
                hash.put("User-Agent", "CMCCWIFI");
                // The 20000 ms timeout is set on the shared handler before every post.
                httpHandler.setTimeout(20000);
                // The returned id is kept for setCancel; the answer arrives later through
                // verifyCallback. The length passed is the character count of data.
                requestId = httpHandler.post(VERIFY_CODE_API, hash, data, data.length(), verifyCallback);
                Utils.writeLog("VerifyCode : " + data);
            }
        } catch (Exception e) {

        }
    }
    
    /*
     * 同步请求,返回检验码的url和ID
     * */
    public HashMap<String,String> indirectGetVerify(RequestHeaderNewModule requestHeaderModule, String account, String bizType,
            String serviceinterface, String verifyCodeType){
        // Stays null unless the server answers and its header code is 0.
        HashMap<String, String> map = null;
        try {
            Document doc = RequestBuilder.sendPostGetVerifyCode(requestHeaderModule, account, bizType, serviceinterface,
                    verifyCodeType);
            if (doc != null) {
                String data = XmlUtils.toXmlString(doc);
                Utils.writeLargeLog(EVENT_VERIFY_INFO + " url=" + VERIFY_CODE_API);
                RunLogCat.i(TAG, EVENT_VERIFY_INFO + " data=" + data);
                Utils.writeLargeLog(EVENT_VERIFY_INFO + " data=" + data);
                VerifyCodeHttpCallback verifyCallback = new VerifyCodeHttpCallback(EVENT_VERIFY_INFO);
                Hashtable hash = new Hashtable();
                hash.put("Content-Type", "UTF-8");
                hash.put("User-Agent", "CMCCWIFI");
                G3Http httpConn = new G3Http();
                // Blocks until the reply arrives, so callers run this off the UI thread, as
                // WLANPackageHelperNew does from its worker thread.
                String historyResp = httpConn.VerifyCodepost(VERIFY_CODE_API, data,true,"utf-8");
                if(historyResp!=null){
                    map = parseHistoryRspXmlString(historyResp);
                }else
                    map = null;
            }
        } catch (Exception e) {
            map = null ;
            e.printStackTrace();
        }
      return map;
    }
    /**
     * Parses with the same VerifyCodeResponseHandler as the asynchronous path. It returns keys
     * "verifyCodeUrl" and "verifyCodeID" only when the header code is 0 and null otherwise; a
     * missing header throws inside the try and also yields null.
     */
    private HashMap<String, String> parseHistoryRspXmlString(String xmlStr){
        
        HashMap<String, String> map ;
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        
        try {
           
            // getBytes uses the platform default charset.
            InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
            SAXParser parser = saxFactory.newSAXParser();
            VerifyCodeResponseHandler handler = new VerifyCodeResponseHandler();
            parser.parse(inputStream, handler);
            ResponseHeader header = handler.getResponseHeader();             
            //判断返回code,为0为成功
            if(header.getCode()==0)
            {
                map = new HashMap<String,String>();
                map.put("verifyCodeUrl",handler.getVerifyCodeInfo().getVerifyCodeUrl());
                map.put("verifyCodeID",handler.getVerifyCodeInfo().getVerifyCodeId());
            }else{
                map=null;
            }
        } catch (Exception ex) {
            map = null;
            ex.printStackTrace();
        }
        return map;
    }
    /**
     * One instance is made per request; mEvent selects which response parser is used.
     */
    class VerifyCodeHttpCallback implements IAspHttpCallback
    {
        private String mEvent;

        public VerifyCodeHttpCallback(String eventType)
        {
            mEvent = eventType;
        }

        @Override
        public void handleRequestComplete(int id, int result, Hashtable headers,
                InputStream input, int length)
        {

            RunLogCat.i("VerifyCodeHttpCallback  handleRequestComplete", "id:" + id + "    arg1:" + result
                    + "    arg2:" + headers + "    input:" + input + "    arg4:" + length);
            // A completion with id -1 is ignored without notifying the listener.
            if (id != -1) {
                if (input != null) {
                    SAXParserFactory saxFactory = SAXParserFactory.newInstance();
                    try {
                        // The stream is read into a string first so it can be logged, then parsed
                        // again from its bytes.
                        String response = XmlUtils.readStream(input, "UTF-8");
                        RunLogCat.i(TAG, "VerifyCodeHttpCallback response=" + response);
                        Utils.writeLargeLog("VerifyCodeHttpCallback response=" + response);
                        InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                        SAXParser parser = saxFactory.newSAXParser();
                        if (mEvent.equals(EVENT_VERIFY_INFO)) {
                            BaseHandlerNew handler = new VerifyCodeResponseHandler();
                            parser.parse(inputStream, handler);
                            ResponseHeader header = handler.getResponseHeader();
                            // Whenever a header is present, the listener receives the header and
                            // handler whatever the code, so it must check header.getCode() itself;
                            // the return skips the failure notification below.
                            if (header != null) {
                                if (header.getCode() == 0) {
                                    callback.notifyEvent(mEvent, header, handler, null, true);
                                } else {
                                    callback.notifyEvent(mEvent, header, handler, null, true);
                                }
                                return;
                            }
                        }
                    } catch (ParserConfigurationException e) {
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                    }
                }
                // Reached when input is null, the event is unknown, the header is missing, or
                // reading or parsing throws; a null header therefore tells the listener the
                // request failed.
                callback.notifyEvent(mEvent, null, null, null, true);
            }
        }

        @Override
        public void handleRequestError(int requestId, int errorCode)
        {
            RunLogCat.i("VerifyCodeHttpCallback handleRequestError", "arg0:" + requestId + "    arg1:" + errorCode);
            // Transport errors reach the listener in the same form as an unreadable reply.
            callback.notifyEvent(mEvent, null, null, null, true);
        }

    }
}
