/*
 * Sends a "query_business_info" request as XML to the package-info service and reports the parsed
 * reply through an EventListener. setCallback must be called before a response can arrive, because
 * both callback methods call it without a null check. queryBusinessInfo builds the XML document,
 * posts it with a 20-second timeout and hands a BusinessHttpCallback to the HTTP handler. That
 * callback reads the body, parses it with PackageListResponseHandler and maps the outcome onto a
 * single onEvent call: a header plus handler, a header alone, or no header with an error flag.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.BaseResponseHandler;
import com.chinamobile.cmccwifi.response.PackageListResponseHandler;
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
 * 业务信息查询请求类
 */
public class BusinessInfoQuery extends BaseNetHelper {

    /** 请求类型 */
    final private String queryType = "query_business_info";
    private EventListener callback;
    private String tag = "BusinessHelper";
    /**
     * Requests in this class are posted through this handler, not the inherited httpHandler.
     */
    private HttpClientHandler httpClient;
    /** 请求url */
    private String serviceUrl;
    /**
     * Holds the id returned by the last post; it stays -1 until a request has been sent.
     */
    private int requestId = -1;

    /**
     * Passing a null context to the base class creates the inherited handler without a token
     * header; serviceUrl is a fixed address that does not depend on the given host.
     */
    public BusinessInfoQuery(String host) {
        super(host, null);
        serviceUrl = "https://portal.example:7443/interface/syncWlanPackageInfo.service";
        httpClient = new HttpClientHandler();
    }

    @Override
    public void setHost(String host) {
        super.setHost(host);
        // The service URL is set back to the same fixed address, so changing the host does not
        // change where queries are posted.
        serviceUrl = "https://portal.example:7443/interface/syncWlanPackageInfo.service";
    }

    public void setCallback(EventListener listener) {
        this.callback = listener;
    }

    /**
     * Builds the request document from the header module and the vid, oid and visitType values.
     * When the document is null nothing is sent. Any exception while building or posting is caught
     * here, and in that case the callback gets no event.
     */
    public void queryBusinessInfo(RequestHeaderModule headerModule,
            String vid, String oid, String visitType) {
        try {
            // 封装xml数据
            Document document = RequestXmlBuilder.createBelongToDocument(
                    headerModule, vid, oid, visitType);
            if (document != null) {
                String datas = XmlUtils.toXmlString(document);
                CmccWifiUtils.logInfo("queryBusinessInfo utl=" + serviceUrl);
                LogUtil2.logInfo(tag, "queryBusinessInfo data=" + datas);
                CmccWifiUtils.logInfo("queryBusinessInfo data=" + datas);
                BusinessHttpCallback httpCallback = new BusinessHttpCallback(queryType);
                Hashtable<String, String> header = new Hashtable<String, String>();
                header.put("Content-Type", "UTF-8");
                // The 20000 ms timeout is applied on every call, just before the post.
                httpClient.setTimeout(20000);
                requestId = httpClient.post(serviceUrl, header, datas,
                        datas.length(), httpCallback);
            }
        } catch (Exception e) {

        }
    }

    class BusinessHttpCallback implements IAspHttpCallback {

        private String queryType;

        public BusinessHttpCallback(String queryType) {
            this.queryType = queryType;
        }

        @Override
        public void handleRequestComplete(int id, int statusCode, Hashtable headers, InputStream input,
                int bodyLength) {
            LogUtil2.logInfo("BusinessHttpCallback  handleRequestComplete",
                    "id:" + id + "    arg1:" + statusCode + "    arg2:" + headers
                            + "    input:" + input + "    arg4:" + bodyLength);
            // An id of -1 produces no callback at all.
            if (id == -1) {
                return;
            }
            // The final onEvent flag ends up true only for an IOException while reading the body;
            // parser configuration or SAX failures and a null body all report false, the same as a
            // normal fall-through.
            boolean errorHappened = true;
            if (input != null) {
                SAXParserFactory saxParserFactory = SAXParserFactory
                        .newInstance();
                try {
                    String response = XmlUtils
                            .readStream(input, "UTF-8");
                    LogUtil2.logInfo(tag, "BusinessHttpCallback response="
                            + response);
                    CmccWifiUtils.logInfo("BusinessHttpCallback response="
                            + response);
                    // The response text is turned back into bytes with the platform default
                    // charset before SAX parsing.
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(
                            response.getBytes());

                    SAXParser xmlParser = saxParserFactory.newSAXParser();
                    if (queryType.equals("query_business_info")) {
                        BaseResponseHandler handler = new PackageListResponseHandler();
                        // 开始解析XML数据
                        xmlParser.parse(inputStream, handler);
                        ResponseHeader header = handler.getHeader();
                        if (header != null) {
                            // A code of 0 passes the handler so the listener can read the package
                            // list; any other code passes only the header; either way the return
                            // skips the final generic event.
                            if (header.getCode() == 0) {
                                callback.onEvent(queryType,
                                        header,
                                        handler,
                                        null, false);
                            } else {
                                callback.onEvent(queryType, header, null, null,
                                        false);
                            }
                            return;
                        }
                    }
                    errorHappened = false;
                } catch (ParserConfigurationException e) {
                    errorHappened = false;
                } catch (SAXException e) {
                    e.printStackTrace();
                    errorHappened = false;
                } catch (IOException e) {
                    errorHappened = true;
                }
            } else {
                errorHappened = false;
            }

            // Reached when there was no body, the header was null, the query type did not match,
            // or parsing threw; the listener then gets no header or handler, only the error flag.
            callback.onEvent(queryType, null, null, null, errorHappened);
        }

        @Override
        public void handleRequestError(int requestId, int errorCode) {
            LogUtil2.logInfo("BusinessHttpCallback handleRequestError", "arg0:"
                    + requestId + "    arg1:" + errorCode);
            // Transport failures always report the error flag as true with no header or handler.
            callback.onEvent(queryType, null, null, null, true);
        }
    }
}
