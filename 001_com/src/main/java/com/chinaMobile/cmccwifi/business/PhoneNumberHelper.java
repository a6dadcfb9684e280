/*
 * Queries the user's mobile number by posting an XML request header to a fixed HTTPS service and
 * reporting the parsed answer to an EventListener. queryPhoneNumber builds the XML from a
 * RequestHeaderModule and posts it on the shared client with a 20-second timeout. The inner
 * callback reads the body, parses it with a SAX handler and sends the listener at most one event
 * per completed request. setListener must be called before any response arrives, because both
 * callback methods call the listener without a null check.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.BaseResponseHandler;
import com.chinamobile.cmccwifi.response.PhoneNumberResponseHandler;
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

public class PhoneNumberHelper extends BaseNetHelper {
    private final String queryAction ="query_phone_number";
    private int requestId;
    private HttpClientHandler httpClient;
    private String logTag ="PhoneNumberHelper";
    private String url ="https://wlan.operator.example:7443/interface/getMobileNo.service";
    private EventListener listener;

    /***
     * 初始化
     *
     * @param host
     *            服务器地址
     */
    public PhoneNumberHelper(String host) {
        super(host, null);
        // Stays -1 until a post returns an id.
        requestId =-1;
        httpClient =new HttpClientHandler();
    }

    @Override
    public void setHost(String host) {
        super.setHost(host);
        // The host only reaches the base class; url is always reset to the same fixed service
        // address.
        url = "https://wlan.operator.example:7443/interface/getMobileNo.service";
    }

    /***
     * 设置监听
     *
     * @param listener
     *            结果回调
     */
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /***
     * 查询手机号码接口
     *
     * @param request
     *            请求头信息
     */
    public synchronized void queryPhoneNumber(RequestHeaderModule request ) {
        Document doc;
        try {
            doc = RequestXmlBuilder.createHeaderDocument(request );
            // If no header document is built, nothing is sent and the listener never hears back.
            if (doc != null) {
                String data = XmlUtils.toXmlString(doc);
                LogUtil2.logInfo(logTag, "getMyPhoneNumber data=" + data);
                CmccWifiUtils.logMessage("getMyPhoneNumber data=" + data);
                PhoneNumberHttpCallback callback = new PhoneNumberHttpCallback(queryAction);
                Hashtable<String, String> headers = new Hashtable<String, String>();
                // 告知服务器，客户端的编码信息
                headers.put("Content-Type", "UTF-8");
                httpClient.setTimeout(20 * 1000);
                requestId = httpClient.post(url, headers, data, data.length(), callback);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Carries the action name, so the response branch and every listener event are tagged with the
     * action that started the request.
     */
    class PhoneNumberHttpCallback implements IAspHttpCallback {
        private String actionName;

        public PhoneNumberHttpCallback(String actionName) {
            this.actionName = actionName;
        }

        @Override
        public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream input, int bodyLength) {
            LogUtil2.logInfo(" PhoneNumberHelper handleRequestComplete", "id:" + requestId + "    arg1:" + statusCode + "    arg2:" + headers + "    input:"
                    + input + "    arg4:" + bodyLength);
            // This requestId is the callback parameter, which shadows the outer field; an id of -1
            // produces no event at all.
            if (requestId != -1) {
                boolean result = false;
                if (input != null) {

                    SAXParserFactory sf = SAXParserFactory.newInstance();
                    try {
                        // 禁止解析外部实体
                        sf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        sf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception e) {
                        // 解析器不支持这些特性
                    }
                    // Parsing starts from true; paths that fail to yield a header reset it to
                    // false before the fallback event below.
                    result = true;
                    try {
                        String response = XmlUtils.readStream(input, "UTF-8");
                        LogUtil2.logInfo(logTag, "PhoneNumberHttpCallback response=" + response);
                        CmccWifiUtils.logMessage("PhoneNumberHttpCallback response=" + response);
                        // The body is read into a string once so it can be logged, then re-wrapped
                        // as bytes for the parser; getBytes uses the platform default charset.
                        InputStream responseinput = new ByteArrayInputStream(response.getBytes());
                        SAXParser sp = sf.newSAXParser();
                        BaseResponseHandler ph;
                        if (actionName.equals(queryAction)) {

                            ph = new PhoneNumberResponseHandler();
                            sp.parse(responseinput, ph);
                            ResponseHeader header = ph.getHeader();
                            if (header != null) {
                                // A code of 0 passes the parsed phone number as the third
                                // argument; any other code passes the header alone, so the caller
                                // can read the error code.
                                if (header.getCode() == 0) {
                                    listener.onEvent(actionName, header, ((PhoneNumberResponseHandler) ph).getPhoneNumber(), null, false);
                                } else {
                                    listener.onEvent(actionName, header, null, null, false);
                                }
                                // Returning here keeps the generic event below from also firing.
                                return;
                            }
                        }
                        result = false;
                    } catch (ParserConfigurationException e) {
                        result = false;
                    } catch (SAXException e) {
                        e.printStackTrace();
                        result = false;
                    } catch (IOException e) {
                    }
                }
                // Reached on an empty body, a missing header or a parse failure, always without a
                // header.
                listener.onEvent(actionName, null, null, null, result);

            }
        }

        @Override
        public void handleRequestError(int requestId, int errorCode) {
            LogUtil2.logInfo("PhoneNumberHelper handleRequestError", "arg0:" + requestId + "    arg1:" + errorCode);

            // Transport errors report with the last flag set to true and drop errorCode.
            listener.onEvent(actionName, null, null, null, true);
        }

    }
}
