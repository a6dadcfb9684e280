/*
 * Sends a present-coin request: a token header document built from the request header and a target
 * string is posted over HTTP to the presentCoin service on the configured host, and the outcome
 * goes to a TaskListener. The inner callback parses the reply with HeaderResponseHandler and calls
 * onTask exactly once per completion or error, with the SessionInfo header when one was parsed and
 * null otherwise. The listener must be set before any response arrives.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.TaskListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.HeaderResponseHandler;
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

public class PresentCoinHelper extends BaseNetHelper {
    /**
     * Used both to tag the callback and to pick its parse branch.
     */
    private final String presentCoinAction ="evnent_presentcoin";
    private HttpClientHandler httpClient;
    private String logTag ="PresentCoinHelper";
    private String url = "http://wlan.operator.example/wlanscore/presentCoin.service";
    private TaskListener listener;


    /***
     * 初始化金币分享请求
     *
     * @param host
     *            服务器地址
     */
    public PresentCoinHelper(String host) {
        super(host, null);
        // Built from host here and rebuilt in setHost, so the url always follows the current host.
        url = "http://" + host + "/wlanscore/presentCoin.service";
        httpClient = new HttpClientHandler();
    }

    @Override
    public void setHost(String host) {
        super.setHost(host);
        url = "http://" + host + "/wlanscore/presentCoin.service";
    }

    /***
     * 设置监听
     *
     * @param listener
     *            结果回调
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /***
     * 分享金币接口
     *
     * @param request
     *            请求头信息
     * @param target
     *            请求参数
     */
    public void presentCoin(RequestHeaderModule request, String target) {
        Document doc;
        try {
            // target is placed in the token header document together with the request header.
            doc = RequestXmlBuilder.createTokenHeaderDocument(request, target);
            if (doc != null) {
                String data = XmlUtils.toXmlString(doc);
                CmccWifiUtils.logMessage("presentcoin url="+url);
                LogUtil2.logInfo(logTag,"presentcoin url="+url);

                LogUtil2.logInfo(logTag, "presentcoin data=" + data);
                CmccWifiUtils.logMessage("presentcoin data="+data);
                PresentCoinHttpCallback callback = new PresentCoinHttpCallback(presentCoinAction);
                Hashtable<String, String> headers = new Hashtable<String, String>();
                // 告知服务器，客户端的编码信息
                headers.put("Content-Type", "UTF-8");
                httpClient.setTimeout(20 * 1000);
                // The returned request id is not kept; the callback does not track requests.
                httpClient.post(url, headers, data, data.length(), callback);
            }
        } catch (Exception e) {

        }
    }

    class PresentCoinHttpCallback implements IAspHttpCallback {
        private String actionName;

        public PresentCoinHttpCallback(String actionName) {
            this.actionName = actionName;
        }

        @Override
        public void handleRequestComplete(int id, int statusCode, Hashtable headers, InputStream input, int bodyLength) {
            LogUtil2.logInfo("PresentCoinHttpCallback  handleRequestComplete",
                    "id:" + id + "    arg1:" + statusCode + "    arg2:" + headers + "    input:" + input + "    arg4:" + bodyLength);
            // An id of -1 or a missing body skips parsing and goes straight to the null event.
            if (id != -1 && input != null) {
                SAXParserFactory sf = SAXParserFactory.newInstance();
                try {
                    // 禁止解析外部实体
                    sf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    sf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // 解析器不支持这些特性
                }
                try {
                    // The whole body is read into a string first so it can be logged before
                    // parsing.
                    String response = XmlUtils.readStream(input, "UTF-8");
                    LogUtil2.logInfo(logTag, "PresentCoinHttpCallback response=" + response);
                    InputStream responseinput = new ByteArrayInputStream(response.getBytes());
                    SAXParser sp = sf.newSAXParser();
                    HeaderResponseHandler ph;
                    if (actionName.equals(presentCoinAction)) {
                        ph = new HeaderResponseHandler();
                        sp.parse(responseinput, ph);
                        SessionInfo header = ph.getHeader();
                        if (header != null) {
                            // The header is passed whatever its result code, so the listener must
                            // check it itself.
                            listener.onTask(actionName, header, null);
                            return;
                        }
                    }
                } catch (ParserConfigurationException e) {

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {

                }
            }
            // Reached on missing input, parse failures or a missing header; the listener gets null
            // for both header and extra data.
            listener.onTask(actionName, null, null);

        }

        @Override
        public void handleRequestError(int requestId, int errorCode) {
            // Transport errors look like a failed parse to the listener; errorCode is not passed
            // on.
            listener.onTask(actionName, null, null);
        }

    }
}
