/*
 * Sends online heartbeats and authentication-failure reports as XML POSTs and reports the replies
 * through a TypedEventListener. heartBeatOnline builds an account-info document and posts it to
 * heartBeatUrl; authFailFeedback builds a failure document and posts it to a URL the caller gives.
 * Both use a ScoreHttpCallback with the same tag, so the listener sees one event name for either
 * request and each reply is parsed with ScoreInfoXmlHandler. setListener must be called first,
 * since the callback calls the listener without a null check.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.TypedEventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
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

/**
 * 用于在线心跳的类
 */
public class HeartBeatHelper extends BaseNetHelper {
    private final String heartBeatEventTag = "EVENT_HEART_BEAT";
    private String logTag = "HearBeatHelper";
    private String heartBeatUrl = "https://wlan.portal.example:7443/wlanscore/onlineHeartBeat.service";
    /**
     * Holds the id of the last post from either method, or -1 before any post.
     */
    private int requestId = -1;
    private TypedEventListener listener;
    /**
     * One client is shared by both request methods, and the timeout is set on it again before each
     * post.
     */
    private HttpClientHandler httpClient=new HttpClientHandler();

    public HeartBeatHelper(String host) {
        // The host goes to BaseNetHelper, with null as its second argument.
        super(host, null);
    }

    @Override
    public void setHost(String host) {
        super.setHost(host);
        // heartBeatUrl is set to the same fixed address again, so the host passed in only reaches
        // the base class.
        heartBeatUrl = "https://wlan.portal.example:7443/wlanscore/onlineHeartBeat.service";
    }

    public void setListener(TypedEventListener listener) {
        this.listener = listener;
    }

    /**
     * 在线心跳
     */
    public void heartBeatOnline(String accountId, RequestHeaderModule headerModule) {

        // Any exception while building or posting is swallowed, and the listener gets no event.
        try {
           

            // accountId and the header module are passed to the builder as given.
            Document requestDoc = RequestXmlBuilder.createAccountInfoDocument(accountId, headerModule);
            if (requestDoc != null) {
                String data = XmlUtils.toXmlString(requestDoc);
                CmccWifiUtils.logMessage("heartBeatOnline url="+heartBeatUrl);
                LogUtil2.logInfo(logTag,"heartBeatOnline url="+heartBeatUrl);
                LogUtil2.logInfo(logTag,"heartBeatOnline data="+data);
                CmccWifiUtils.logMessage("heartBeatOnline data="+data);
                ScoreHttpCallback callback = new ScoreHttpCallback(heartBeatEventTag);
                Hashtable<String, String> headers = new Hashtable<String, String>();
                headers.put("Content-Type", "UTF-8");
                httpClient.setTimeout(20000L);
                requestId =httpClient.post(heartBeatUrl, headers, data, data.length(), callback);
                
                
                
            }

        } catch (Exception e) {

        }

    }

    /**
     * 认证失败上报
     */
    public void authFailFeedback(String reportUrl, String networkInfo, String type, String reason, String failureTime, RequestHeaderModule headerModule) {
        // As with the heartbeat, a failure here is swallowed and no event follows.
        try {
            Document requestDoc = RequestXmlBuilder.createApplyFailureDocument(
                    networkInfo, type, reason, failureTime, headerModule);
            if (requestDoc != null) {
                String data = XmlUtils.toXmlString(requestDoc);
                CmccWifiUtils.logMessage("authFailFeedback url="+reportUrl);
                LogUtil2.logInfo(logTag,"authFailFeedback url="+reportUrl);
                LogUtil2.logInfo(logTag,"authFailFeedback data="+data);
                CmccWifiUtils.logMessage("authFailFeedback data="+data);
                // The heartbeat tag is reused, so a reply to this report reaches the listener
                // under "EVENT_HEART_BEAT" and goes through the same parsing.
                ScoreHttpCallback callback = new ScoreHttpCallback(heartBeatEventTag);
                Hashtable<String, String> headers = new Hashtable<String, String>();
                headers.put("Content-Type", "UTF-8");
                httpClient.setTimeout(20000L);
                requestId =httpClient.post(reportUrl, headers, data, data.length(), callback);
            }

        } catch (Exception e) {
        	
        }

    }

    /**
     * 处理在线心跳返回
     */
    class ScoreHttpCallback implements IAspHttpCallback {
        private String requestTag;

        public ScoreHttpCallback(String requestTag) {
            super();
            this.requestTag = requestTag;
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream input, int bodyLength) {
            LogUtil2.logInfo("ScoreHttpCallback  handleRequestComplete", "id:"+requestId+"    arg1:"+statusCode+"    arg2:"+headers+"    input:"+input+"    arg4:"+bodyLength);
            // An id of -1 ends handling without notifying the listener.
            if (requestId == -1) {
                return;
            }
            boolean isError;
            if (input != null) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                isError=true;
                try {
                    // The body is read into a string so it can be logged, then wrapped again as a
                    // byte stream for the SAX parser.
                    String netTypeString = XmlUtils.readStream(input, "UTF-8");
                    LogUtil2.logInfo(logTag, "ScoreHttpCallback response="+netTypeString);
                    CmccWifiUtils.logMessage("ScoreHttpCallback response="+netTypeString);
                    InputStream stringInput = new ByteArrayInputStream(netTypeString.getBytes());

                    SAXParser parser = factory.newSAXParser();

                    // Both request methods create callbacks with this tag, so replies from this
                    // helper always take the parsing branch.
                    if (requestTag.equals(heartBeatEventTag)) {
                        ScoreInfoXmlHandler handler = new ScoreInfoXmlHandler();
                        parser.parse(stringInput, handler);

                        SessionInfo rspHeader =handler.getHeader();
                        if (rspHeader != null) {
                            // Status 0 passes the handler itself as data, so the listener can read
                            // whatever it parsed; any other status passes only the session info.
                            // Both branches return, so the generic event below is not sent as
                            // well.
                            if (rspHeader.getStatus() == 0) {
                                //成功
                            	 listener.onTypedEvent(requestTag, rspHeader,handler, null, false);
                            } else {
                                listener.onTypedEvent(requestTag, rspHeader, null, null, false);
                            }
                            return;
                        }
                    }
                    isError=false;
                } catch (ParserConfigurationException e) {
                	isError=false;
                } catch (SAXException e) {
                    e.printStackTrace();
                    isError=false;
                } catch (IOException e) {
                }
           }else{
        	   isError=false;
           }
            // Reached when there was no body, no session info was parsed, or a parse exception was
            // caught; the listener receives no data.
            listener.onTypedEvent(requestTag, null, null, null, isError);
        }

        @Override
        public void handleRequestError(int requestId, int errorCode) {
            LogUtil2.logInfo("ScoreHttpCallback handleRequestError", "arg0:"+requestId+"    arg1:"+errorCode);
            
            // Transport errors always report with no data and the error flag set to true.
            listener.onTypedEvent(requestTag, null, null, null, true);
        }

    }
}
