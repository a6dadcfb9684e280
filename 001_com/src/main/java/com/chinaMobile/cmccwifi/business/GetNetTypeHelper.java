/*
 * Posts an XML request header to a fixed service to learn the network type and reports the outcome
 * through the EventListener set by setListener. getNetType turns the RequestHeaderModule into an
 * XML string and posts it with a 20-second timeout and an inner callback tagged "getNetType". The
 * callback reads the reply, SAX-parses it with NetTypeXmlParser and calls onEvent once.
 * setListener must be called before a reply arrives, because both callback methods call the
 * listener without a null check.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.NetTypeXmlParser;
import com.chinamobile.cmccwifi.response.ResponseHeader;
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
 * 用于请求是否是IPV6地址请求的类
 */
public class GetNetTypeHelper {
    private final String netTypeTag = "getNetType";
    private String logTag = "GetTypeHelper";
    private EventListener listener;
    /**
     * Holds the id returned by the last post, or -1 before any post; the callback tests its own
     * requestId argument, not this field.
     */
    private int requestId = -1;
    /**
     * One client serves every request of this helper, and the timeout is set on it again before
     * each post.
     */
    private HttpClientHandler httpClient = new HttpClientHandler();
    

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

   

    /**
     * 请求上网类型
     * 
     * @param headerModule
     *            请求头信息
     */
    public synchronized void getNetType(RequestHeaderModule headerModule) {
        String url;
        // Any exception while building or posting is swallowed, so the listener gets no event for
        // a request that never went out.
        try {
            /*获取打包好的xml*/
            Document requestDoc = RequestXmlBuilder.createHeaderDocument(headerModule);
            // If the builder returns null, nothing is sent and no event fires.
            if (requestDoc != null) {
            	/*把xml转成string*/
                String data = XmlUtils.toXmlString(requestDoc);
                LogUtil2.logInfo(logTag,"getNetType data="+data);
                CmccWifiUtils.logMessage("getNetType data="+data);
                url = "https://wlan.portal.example:7443/interface/judgeIPV6Address.service";
                /*将请求xml与http请求回调相关联,执行post*/
                GetNetTypeHttpCallback callback = new GetNetTypeHttpCallback(netTypeTag);
                Hashtable<String, String> headers = new Hashtable<String, String>();
                headers.put("Content-Type", "UTF-8");
                httpClient.setTimeout(20000L);
                requestId =httpClient.post(url, headers, data, data.length(), callback);
                
            }
        } catch (Exception e) {
        }

    }

    /**
     * 处理获取上网方式返回
     */
    class GetNetTypeHttpCallback implements IAspHttpCallback {
        /**
         * Tag handed back to the listener as the event name; it also selects which parser reads
         * the reply.
         */
        private String requestTag;

        public GetNetTypeHttpCallback(String requestTag) {
            super();
            this.requestTag = requestTag;
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream input, int bodyLength) {
            LogUtil2.logInfo("handleRequestComplete", "id:"+requestId+"    arg1:"+statusCode+"    arg2:"+headers+"    input:"+input+"    arg4:"+bodyLength);
            // An id of -1 ends handling without notifying the listener.
            if (requestId == -1) {
                return;
            }
            boolean isError;
            if (input != null) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                isError=true;
                try {
                    // The whole body is read into a string first so it can be logged, then wrapped
                    // again as a byte stream for the SAX parser.
                    String netTypeString = XmlUtils.readStream(input, "UTF-8");
                    LogUtil2.logInfo(logTag, "GetNetTypeHttpCallback response="+netTypeString);
                    CmccWifiUtils.logMessage(logTag+"GetNetTypeHttpCallback   response="+netTypeString);
                    /*对返回的xml进行解析*/
                    InputStream stringInput = new ByteArrayInputStream(netTypeString.getBytes());

                    SAXParser parser = factory.newSAXParser();

                    // Only the "getNetType" tag is parsed; any other tag skips to the generic
                    // event at the end.
                    if (requestTag.equals(netTypeTag)) {
                        NetTypeXmlParser handler = new NetTypeXmlParser();
                        parser.parse(stringInput, handler);
                        ResponseHeader rspHeader = handler.getHeader();
                        
                        if (rspHeader != null) {
                            // Code 0 gives the listener the header plus the parsed net-type
                            // result; any other code gives the header with no result. Both
                            // branches return, so the generic event below is not sent as well.
                            if(rspHeader.getCode()==0){
                               
                                listener.onEvent(requestTag, rspHeader,handler.getNetTypeResult(), null, false);
                           } else {
                                // 请求失败
                                listener.onEvent(requestTag, rspHeader,null, null, false);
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
            // Reached when there was no body, no header could be parsed, or a parse exception was
            // caught; the listener receives no header or result.
            listener.onEvent(requestTag, null, null, null, isError);
        }

        @Override
        public void handleRequestError(int requestId, int errorCode) {
            LogUtil2.logInfo("GetNetTypeHttpCallback handleRequestError", "arg0:"+requestId+"    arg1:"+errorCode);

            // Transport errors always report with no data and the error flag set to true.
            listener.onEvent(requestTag, null, null, null, true);

        }

    }

}
