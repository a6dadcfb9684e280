/*
 * Builds XML request documents with the JDK DOM API. Each public builder makes a new Document and
 * adds a "root" element. requestHeader then fills a "requestHeader" child from the header module.
 * Finally the builder appends its own optional body fields as further children of root, after the
 * header. createElement is the only place text is attached, so every element goes through it. A
 * builder returns null when no DocumentBuilder can be configured; otherwise it returns the
 * unserialized tree.
 */
package com.chinamobile.cmccwifi.http.request;

import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RequestBuilderNew {
	/**
	 * Creates an element named eleName. For a non-null value it adds one text child holding
	 * String.valueOf(value), so an Integer 3 becomes the text "3". A null value yields an empty
	 * element such as <version/>, not a missing one.
	 */
	private static Element createElement(Document doc, String eleName, Object value) {
		Element e = doc.createElement(eleName);
		if(value != null) {
			e.appendChild(doc.createTextNode(String.valueOf(value)));
		}
		return e;
	}
	
	/**
	 * Appends a "requestHeader" element to root, fills it in a fixed child order and returns that
	 * header node. Eleven fields are written every time, as empty elements when null: sequence,
	 * version, timeStamp, terminalType, osPlatform, osVersion, appVersion, appName, provinceId,
	 * channelCode and ak. Each other field is written only when its string is non-null and
	 * non-empty. Moving a line changes the child order in the output. A null module throws
	 * NullPointerException at the first getter.
	 */
	public static Node requestHeader(Document doc, Element root, RequestHeaderNewModule requestHeaderModule) {
		Node node = root.appendChild(createElement(doc, "requestHeader", null));
		node.appendChild(createElement(doc, "sequence", requestHeaderModule.getSequence()));
		node.appendChild(createElement(doc, "version", requestHeaderModule.getVersion()));
		// Example: a timeZone of "" fails the length check, so no timeZone element appears at all,
		// whereas a null sequence still gives <sequence/>.
		if (requestHeaderModule.getTimeZone() != null && requestHeaderModule.getTimeZone().length() > 0) {
			node.appendChild(createElement(doc, "timeZone", requestHeaderModule.getTimeZone()));
		}
		if (requestHeaderModule.getDst() != null && requestHeaderModule.getDst().length() > 0) {
			node.appendChild(createElement(doc, "dst", requestHeaderModule.getDst()));
		}
		node.appendChild(createElement(doc, "timeStamp", requestHeaderModule.getTimestamp()));
		node.appendChild(createElement(doc, "terminalType", requestHeaderModule.getTerminalType()));
		if (requestHeaderModule.getMobileNo() != null && requestHeaderModule.getMobileNo().length() > 0) {
			node.appendChild(createElement(doc, "mobileNo", requestHeaderModule.getMobileNo()));
		}
		if (requestHeaderModule.getIccid() != null && requestHeaderModule.getIccid().length() > 0) {
			node.appendChild(createElement(doc, "iccid", requestHeaderModule.getIccid()));
		}
		if (requestHeaderModule.getImsi() != null && requestHeaderModule.getImsi().length() > 0) {
			node.appendChild(createElement(doc, "imsi", requestHeaderModule.getImsi()));
		}
		if (requestHeaderModule.getImei() != null && requestHeaderModule.getImei().length() > 0) {
			node.appendChild(createElement(doc, "imei", requestHeaderModule.getImei()));
		}
		if (requestHeaderModule.getUa() != null && requestHeaderModule.getUa().length() > 0) {
			node.appendChild(createElement(doc, "ua", requestHeaderModule.getUa()));
		}
		if (requestHeaderModule.getScreen() != null && requestHeaderModule.getScreen().length() > 0) {
			node.appendChild(createElement(doc, "screen", requestHeaderModule.getScreen()));
		}
		node.appendChild(createElement(doc, "osPlatform", requestHeaderModule.getOsPlatform()));
		node.appendChild(createElement(doc, "osVersion", requestHeaderModule.getOsVersion()));
		node.appendChild(createElement(doc, "appVersion", requestHeaderModule.getAppVersion()));
		if (requestHeaderModule.getAppType() != null && requestHeaderModule.getAppType().length() > 0) {
			node.appendChild(createElement(doc, "appType", requestHeaderModule.getAppType()));
		}
		node.appendChild(createElement(doc, "appName", requestHeaderModule.getAppName()));
		if (requestHeaderModule.getWlanSsid() != null && requestHeaderModule.getWlanSsid().length() > 0) {
			// The SSID is concatenated between CDATA delimiter strings, and the result is stored
			// as the element's text content.
			node.appendChild(createElement(doc, "wlanSsid", "<![CDATA[" +requestHeaderModule.getWlanSsid() + "]]>"));
		}
		if (requestHeaderModule.getMac() != null && requestHeaderModule.getMac().length() > 0) {
			node.appendChild(createElement(doc, "mac", requestHeaderModule.getMac()));
		}
		node.appendChild(createElement(doc, "provinceId", requestHeaderModule.getProvinceId()));
		if (requestHeaderModule.getWlanRssi() != null && requestHeaderModule.getWlanRssi().length() > 0) {
			node.appendChild(createElement(doc, "wlanRssi", requestHeaderModule.getWlanRssi()));
		}
		if (requestHeaderModule.getWlanAcName() != null && requestHeaderModule.getWlanAcName().length() > 0) {
			node.appendChild(createElement(doc, "wlanAcName", requestHeaderModule.getWlanAcName()));
		}
		if (requestHeaderModule.getWlanUserIp() != null && requestHeaderModule.getWlanUserIp().length() > 0) {
			node.appendChild(createElement(doc, "wlanUserIp", requestHeaderModule.getWlanUserIp()));
		}
		if (requestHeaderModule.getWlanAcIp() != null && requestHeaderModule.getWlanAcIp().length() > 0) {
			node.appendChild(createElement(doc, "wlanAcIp", requestHeaderModule.getWlanAcIp()));
		}
		if(requestHeaderModule.getWlanNasid() != null && requestHeaderModule.getWlanNasid().length() > 0){
			node.appendChild(createElement(doc, "wlanNasid", requestHeaderModule.getWlanNasid()));
		}
		if(requestHeaderModule.getLac() != null && requestHeaderModule.getLac().length() > 0){
			node.appendChild(createElement(doc, "lac", requestHeaderModule.getLac()));
		}
		// channelCode and ak close the header and are written even when null.
		node.appendChild(createElement(doc, "channelCode", requestHeaderModule.getChannelCode()));
		node.appendChild(createElement(doc, "ak", requestHeaderModule.getAk()));
		return node;
	}

	/**
	 * Builds a request containing only the header, so root has exactly one child, requestHeader.
	 * If newDocumentBuilder throws ParserConfigurationException, document is never assigned. The
	 * stack trace is printed and null is returned, so callers must check for null.
	 */
	public static Document queryBusinessInfo(RequestHeaderNewModule requestHeaderModule) {
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			document = docBuilder.newDocument();
			Element root = document.createElement("root");
			document.appendChild(root);
			requestHeader(document, root, requestHeaderModule);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return document;		
	}
	
	/**
	 * Adds optional account and bizType elements directly under root, after requestHeader and in
	 * that order. Each is skipped when null or empty. With account "a1" and bizType null, root
	 * holds requestHeader and then account. Returns null on ParserConfigurationException, as
	 * queryBusinessInfo does.
	 */
	public static Document retrievePassword(RequestHeaderNewModule requestHeaderModule, String account, String bizType) {
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			document = docBuilder.newDocument();
			Element root = document.createElement("root");
			document.appendChild(root);
			requestHeader(document, root, requestHeaderModule);

			if(account != null && account.length() > 0) {
				root.appendChild(createElement(document, "account", account));
			}
			if(bizType != null && bizType.length() > 0) {
				root.appendChild(createElement(document, "bizType", bizType));
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return document;		
	}
	/**
	 * Adds up to seven optional body fields under root in the fixed order account, bizType,
	 * password, verifyCode, qryBegin, qryEnd, verifyCodeId. Each is added only when non-null and
	 * non-empty, so the body can hold anywhere from none to all seven. No value is checked for
	 * format here. Returns null when the parser cannot be configured.
	 */
	public static Document queryHistory(RequestHeaderNewModule requestHeaderModule,String account,String bizType,String password,String verifyCode,String qryBegin,String qryEnd,String verifyCodeId) {
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			document = docBuilder.newDocument();
			Element root = document.createElement("root");
			document.appendChild(root);
			requestHeader(document, root, requestHeaderModule);
			if(account != null && account.length() > 0) {
				root.appendChild(createElement(document, "account", account));
			}
			if(bizType != null && bizType.length() > 0) {
				root.appendChild(createElement(document, "bizType", bizType));
			}
			if(password != null && password.length() > 0) {
				root.appendChild(createElement(document, "password", password));
			}
			if(verifyCode != null && verifyCode.length() > 0) {
				root.appendChild(createElement(document, "verifyCode", verifyCode));
			}
			if(qryBegin != null && qryBegin.length() > 0) {
				root.appendChild(createElement(document, "qryBegin", qryBegin));
			}
			if(qryEnd != null && qryEnd.length() > 0) {
				root.appendChild(createElement(document, "qryEnd", qryEnd));
			}
			if(verifyCodeId != null && verifyCodeId.length() > 0) {
				root.appendChild(createElement(document, "verifyCodeId", verifyCodeId));
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return document;		
	}
	/**
	 * Has the same shape as queryHistory without qryBegin and qryEnd. account, bizType, password,
	 * verifyCode and verifyCodeId follow the header in that order, each only when non-empty.
	 */
	public static Document getWLANPackageNew(RequestHeaderNewModule requestHeaderModule,String account,String bizType,String password,String verifyCode,String verifyCodeId) {
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			document = docBuilder.newDocument();
			Element root = document.createElement("root");
			document.appendChild(root);
			requestHeader(document, root, requestHeaderModule);
			if(account != null && account.length() > 0) {
				root.appendChild(createElement(document, "account", account));
			}
			if(bizType != null && bizType.length() > 0) {
				root.appendChild(createElement(document, "bizType", bizType));
			}
			if(password != null && password.length() > 0) {
				root.appendChild(createElement(document, "password", password));
			}
			if(verifyCode != null && verifyCode.length() > 0) {
				root.appendChild(createElement(document, "verifyCode", verifyCode));
			}
			if(verifyCodeId != null && verifyCodeId.length() > 0) {
				root.appendChild(createElement(document, "verifyCodeId", verifyCodeId));
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return document;		
	}
}
