/*
 * Builds DOM request documents of the form root, then requestHeader, then body fields, ready for a
 * caller to serialize and send. appendRequestHeader writes the shared header from a
 * RequestHeaderNewModule. Each of the three build methods creates a fresh Document, adds the root
 * element and calls appendRequestHeader first, so the header is always the first child, before
 * appending its own optional fields. All elements are made through createTextElement, so a null
 * value becomes an empty element rather than the text "null". The build methods return null when
 * no DocumentBuilder can be made, so callers need to check the result.
 */
package com.chinamobile.cmccwifi.request;

import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 组装请求报文
 */
public class RequestXmlBuilder2 {

    /**
     * 创建一个元素，值不为空时添加文本子节点
     */
    private static Element createTextElement(Document document, String nodeName, Object nodeValue) {
        // The element is only created here, not attached; the caller decides where it goes.
        // Non-null values are turned to text with String.valueOf, so a number 5 becomes "5".
        Element elem = document.createElement(nodeName);
        if (nodeValue != null) {
            elem.appendChild(document.createTextNode(String.valueOf(nodeValue)));
        }
        return elem;
    }

    /**
     * 添加请求报文头部
     *
     * @param doc            Document对象
     * @param root           根节点
     * @param requestHeader  报文头部
     * @return 增加了子节点requestHeader的结点
     */
    public static Node appendRequestHeader(Document doc, Element root, RequestHeaderNewModule requestHeader) {
        // requestHeader must not be null, or the first getter call throws NullPointerException.
        // The element starts empty; appendChild returns the node it attached, so parentNode then
        // refers to the child now inside root.
        Node parentNode = createTextElement(doc, "requestHeader", null);
        parentNode = root.appendChild(parentNode);
        // Fields written without a check, such as sequence and version, always appear, as an empty
        // element when the getter returns null; guarded fields are left out entirely. The children
        // appear in the order of these calls.
        parentNode.appendChild(createTextElement(doc, "sequence", requestHeader.getSequence()));
        parentNode.appendChild(createTextElement(doc, "version", requestHeader.getVersion()));
        // A null or empty timeZone adds no element at all, so the receiver sees the tag missing
        // rather than empty.
        if (requestHeader.getTimeZone() != null && requestHeader.getTimeZone().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "timeZone", requestHeader.getTimeZone()));
        }
        if (requestHeader.getDst() != null && requestHeader.getDst().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "dst", requestHeader.getDst()));
        }
        // The getter is getTimestamp but the tag written is timeStamp with a capital S.
        parentNode.appendChild(createTextElement(doc, "timeStamp", requestHeader.getTimestamp()));
        parentNode.appendChild(createTextElement(doc, "terminalType", requestHeader.getTerminalType()));
        if (requestHeader.getMobileNo() != null && requestHeader.getMobileNo().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "mobileNo", requestHeader.getMobileNo()));
        }
        if (requestHeader.getIccid() != null && requestHeader.getIccid().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "iccid", requestHeader.getIccid()));
        }
        if (requestHeader.getImsi() != null && requestHeader.getImsi().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "imsi", requestHeader.getImsi()));
        }
        if (requestHeader.getImei() != null && requestHeader.getImei().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "imei", requestHeader.getImei()));
        }
        if (requestHeader.getUa() != null && requestHeader.getUa().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "ua", requestHeader.getUa()));
        }
        if (requestHeader.getScreen() != null && requestHeader.getScreen().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "screen", requestHeader.getScreen()));
        }
        parentNode.appendChild(createTextElement(doc, "osPlatform", requestHeader.getOsPlatform()));
        parentNode.appendChild(createTextElement(doc, "osVersion", requestHeader.getOsVersion()));
        parentNode.appendChild(createTextElement(doc, "appVersion", requestHeader.getAppVersion()));
        if (requestHeader.getAppType()!=null&&requestHeader.getAppType().length()>0){
            parentNode.appendChild(createTextElement(doc, "appType", requestHeader.getAppType()));
        }
        parentNode.appendChild(createTextElement(doc, "appName", requestHeader.getAppName()));
        if (requestHeader.getWlanSsid() != null && requestHeader.getWlanSsid().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "wlanSsid", requestHeader.getWlanSsid()));
        }
        if (requestHeader.getMac() != null && requestHeader.getMac().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "mac", requestHeader.getMac()));
        }

        // provinceId is written unconditionally between the optional mac and wlanRssi entries.
        parentNode.appendChild(createTextElement(doc, "provinceId", requestHeader.getProvinceId()));

        if (requestHeader.getWlanRssi() != null && requestHeader.getWlanRssi().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "wlanRssi", requestHeader.getWlanRssi()));
        }

        if (requestHeader.getWlanAcName() != null && requestHeader.getWlanAcName().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "wlanAcName", requestHeader.getWlanAcName()));
        }
        if (requestHeader.getWlanUserIp() != null && requestHeader.getWlanUserIp().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "wlanUserIp", requestHeader.getWlanUserIp()));
        }
        if (requestHeader.getWlanAcIp() != null && requestHeader.getWlanAcIp().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "wlanAcIp", requestHeader.getWlanAcIp()));
        }
        if (requestHeader.getWlanNasid() != null && requestHeader.getWlanNasid().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "wlanNasid", requestHeader.getWlanNasid()));
        }
        if (requestHeader.getLac() != null && requestHeader.getLac().length() > 0) {
            parentNode.appendChild(createTextElement(doc, "lac", requestHeader.getLac()));
        }
        // channelCode and ak close the header and are always present, even when their values are
        // null.
        parentNode.appendChild(createTextElement(doc, "channelCode", requestHeader.getChannelCode()));
        parentNode.appendChild(createTextElement(doc, "ak", requestHeader.getAk()));

        // Returns the attached requestHeader node, so a caller could add further header children
        // after these.
        return parentNode;
    }


    /**
     * 创建含账号和业务类型的请求报文
     *
     * @param header      报文头部
     * @param account     账号
     * @param messageType 业务类型
     */
    public static Document buildAccountDocument(RequestHeaderNewModule header, String account, String messageType) {

        try {
            // A new factory, builder and empty Document are made on every call, so no document is
            // shared between requests.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc = builder.newDocument();


            // 创建根结点
            Element root = doc.createElement("root");
            doc.appendChild(root);

            // 添加上报文头部
            appendRequestHeader(doc, root, header);

            // Empty or null account and messageType are omitted; messageType is written under the
            // tag bizType.
            if (account != null && account.length() > 0) {
                Node nodeId = createTextElement(doc, "account", account);
                root.appendChild(nodeId);
            }
            if (messageType != null && messageType.length() > 0) {
                Node nodeMessage = createTextElement(doc, "bizType", messageType);
                root.appendChild(nodeMessage);
            }
            return doc;
        } catch (ParserConfigurationException e) {
            // The exception is only printed; control falls through to return null, which is the
            // only failure signal callers get.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a query request: after the header come account, bizType, password, verifyCode,
     * qryBegin and qryEnd in that order, each only when non-null and non-empty, and sdrnum goes
     * last under the tag verifyCodeId. Example: a call with only account "x" and qryBegin "a"
     * yields root holding requestHeader, account and qryBegin.
     */
    public static Document buildQueryDocument(RequestHeaderNewModule header, String account, String bizType, String password,
                                              String verifyCode, String qryBegin, String qryEnd, String sdrnum) {

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc = builder.newDocument();

            // 创建根结点
            Element root = doc.createElement("root");
            doc.appendChild(root);

            // 添加上报文头部
            appendRequestHeader(doc, root, header);

            if (account != null && account.length() > 0) {
                Node nodeId = createTextElement(doc, "account", account);
                root.appendChild(nodeId);
            }
            if (bizType != null && bizType.length() > 0) {
                Node nodeMessage = createTextElement(doc, "bizType", bizType);
                root.appendChild(nodeMessage);
            }

            if (password != null && password.length() > 0) {
                Node dm = createTextElement(doc, "password", password);
                root.appendChild(dm);
            }
            if (verifyCode != null && verifyCode.length() > 0) {
                Node smsverify = createTextElement(doc, "verifyCode", verifyCode);
                root.appendChild(smsverify);
            }

            // The two query bounds are independent; either can be present without the other, and
            // no check is made on their order or format.
            if (qryBegin !=null && qryBegin.length() > 0){
                Node dateSta = createTextElement(doc, "qryBegin", qryBegin);
                root.appendChild(dateSta);
            }
            if (qryEnd !=null && qryEnd.length() > 0){
                Node dateEnd = createTextElement(doc, "qryEnd", qryEnd);
                root.appendChild(dateEnd);
            }

            // The parameter name differs from the tag: sdrnum is sent as verifyCodeId, the same
            // tag buildLoginDocument uses.
            if (sdrnum != null && sdrnum.length() > 0){
                Node verifyCodeId = createTextElement(doc, "verifyCodeId", sdrnum);
                root.appendChild(verifyCodeId);
            }

            return doc;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建含账号、业务类型、密码和验证码的请求报文
     *
     * @param header        报文头部
     * @param account       账号
     * @param messageType   业务类型
     * @param macPassword   密码
     * @param safeCheckCode 验证码
     * @param verifyCodeId  验证码标识
     */
    public static Document buildLoginDocument(RequestHeaderNewModule header, String account, String messageType,
                                              String macPassword, String safeCheckCode, String verifyCodeId) {

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc = builder.newDocument();

            // 创建根结点
            Element root = doc.createElement("root");
            doc.appendChild(root);

            // 添加上报文头部
            appendRequestHeader(doc, root, header);

            if (account != null && account.length() > 0) {
                Node nodeId = createTextElement(doc, "account", account);
                root.appendChild(nodeId);
            }
            if (messageType != null && messageType.length() > 0) {
                Node nodeMessage = createTextElement(doc, "bizType", messageType);
                root.appendChild(nodeMessage);
            }

            // macPassword and safeCheckCode are sent under the generic tags password and
            // verifyCode, the same tags buildQueryDocument uses.
            if (macPassword != null && macPassword.length() > 0) {
                Node dm = createTextElement(doc, "password", macPassword);
                root.appendChild(dm);
            }
            if (safeCheckCode != null && safeCheckCode.length() > 0) {
                Node smsverify = createTextElement(doc, "verifyCode", safeCheckCode);
                root.appendChild(smsverify);
            }
            // verifyCodeId comes last, after verifyCode, so the element order matches the trailing
            // verifyCodeId of buildQueryDocument.
            if (verifyCodeId != null && verifyCodeId.length() > 0) {
                Node verifyCodeID = createTextElement(doc, "verifyCodeId", verifyCodeId);
                root.appendChild(verifyCodeID);
            }
            return doc;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // Reached only when the builder could not be created.
        return null;
    }
}
