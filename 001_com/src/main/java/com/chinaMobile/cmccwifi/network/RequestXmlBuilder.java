/*
 * Turns a RequestData plus parallel lists of names and messages into a DOM Document: a root
 * element holding a requestHeader built from the RequestData, then an optional infList with one
 * inf per name. The two buildDocument overloads take the same steps and differ only in array
 * versus List input; both call appendRequestHeader, which makes every element through
 * createTextElement. Some header fields are written every time, empty when null, while others
 * appear only when non-null and non-empty. On ParserConfigurationException the stack trace is
 * printed and null is returned in place of a document.
 */
package com.chinamobile.cmccwifi.network;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RequestXmlBuilder {
    
    /**
     * Builds the tree in memory only and does not serialize it; returns null only when no
     * DocumentBuilder can be created.
     */
    public static Document buildDocument(RequestData requestData, String[] infNames, String[] infMessages) {
        Document document = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.newDocument();
            
            Element root = document.createElement("root");
            document.appendChild(root);
            
            appendRequestHeader(document, root, requestData);
            
            // append inf list
            if (infNames != null && infNames.length > 0 && infMessages != null
                    && infMessages.length > 0) {
                // An infList appears only when both arrays are non-null and non-empty; otherwise
                // the document holds just the header.
                Element infListElement = document.createElement("infList");
                root.appendChild(infListElement);
                
                // Loops over infNames only; infMessages[i] is read for each i, so infMessages
                // needs at least as many entries or an ArrayIndexOutOfBoundsException escapes,
                // since only ParserConfigurationException is caught, and extra messages are
                // ignored.
                for (int i = 0; i < infNames.length; i++) {
                    Element infElement = document.createElement("inf");
                    infElement.appendChild(createTextElement(document, "infName", infNames[i]));
                    // Each inf gets zipType "1" whatever its message holds.
                    infElement.appendChild(createTextElement(document, "zipType", "1"));
                    // A null or empty message yields an inf holding only infName and zipType, with
                    // no infMessage element.
                    if (infMessages[i] != null && infMessages[i].length() > 0) {
                        // Placing the message in a CDATA section keeps its text unescaped in the
                        // tree rather than as an ordinary text node.
                        CDATASection infMessageCdata = document.createCDATASection(infMessages[i]);
                        Element infMessageElement = document.createElement("infMessage");
                        infMessageElement.appendChild(infMessageCdata);
                        infElement.appendChild(infMessageElement);
                    }
                    infListElement.appendChild(infElement);
                }
            }
            
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * Produces the same tree as the array overload; infMessages needs at least infNames.size()
     * entries or get(i) throws IndexOutOfBoundsException, which is not caught here.
     */
    public static Document buildDocument(RequestData requestData, List<String> infNames, List<String> infMessages) {
        Document document = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.newDocument();
            
            Element root = document.createElement("root");
            document.appendChild(root);
            
            appendRequestHeader(document, root, requestData);
            
            // append inf list
            if (infNames != null && infNames.size() > 0 && infMessages != null
                    && infMessages.size() > 0) {
                Element infListElement = document.createElement("infList");
                root.appendChild(infListElement);
                
                for (int i = 0; i < infNames.size(); i++) {
                    Element infElement = document.createElement("inf");
                    infElement.appendChild(createTextElement(document, "infName", infNames.get(i)));
                    infElement.appendChild(createTextElement(document, "zipType", "1"));
                    if (infMessages.get(i) != null && infMessages.get(i).length() > 0) {
                        CDATASection infMessageCdata = document.createCDATASection(infMessages
                                .get(i));
                        Element infMessageElement = document.createElement("infMessage");
                        infMessageElement.appendChild(infMessageCdata);
                        infElement.appendChild(infMessageElement);
                    }
                    infListElement.appendChild(infElement);
                }
            }
            
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * Appends requestHeader to parent and returns it; children appear in the order of the
     * statements below, and each guarded field is left out entirely when null or empty, e.g. a
     * null IMEI yields no imei element.
     */
    public static Node appendRequestHeader(Document document, Element parent, RequestData requestData) {
        // A null value gives an element with no text node, which then serves as the container for
        // the field elements.
        Node headerNode = parent.appendChild(createTextElement(document, "requestHeader", null));
        
        // These first four come from RequestData construction and are written on every call.
        headerNode.appendChild(createTextElement(document, "sequence", requestData.getSequence()));
        headerNode.appendChild(createTextElement(document, "version", requestData.getVersion()));
        headerNode.appendChild(createTextElement(document, "timestamp", requestData.getTimestamp()));
        headerNode.appendChild(createTextElement(document, "terminalType",
                requestData.getTerminalType()));
        if (requestData.getMobileNo() != null && requestData.getMobileNo().length() > 0) {
            headerNode.appendChild(createTextElement(document, "mobileNo", requestData.getMobileNo()));
        }
        if (requestData.getIccid() != null && requestData.getIccid().length() > 0) {
            headerNode.appendChild(createTextElement(document, "iccid", requestData.getIccid()));
        }
        if (requestData.getImsi() != null && requestData.getImsi().length() > 0) {
            headerNode.appendChild(createTextElement(document, "imsi", requestData.getImsi()));
        }
        if (requestData.getImei() != null && requestData.getImei().length() > 0) {
            headerNode.appendChild(createTextElement(document, "imei", requestData.getImei()));
        }
        if (requestData.getUa() != null && requestData.getUa().length() > 0) {
            headerNode.appendChild(createTextElement(document, "ua", requestData.getUa()));
        }
        if(requestData.getScreen() != null && requestData.getScreen().length() > 0){
            headerNode.appendChild(createTextElement(document, "screen", requestData.getScreen()));
        }
        // osPlatform, osVersion, appVersion, appName, provinceId, channelCode and ak have no
        // guard, so each element is present but empty when its value is null.
        headerNode.appendChild(createTextElement(document, "osPlatform", requestData.getOsPlatform()));
        headerNode.appendChild(createTextElement(document, "osVersion", requestData.getOsVersion()));
        headerNode.appendChild(createTextElement(document, "appVersion", requestData.getAppVersion()));
        headerNode.appendChild(createTextElement(document, "appName", requestData.getAppName()));
        if (requestData.getWlanSsid() != null && requestData.getWlanSsid().length() > 0) {
            headerNode.appendChild(createTextElement(document, "wlanSsid", requestData.getWlanSsid()));
        }
        if (requestData.getWlanMacAddress() != null && requestData.getWlanMacAddress().length() > 0) {
            // The value from getWlanMacAddress is written under the element name apMac, not
            // wlanMacAddress.
            headerNode.appendChild(createTextElement(document, "apMac", requestData.getWlanMacAddress()));
        }
        if (requestData.getMac() != null && requestData.getMac().length() > 0) {
            headerNode.appendChild(createTextElement(document, "mac", requestData.getMac()));
        }
        headerNode.appendChild(createTextElement(document, "provinceId", requestData.getProvinceId()));
        if (requestData.getWlanRssi() != null && requestData.getWlanRssi().length() > 0) {
            headerNode.appendChild(createTextElement(document, "wlanRssi", requestData.getWlanRssi()));
        }
        if (requestData.getWlanAcName() != null && requestData.getWlanAcName().length() > 0) {
            headerNode.appendChild(createTextElement(document, "wlanAcName", requestData.getWlanAcName()));
        }
        if (requestData.getWlanUserIp() != null && requestData.getWlanUserIp().length() > 0) {
            headerNode.appendChild(createTextElement(document, "wlanUserIp", requestData.getWlanUserIp()));
        }
        if (requestData.getWlanAcIp() != null && requestData.getWlanAcIp().length() > 0) {
            headerNode.appendChild(createTextElement(document, "wlanAcIp", requestData.getWlanAcIp()));
        }
        if (requestData.getWlanNasid() != null && requestData.getWlanNasid().length() > 0) {
            headerNode.appendChild(createTextElement(document, "wlanNasid", requestData.getWlanNasid()));
        }
        if (requestData.getLac() != null && requestData.getLac().length() > 0) {
            headerNode.appendChild(createTextElement(document, "lac", requestData.getLac()));
        }
        headerNode.appendChild(createTextElement(document, "channelCode", requestData.getChannelCode()));
        headerNode.appendChild(createTextElement(document, "ak", requestData.getAk()));
        return headerNode;
    }

    /**
     * The value is converted with String.valueOf, so a non-String object is written by its
     * toString; a null value leaves the element with no children.
     */
    private static Element createTextElement(Document document, String name, Object value) {
        Element element = document.createElement(name);
        if (value != null) {
            element.appendChild(document.createTextNode(String.valueOf(value)));
        }
        return element;
    }
}
