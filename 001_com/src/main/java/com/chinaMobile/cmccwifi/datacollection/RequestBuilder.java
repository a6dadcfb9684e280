/*
 * Builds the XML DOM document that is posted when collected data is uploaded. Each uploadData
 * overload creates a fresh document with a "root" element and fills a requestHeader child from a
 * RequestData through requestHeader. When both the service and message inputs are non-empty, it
 * then adds an infList holding one inf per service entry. The array and List overloads produce the
 * same tree, and both use createElement to make an element and add a text child only for non-null
 * values. Nothing is kept between calls, so each call returns an independent document, or null
 * when no DocumentBuilder can be configured.
 */
package com.chinamobile.cmccwifi.datacollection;

import com.chinamobile.cmccwifi.network.RequestData;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * RequestBuilder <br>
 * 功能: http 请求XML文档生成器. <br>
 */
public class RequestBuilder {

    /**
     * Element names for each entry inside infList; E_BIZMESSAGE is written as "infMessage" and
     * holds the entry's payload.
     */
    private static final String E_INF = "inf";
    private static final String E_INFNAME = "infName";
    private static final String E_ZIPTYPE = "zipType";
    private static final String E_BIZMESSAGE = "infMessage";

    private static final String E_INFLIST = "infList";

    /**
     * 上报采集数据
     */
    static Document uploadData(RequestData requestHeaderModule,String[] serviceList, String[] msgList) {
        // Prepare XML to be posted
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document document = docBuilder.newDocument();

            Element root = document.createElement("root");
            document.appendChild(root);
            
            //requestHeader
            requestHeader(document,root,requestHeaderModule);

            // The infList element is added only when both inputs are non-null and non-empty;
            // otherwise the document holds just the header. Iteration follows serviceList and
            // reads msgList at the same index, so msgList must have at least as many entries as
            // serviceList, and any extra messages are ignored.
            if (null != serviceList && serviceList.length > 0 && null != msgList && msgList.length > 0) {
                Element infList = document.createElement(E_INFLIST);
                root.appendChild(infList);
                for (int i = 0; i < serviceList.length; i++) {
                    Element inf = document.createElement(E_INF);
                    inf.appendChild(createElement(document, E_INFNAME, serviceList[i]));
                    // zipType is written as the fixed text "1" for every entry.
                    inf.appendChild(createElement(document, E_ZIPTYPE, "1"));

                    // A null or empty message leaves the inf entry with only infName and zipType.
                    // Non-empty text goes into a CDATA section, so characters such as < and & are
                    // written without entity escaping when serialized.
                    if (null != msgList[i] && msgList[i].length() > 0) {
                        CDATASection cdata = document.createCDATASection(msgList[i]);
                        Element e = document.createElement(E_BIZMESSAGE);
                        e.appendChild(cdata);
                        inf.appendChild(e);
                    }
                    infList.appendChild(inf);
                }
            }

            return document;
        } catch (ParserConfigurationException e) {
            // On a parser configuration failure the stack trace is printed and the method returns
            // null, so callers must check for null before sending.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上报采集数据
     */
    static Document uploadData(RequestData requestHeaderModule,List<String> serviceList, List<String> msgList) {
        // Prepare XML to be posted
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document document = docBuilder.newDocument();

            Element root = document.createElement("root");
            document.appendChild(root);
            
            //requestHeader
            requestHeader(document,root,requestHeaderModule);

            // Same rules as the array overload: both lists are checked for null and emptiness, and
            // msgList.get(i) must exist for every index of serviceList.
            if (null != serviceList && serviceList.size() > 0 && null != msgList && msgList.size() > 0) {
                Element infList = document.createElement(E_INFLIST);
                root.appendChild(infList);
                for (int i = 0; i < serviceList.size(); i++) {
                    Element inf = document.createElement(E_INF);
                    inf.appendChild(createElement(document, E_INFNAME, serviceList.get(i)));
                    inf.appendChild(createElement(document, E_ZIPTYPE, "1"));

                    if (null != msgList.get(i) && msgList.get(i).length() > 0) {
                        CDATASection cdata = document.createCDATASection(msgList.get(i));
                        Element e = document.createElement(E_BIZMESSAGE);
                        e.appendChild(cdata);
                        inf.appendChild(e);
                    }
                    infList.appendChild(inf);
                }
            }

            return document;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the requestHeader element to root and returns it.
     */
    public static Node requestHeader(Document doc, Element root, RequestData requestHeaderModule) {
        // The header element is appended to root first and then filled, so its children appear in
        // the order of the calls below. requestHeaderModule must be non-null because its getters
        // are called directly.
        Node node = root.appendChild(createElement(doc, "requestHeader", null));

        // These fields are always written; a null getter result yields an empty element rather
        // than leaving it out, because createElement skips the text node for null.
        node.appendChild(createElement(doc, "sequence", requestHeaderModule.getSequence()));
        node.appendChild(createElement(doc, "version", requestHeaderModule.getVersion()));
        node.appendChild(createElement(doc, "timestamp", requestHeaderModule.getTimestamp()));
        node.appendChild(createElement(doc, "terminalType", requestHeaderModule.getTerminalType()));
        // Optional fields are added only when non-null and non-empty, so they are left out rather
        // than written as empty elements.
        if (null != requestHeaderModule.getMobileNo() && requestHeaderModule.getMobileNo().length() > 0)
            node.appendChild(createElement(doc, "mobileNo", requestHeaderModule.getMobileNo()));
        if (null != requestHeaderModule.getIccid() && requestHeaderModule.getIccid().length() > 0)
            node.appendChild(createElement(doc, "iccid", requestHeaderModule.getIccid()));
        if (null != requestHeaderModule.getImsi() && requestHeaderModule.getImsi().length() > 0)
            node.appendChild(createElement(doc, "imsi", requestHeaderModule.getImsi()));
        if (null != requestHeaderModule.getImei() && requestHeaderModule.getImei().length() > 0)
            node.appendChild(createElement(doc, "imei", requestHeaderModule.getImei()));
        if (null != requestHeaderModule.getUa() && requestHeaderModule.getUa().length() > 0)
            node.appendChild(createElement(doc, "ua", requestHeaderModule.getUa()));
        if (null != requestHeaderModule.getScreen() && requestHeaderModule.getScreen().length() > 0)
            node.appendChild(createElement(doc, "screen", requestHeaderModule.getScreen()));

        node.appendChild(createElement(doc, "osPlatform", requestHeaderModule.getOsPlatform()));
        node.appendChild(createElement(doc, "osVersion", requestHeaderModule.getOsVersion()));
        node.appendChild(createElement(doc, "appVersion", requestHeaderModule.getAppVersion()));
        node.appendChild(createElement(doc, "appName", requestHeaderModule.getAppName()));

        if (null != requestHeaderModule.getWlanSsid() && requestHeaderModule.getWlanSsid().length() > 0)
            node.appendChild(createElement(doc, "wlanSsid", "<![CDATA[" + requestHeaderModule.getWlanSsid() + "]]>"));
        if (null != requestHeaderModule.getWlanMacAddress() && requestHeaderModule.getWlanMacAddress().length() > 0)
            node.appendChild(createElement(doc, "apMac", requestHeaderModule.getWlanMacAddress()));
        if (null != requestHeaderModule.getMac() && requestHeaderModule.getMac().length() > 0)
            node.appendChild(createElement(doc, "mac", requestHeaderModule.getMac()));
        // provinceId, like channelCode and ak further down, is written even when its value is
        // null.
        node.appendChild(createElement(doc, "provinceId", requestHeaderModule.getProvinceId()));
        if (null != requestHeaderModule.getWlanRssi() && requestHeaderModule.getWlanRssi().length() > 0)
            node.appendChild(createElement(doc, "wlanRssi", requestHeaderModule.getWlanRssi()));
        if (null != requestHeaderModule.getWlanAcName() && requestHeaderModule.getWlanAcName().length() > 0)
            node.appendChild(createElement(doc, "wlanAcName", requestHeaderModule.getWlanAcName()));
        if (null != requestHeaderModule.getWlanUserIp() && requestHeaderModule.getWlanUserIp().length() > 0)
            node.appendChild(createElement(doc, "wlanUserIp", requestHeaderModule.getWlanUserIp()));
        if (null != requestHeaderModule.getWlanAcIp() && requestHeaderModule.getWlanAcIp().length() > 0)
            node.appendChild(createElement(doc, "wlanAcIp", requestHeaderModule.getWlanAcIp()));
        if (null != requestHeaderModule.getWlanNasid() && requestHeaderModule.getWlanNasid().length() > 0)
            node.appendChild(createElement(doc, "wlanNasid", requestHeaderModule.getWlanNasid()));
        if (null != requestHeaderModule.getLac() && requestHeaderModule.getLac().length() > 0)
            node.appendChild(createElement(doc, "lac", requestHeaderModule.getLac()));

        node.appendChild(createElement(doc, "channelCode", requestHeaderModule.getChannelCode()));
        node.appendChild(createElement(doc, "ak", requestHeaderModule.getAk()));

        return node;
    }

    /**
     * Creates an element named eleName and, for a non-null value, adds one text child from
     * String.valueOf, so an Integer 5 becomes "5"; for null it returns an empty element.
     */
    private static Element createElement(Document doc, String eleName, Object value) {
        Element e = doc.createElement(eleName);
        if (null != value) {
            e.appendChild(doc.createTextNode(String.valueOf(value)));
        }
        return e;
    }

}
