/*
 * Builds DOM request documents for a generic request, a login and a logout. Each builder first
 * gets a RequestHeadBean from RequestHeadBuilder using the context and httpData. It then creates a
 * fresh document whose root receives the header element from appendHeadNodes, and appends the body
 * fields in a fixed order. Body values come from httpData with fallbacks, fixed codes, the device
 * MAC and the caller's arguments. A ParserConfigurationException yields null, so callers must
 * check the result.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;

import com.chinamobile.cmccwifi.bean.RequestHeadBean;
import com.chinamobile.cmccwifi.define.PamNode;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML请求报文生成工具。
 *
 * 所有方法均为静态方法，不允许实例化。
 */
public class XmlRequestBuilder {

    public static final String TAG = "ab";

    private XmlRequestBuilder() {
    }

    /**
     * 构建通用请求 XML 文档。
     *
     * @param context   应用 Context
     * @param httpData  请求参数 JSONObject，可为 null
     */
    public static Document buildRequestXml(Context context, JSONObject httpData) {
        // The header is built outside the try, so only failures in creating the document are
        // turned into null.
        RequestHeadBean head = RequestHeadBuilder.buildRequestHead(context, httpData);
        try {
            // A new factory and builder are created on each call; nothing is shared between
            // requests.
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.newDocument();
            Element root = doc.createElement("root");
            doc.appendChild(root);
            appendHeadNodes(doc, root, head);
            return doc;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构建登录请求 XML 文档。
     *
     * @param appToken  token
     * @param accountNo 账号（作为 accountNo 使用）
     * @param context   应用 Context
     * @param httpData  请求参数 JSONObject，可为 null
     */
    public static Document buildLoginXml(String appToken, String accountNo, Context context, JSONObject httpData) {
        RequestHeadBean head = RequestHeadBuilder.buildRequestHead(context, httpData);

        // 从 httpData 中取各字段
        String wlanAcName = "";
        String wlanUserIp = "";
        String wlanAcIp = "";
        String wlanSsid = "";
        String wlanAcssid = "";
        // With httpData null, every field stays "", including wlanSsid. With httpData present but
        // lacking "ssid", wlanSsid gets the fixed default instead. For example,
        // {"wlanacssid":"AC1"} leaves wlanAcName "" and later writes "AC1" as the wlanSsid
        // element.
        if (httpData != null) {
            wlanAcName = httpData.optString("wlanacname", "");
            wlanUserIp = httpData.optString("wlanuserip", "");
            wlanAcIp = httpData.optString("wlanacip", "");
            wlanSsid = httpData.optString("ssid", "CMCC-WEB");
            wlanAcssid = httpData.optString("wlanacssid", "");
        }

        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.newDocument();

            // <root>
            Element root = doc.createElement("root");
            doc.appendChild(root);

            // 请求头
            appendHeadNodes(doc, root, head);

            // <accountNo>
            root.appendChild(createElementWithText(doc, "accountNo", accountNo));

            // <passWord>
            root.appendChild(createElementWithText(doc, "passWord", ""));

            // <bizType>
            root.appendChild(createElementWithText(doc, "bizType", "02"));

            // <mac>
            root.appendChild(createElementWithText(doc, "mac", CmccWifiUtils.getMacAddress(context)));

            // <wlanAcName>
            root.appendChild(createElementWithText(doc, "wlanAcName", wlanAcName));

            // <wlanUserIp>
            root.appendChild(createElementWithText(doc, "wlanUserIp", wlanUserIp));

            // <loginType>
            root.appendChild(createElementWithText(doc, "loginType", "3"));

            // <wlanSsid> -- wlanacssid 不为空则使用它，否则回退到 ssid
            if (!wlanAcssid.equals("")) {
                root.appendChild(createElementWithText(doc, "wlanSsid", wlanAcssid));
            } else {
                root.appendChild(createElementWithText(doc, "wlanSsid", wlanSsid));
            }

            // <token>
            root.appendChild(createElementWithText(doc, "token", appToken));

            return doc;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构建退出登录请求 XML 文档。
     *
     * @param accountNo 账号（作为 accountNo 使用）
     * @param context   应用 Context
     * @param httpData  请求参数 JSONObject，可为 null
     */
    public static Document buildLogoutXml(String accountNo, Context context, JSONObject httpData) {
        RequestHeadBean head = RequestHeadBuilder.buildRequestHead(context, httpData);

        String wlanAcName = "";
        String wlanUserIp = "";
        String wlanAcIp = "";
        String wlanAcssid = "";
        String wlanSsid = "";
        // Same extraction and defaults as buildLoginXml; the logout body leaves out passWord,
        // loginType and token.
        if (httpData != null) {
            wlanAcName = httpData.optString("wlanacname", "");
            wlanUserIp = httpData.optString("wlanuserip", "");
            wlanAcIp = httpData.optString("wlanacip", "");
            wlanSsid = httpData.optString("ssid", "CMCC-WEB");
            wlanAcssid = httpData.optString("wlanacssid", "");
        }

        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.newDocument();

            // <root>
            Element root = doc.createElement("root");
            doc.appendChild(root);

            // 请求头
            appendHeadNodes(doc, root, head);

            // <accountNo>
            root.appendChild(createElementWithText(doc, "accountNo", accountNo));

            // <bizType>
            root.appendChild(createElementWithText(doc, "bizType", "02"));

            // <mac>
            root.appendChild(createElementWithText(doc, "mac", CmccWifiUtils.getMacAddress(context)));

            // <wlanAcName>
            root.appendChild(createElementWithText(doc, "wlanAcName", wlanAcName));

            // <wlanUserIp>
            root.appendChild(createElementWithText(doc, "wlanUserIp", wlanUserIp));

            // <wlanSsid>
            if (!wlanAcssid.equals("")) {
                root.appendChild(createElementWithText(doc, "wlanSsid", wlanAcssid));
            } else {
                root.appendChild(createElementWithText(doc, "wlanSsid", wlanSsid));
            }

            return doc;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }
    }

    // -------------------------------------------------------------------------
    // 辅助方法
    // -------------------------------------------------------------------------

    /**
     * 将 RequestHeadBean 的所有字段追加为 root 下请求头节点的子节点。
     */
    public static Node appendHeadNodes(Document doc, Element root, RequestHeadBean head) {
        // The header element is attached to root first and then filled with 26 children in a fixed
        // order, with tag names taken from PamNode. head must not be null, since its getters are
        // called directly; the header element is returned.
        Element sdkService = doc.createElement(PamNode.requestHeader);
        root.appendChild(sdkService);

        sdkService.appendChild(createElementWithText(doc, PamNode.sequence, head.getSequence()));
        sdkService.appendChild(createElementWithText(doc, PamNode.version, head.getVersion()));
        sdkService.appendChild(createElementWithText(doc, PamNode.timeZone, head.getTimeZone()));
        sdkService.appendChild(createElementWithText(doc, PamNode.dst, head.getDst()));
        sdkService.appendChild(createElementWithText(doc, PamNode.timeStamp, head.getTimestamp()));
        sdkService.appendChild(createElementWithText(doc, PamNode.terminalType, head.getTerminalType()));
        sdkService.appendChild(createElementWithText(doc, PamNode.iccid, head.getIccid()));
        sdkService.appendChild(createElementWithText(doc, PamNode.imsi, head.getImsi()));
        sdkService.appendChild(createElementWithText(doc, PamNode.imei, head.getImei()));
        sdkService.appendChild(createElementWithText(doc, PamNode.ua, head.getUa()));
        sdkService.appendChild(createElementWithText(doc, PamNode.screen, head.getScreen()));
        sdkService.appendChild(createElementWithText(doc, PamNode.osPlatform, head.getOsPlatform()));
        sdkService.appendChild(createElementWithText(doc, PamNode.osVersion, head.getOsVersion()));
        sdkService.appendChild(createElementWithText(doc, PamNode.deviceAppVersion, head.getAppVersion()));
        sdkService.appendChild(createElementWithText(doc, PamNode.appType, head.getAppType()));
        sdkService.appendChild(createElementWithText(doc, PamNode.appName, head.getAppName()));
        sdkService.appendChild(createElementWithText(doc, PamNode.deviceWlanSsid, head.getWlanSsid()));
        sdkService.appendChild(createElementWithText(doc, PamNode.deviceProvinceId, head.getProvinceId()));
        sdkService.appendChild(createElementWithText(doc, PamNode.wlanRssi, head.getWlanRssi()));
        sdkService.appendChild(createElementWithText(doc, PamNode.deviceMac, head.getMac()));
        sdkService.appendChild(createElementWithText(doc, PamNode.deviceWlanAcName, head.getWlanAcName()));
        sdkService.appendChild(createElementWithText(doc, PamNode.wlanUserIp, head.getWlanUserIp()));
        sdkService.appendChild(createElementWithText(doc, PamNode.wlanAcIp, head.getWlanAcIp()));
        sdkService.appendChild(createElementWithText(doc, PamNode.lac, head.getLac()));
        sdkService.appendChild(createElementWithText(doc, PamNode.channelCode, head.getChannelCode()));
        sdkService.appendChild(createElementWithText(doc, PamNode.ak, head.getAk()));

        return sdkService;
    }

    /**
     * 创建带文本内容的子元素，value 为 null 时不追加文本节点。
     */
    private static Element createElementWithText(Document doc, String tagName, Object value) {
        // Any non-null value becomes text through String.valueOf, so an Integer 5 becomes "5" and
        // a Boolean true becomes "true".
        Element element = doc.createElement(tagName);
        if (value != null) {
            element.appendChild(doc.createTextNode(String.valueOf(value)));
        }
        return element;
    }
}
