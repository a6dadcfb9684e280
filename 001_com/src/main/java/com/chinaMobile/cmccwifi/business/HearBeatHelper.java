/*
 * Sends XML requests for an online heartbeat and for auth-failure feedback by HTTPS POST, then
 * parses each XML reply with SAX in the inner callback and reports the result to the registered
 * IScoreCallback. Both request methods share one HttpClientHandler, a 20-second timeout and the
 * requestId field, which setCancel uses to abort the latest post. The callback is used without a
 * null check, so setCallback must be called before any response or error arrives. The heartbeat
 * endpoint is rebuilt from the host in the constructor and in setHost.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.event.IScoreCallback;
import com.chinamobile.cmccwifi.http.request.RequestBuilder;
import com.chinamobile.cmccwifi.http.response.BaseHandlerScoreNew;
import com.chinamobile.cmccwifi.http.response.ResponseHeaderScoreNew;
import com.chinamobile.cmccwifi.http.response.ScoreResponseHandler;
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

public class HearBeatHelper extends BaseHelper {

    private String TAG = "HearBeatHelper";
    private final String EVENT_HEART_BEAT = "EVENT_HEART_BEAT";
    private String SCORE_API = "https://portal.example:7443/wlanscore/onlineHeartBeat.service";
    /**
     * Id of the most recently posted request, or -1 when none is tracked; each new post overwrites
     * it, so only the last request can be cancelled.
     */
    private int requestId = -1;
    private HttpClientHandler httpHandler;
    private IScoreCallback callback;

    public HearBeatHelper(String host) {
        super(host, null);
        SCORE_API = "https://" + host + ":7443/wlanscore/onlineHeartBeat.service";
        httpHandler = new HttpClientHandler();
    }
    
    @Override
    public void setHost(String host) {
    	super.setHost(host);
    	// Keeps the endpoint in step with the host so later heartbeats go to the new host.
    	SCORE_API = "https://" + host + ":7443/wlanscore/onlineHeartBeat.service";
    }

    public void setCallback(IScoreCallback cb) {
        callback = cb;
    }

    public void setCancel() {
        if (requestId != -1) {
            // After cancelling, the id is reset to -1 so a repeated call does nothing.
            httpHandler.cancel(requestId);
            requestId = -1;
        }

    }

    /**
     * 在线心跳
     */
    public void heartBeatOnline(String accountInfo, RequestHeaderModule requestHeaderModule) {

        Document doc;
        try {
            // When the builder returns null nothing is posted and requestId keeps its previous
            // value.
            doc = RequestBuilder.heartBeatOnlineRequestHead(accountInfo, requestHeaderModule);

            if (doc != null) {
                String data = XmlUtils.toXmlString(doc);
                Utils.writeLog("heartBeatOnline url=" + SCORE_API);
                RunLogCat.i(TAG, "heartBeatOnline url=" + SCORE_API);
                RunLogCat.i(TAG, "heartBeatOnline data=" + data);
                Utils.writeLog("heartBeatOnline data=" + data);
                ScoreHttpCallback scoreCallback = new ScoreHttpCallback(EVENT_HEART_BEAT);
                Hashtable hash = new Hashtable();
                // The header map carries the key Content-Type with the value "UTF-8".
                hash.put("Content-Type", "UTF-8");
                // 设置超时时间
                httpHandler.setTimeout(20 * 1000);
                // The returned id is stored so setCancel can abort this request.
                requestId = httpHandler.post(SCORE_API, hash, data, data.length(), scoreCallback);
            }

        } catch (Exception e) {

        }
    	
    }

    /**
     * 认证失败反馈
     */
    public void authFailFeedback(String url,String accountInfo, String reApplyAccount,
            String errorCode, String errorDesc, RequestHeaderModule requestHeaderModule) {

        Document doc;
        try {
            // Unlike the heartbeat, this posts to the caller's url, but the callback is tagged
            // EVENT_HEART_BEAT, so its reply is parsed and reported the same way.
            doc = RequestBuilder.authFailFeedback(accountInfo, reApplyAccount, errorCode, errorDesc,
                    requestHeaderModule);

            if (doc != null) {
                String data = XmlUtils.toXmlString(doc);
                Utils.writeLog("authFailFeedback url=" + url);
                RunLogCat.i(TAG, "authFailFeedback url=" + url);
                RunLogCat.i(TAG, "authFailFeedback data=" + data);
                Utils.writeLog("authFailFeedback data=" + data);
                ScoreHttpCallback scoreCallback = new ScoreHttpCallback(EVENT_HEART_BEAT);
                Hashtable hash = new Hashtable();
                hash.put("Content-Type", "UTF-8");
                // 设置超时时间
                httpHandler.setTimeout(20 * 1000);
                requestId = httpHandler.post(url, hash, data, data.length(), scoreCallback);
            }

        } catch (Exception e) {

        }
        
        
    }

    /**
     * Turns HTTP completion or failure into one notifyEvent call on the outer callback, tagged
     * with the event name given at construction.
     */
    class ScoreHttpCallback implements IAspHttpCallback {

        private String mEvent;

        public ScoreHttpCallback(String eventType) {
            mEvent = eventType;
        }

        @Override
        public void handleRequestComplete(int id, int statusCode, Hashtable headers, InputStream input,
                int bodyLength) {
            RunLogCat.i("ScoreHttpCallback  handleRequestComplete", "id:" + id + "    arg1:" + statusCode
                    + "    arg2:" + headers + "    input:" + input + "    arg4:" + bodyLength);
            ResponseHeaderScoreNew responseHeader = null;
            BaseHandlerScoreNew responseHandler = null;
            boolean isUploadError = false; // 是否上传失败

            // A completion with id -1 is dropped without any notification.
            if (id == -1) {
                return;
            }

            if (input != null) {

                SAXParserFactory saxFactory = SAXParserFactory.newInstance();

                try {
                    // The body is read fully as UTF-8 so it can be logged, then turned back into
                    // bytes with the platform default charset for the SAX parser.
                    String response = XmlUtils.readStream(input, "UTF-8");
                    RunLogCat.i(TAG, "ScoreHttpCallback response=" + response);
                    Utils.writeLog("ScoreHttpCallback response=" + response);
                    InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                    SAXParser parser = saxFactory.newSAXParser();
                    if (mEvent.equals(EVENT_HEART_BEAT)) {
                        responseHandler = new ScoreResponseHandler();
                        parser.parse(inputStream, responseHandler);
                        responseHeader = responseHandler.getResponseHeader();
                        if (responseHeader != null) {
                            
                            // A code of 0 also passes the handler so the receiver can read the
                            // parsed body; any other code sends only the header.
                            if (responseHeader.getCode() == 0) {
                                callback.notifyEvent(mEvent, responseHeader, responseHandler, null,
                                        isUploadError);
                                return;
                            } else {
                                callback.notifyEvent(mEvent, responseHeader, null, null,
                                        isUploadError);
                                return;
                            }
                        } 
                    }
                } catch (ParserConfigurationException e) {

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // Only a read failure sets the upload-error flag; parser setup and SAX errors
                    // fall through with it still false.
                    isUploadError = true;
                }
            }

            // Reached when there is no body, no parsed header, a different event name or an
            // exception; it reports a null header.
            callback.notifyEvent(mEvent, null, null, null, isUploadError);
            return;

        }

        @Override
        public void handleRequestError(int requestId, int errorCode) {
            RunLogCat.i("ScoreHttpCallback handleRequestError", "arg0:" + requestId + "    arg1:" + errorCode);
            // Transport errors are always reported as upload errors with no header or handler.
            callback.notifyEvent(mEvent, null, null, null, true);
        }

    }

}
