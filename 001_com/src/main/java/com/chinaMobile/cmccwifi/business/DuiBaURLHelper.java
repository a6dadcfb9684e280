/*
 * Builds a request document asking for a points-mall login URL, posts it as XML over HTTP, and
 * passes the parsed result to an ICheckInCallBack. duibaurlInfo serializes the document from
 * RequestBuilder and posts it asynchronously to DUIBA_API. The inner DuiBaHttpCallback later
 * parses the reply with DuiBaUrlResponseHandler and calls notifyEvent once per completed or failed
 * request. setCallback must be called before any reply arrives, because both callback paths call
 * notifyEvent on the shared callback field without a null check.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.event.ICheckInCallBack;
import com.chinamobile.cmccwifi.http.request.RequestBuilder;
import com.chinamobile.cmccwifi.http.response.DuiBaUrlResponseHandler;
import com.chinamobile.cmccwifi.http.response.ResponseHeaderScoreNew;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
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

public class DuiBaURLHelper extends BaseHelper {
    private String                  TAG = "DuiBaURLHelper";
    
    private final String EVENT_DUIBAURL = "evnent_duibaurl";

    private HttpClientHandler httpHandler;
    private String DUIBA_API = "http://wlan.operator.example/wlanscore/getDeuibaloginUrl.service";

    private ICheckInCallBack callback;
    //缓存一个异步请求id，以便中途能够取消
    private int requestId;
    
    public DuiBaURLHelper(String host){
        super(host,null);
        httpHandler = new HttpClientHandler();
    }
    @Override
    public void setHost(String host){
        super.setHost(host);
        // Only the host part changes, while the scheme and service path stay fixed, so the host
        // string is inserted verbatim and may carry a port.
        DUIBA_API="http://"+host+"/wlanscore/getDeuibaloginUrl.service";

    }
    public void setCallback(ICheckInCallBack cb){
        this.callback = cb;
    }
    /**
     * If RequestBuilder returns null or anything throws before the post, the method returns
     * silently and the callback is never notified.
     */
    public void duibaurlInfo(RequestHeaderModule requestHeaderModule,String appkey,String redirect){
        try {
            Document doc = RequestBuilder.queryDuiBaUrl(requestHeaderModule, appkey, redirect);
            if (doc != null) {
                String data =XmlUtils.toXmlString(doc);
                Utils.writeLog("duibaurl url="+(DUIBA_API));
                RunLogCat.i(TAG, "duibaurl url="+(DUIBA_API));
                RunLogCat.i(TAG, "duibaurl data="+(data));
                Utils.writeLog("duibaurl data="+(data));
                
                DuiBaHttpCallback businessCallback = new DuiBaHttpCallback(EVENT_DUIBAURL);
                Hashtable hash = new Hashtable<String, String>();
                hash.put("Content-Type", "UTF-8");
                // The timeout is set on the shared handler on every call: 20000 ms, which is 20
                // seconds.
                httpHandler.setTimeout(20000L);
                // The returned id overwrites any earlier one, so only the latest request can be
                // cancelled through this field.
                requestId = httpHandler.post(DUIBA_API, hash, data, data.length(), businessCallback);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Keeps the event name so the reply goes to the matching parser, and reads the outer callback
     * field when the reply arrives rather than when the request is sent.
     */
    class DuiBaHttpCallback implements IAspHttpCallback{
        private String mEvent;

        public DuiBaHttpCallback(String event) {
            mEvent = event;
        }

        @Override
        public void handleRequestComplete(int requestId, int statusCode, Hashtable headers,
                InputStream input, int bodyLength) {
            
            RunLogCat.i("DuiBaHttpCallback  handleRequestComplete", "id:" + requestId
                    + "    arg1:" + statusCode + "    arg2:" + headers + "    input:"
                    + input + "    arg4:" + bodyLength);
            // A requestId of -1 or a missing body skips parsing and falls through to the null
            // notification at the end.
            if (requestId != -1 && input != null) {
                SAXParserFactory saxFcatory = SAXParserFactory.newInstance();
                try {
                    // External general and parameter entities and external DTD loading are turned
                    // off before the server's reply is parsed.
                    saxFcatory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxFcatory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    saxFcatory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    String reponse=XmlUtils.readStream(input,"UTF-8");
                    RunLogCat.i(TAG,"DuiBaHttpCallback response="+reponse);
                    // The body is read fully into a string first so it can be logged, then wrapped
                    // again as a stream for the parser.
                    InputStream in = new ByteArrayInputStream(reponse.getBytes());
                    SAXParser parser = saxFcatory.newSAXParser();

                    if (mEvent.equals(EVENT_DUIBAURL)) {
                        DuiBaUrlResponseHandler queryDuiBaurlResponse = new DuiBaUrlResponseHandler();
                        parser.parse(in, queryDuiBaurlResponse);
                        ResponseHeaderScoreNew response = queryDuiBaurlResponse.getResponseHeader();
                        String DuiBaUrl = queryDuiBaurlResponse.getDuiBaUrl();
                        if (response != null) {
                            // Only code 0 passes the parsed URL on; any other code still delivers
                            // the header so the caller can read the error.
                            if(response.getCode()==0){
                                callback.notifyEvent(mEvent, response,DuiBaUrl);
                            }else{
                                callback.notifyEvent(mEvent, response,null);
                            }
                            // Returning here stops the fallback null notification below from
                            // firing a second time.
                            return;
                        }
                    }
                } catch (ParserConfigurationException e) {
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                }
            }
            // Reached on every failure in this method: no body, a parser or IO exception, an
            // unknown event name, or a reply without a response header.
            callback.notifyEvent(mEvent, null,null);

        }

        @Override
        public void handleRequestError(int requestId, int errorCode) {
            // Transport errors give the same event with both arguments null as a failed parse, so
            // callers cannot tell the two apart by the arguments.
            callback.notifyEvent(mEvent, null,null);
        
        }
        
    }
}
