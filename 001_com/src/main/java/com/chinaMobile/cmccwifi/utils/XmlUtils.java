/*
 * Builds the XML sent to the server and reads responses back. Three request builders concatenate
 * fixed element sequences from a RequestHeaderModule, which each call initializes from the
 * application context; buildLoginXml also draws on the TerminalInfoModule filled by
 * buildTerminalInfo. toXmlString turns a DOM Document back into text through the recursive
 * serializeNodes and escapeXml. readStream turns a stream into a string, and parseXml maps a
 * response string onto a model class with XStream. The methods share no state apart from the
 * charset name that readStream falls back to.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.TerminalInfoModule;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML 处理工具类
 */

public class XmlUtils {

	/**
	 * Charset that readStream uses when its charset argument is null; no other method reads it.
	 */
	private static String defaultCharset = "UTF-8";

	/**
	 * Escapes a text or attribute value. A text that the request builders wrap in CDATA markers
	 * is copied as it is, so it goes out as a CDATA section.
	 */
	private static String escapeXml(String value) {
		// A value such as "<![CDATA[x]]>" passes through unchanged. A null value skips this check
		// and becomes the text "null" below.
		if (value != null && value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
			return value;
		}
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again; for example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Rebuilds markup from DOM nodes by string concatenation, for element, text and CDATA nodes;
	 * other node kinds are skipped. Text and attribute values are escaped; CDATA values are
	 * copied as they are inside their markers.
	 */
	private String serializeNodes(NodeList nodes) {
		// Output builds up by string concatenation, and each recursive call returns its own
		// string, which the parent appends.
		String xmlStream = "";
		for (int i = 0; i < nodes.getLength(); i++) {
			// Comments, processing instructions, document type nodes and other kinds are dropped
			// together with everything beneath them.
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE && nodes.item(i).getNodeType() != Node.TEXT_NODE
					&& nodes.item(i).getNodeType() != Node.CDATA_SECTION_NODE) {
				continue;
			}
			if (nodes.item(i).getNodeType() == Node.TEXT_NODE
					|| nodes.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
				// CDATA nodes are wrapped back in their markers so their content stays literal.
				// Plain text nodes are appended escaped.
				if (nodes.item(i).getNodeType() == Node.CDATA_SECTION_NODE){
					// The node value is written raw between the markers, which matches how
					// escapeXml passes CDATA-wrapped strings through.
					xmlStream += "<![CDATA[" + nodes.item(i).getNodeValue() + "]]>";
				}
				else{
					xmlStream += escapeXml(nodes.item(i).getNodeValue());
				}
			} else {
				// Only element nodes reach here, and they are written as element tags.
				xmlStream += "<" + nodes.item(i).getNodeName();
				// Attributes are written in the order the node's attribute map returns them, each
				// value escaped, giving for example <item id="1">.
				for (int k = 0; k < nodes.item(i).getAttributes().getLength(); k++) {
					xmlStream += " "
							+ nodes.item(i).getAttributes().item(k)
									.getNodeName()
							+ "=\""
							+ escapeXml(nodes.item(i).getAttributes().item(k)
									.getNodeValue()) + "\"";
				}
				// Every element gets a separate start tag and closing tag, so an empty element
				// comes out as <a></a> rather than <a/>.
				xmlStream += ">";
			}
			// Text and CDATA nodes have no children, so in practice only elements recurse here.
			if (nodes.item(i).getChildNodes().getLength() > 0) {
				xmlStream += serializeNodes(nodes.item(i).getChildNodes());
			}
			// Closing tags are followed by a newline and text is not, so <a><b>x</b></a> becomes
			// "<a><b>x</b>\n</a>\n".
			if (nodes.item(i).getNodeType() != Node.TEXT_NODE && nodes.item(i).getNodeType() != Node.CDATA_SECTION_NODE) {
				xmlStream += "</" + nodes.item(i).getNodeName() + ">" + "\n";
			}
		}
		return xmlStream;
	}

	/**
	 * Prefixes the serialized document with a fixed UTF-8 declaration line. serializeNodes is an
	 * instance method, so a throwaway XmlUtils is created to call it. A null document yields an
	 * empty string.
	 */
	public static String toXmlString(Document doc) {
		XmlUtils serializer = new XmlUtils();
		if (doc != null) {
			// trim drops the newline written after the root element's closing tag, along with any
			// whitespace at either end.
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+serializer.serializeNodes(doc.getChildNodes()).trim();
		}else {
			return "";
		}
	}

	/**
	 * Reads the whole stream as text and ends every line with \r\n, including the last line, so
	 * "a\nb" becomes "a\r\nb\r\n". Both the stream and the reader are closed before returning.
	 */
	public static String readStream(InputStream is, String charset) {
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(is, charset == null ? defaultCharset
					: charset);
		} catch (UnsupportedEncodingException e) {
			isr = new InputStreamReader(is);
		}
		BufferedReader br = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\r\n");
			}
		} catch (IOException e) {
			// On a read error the lines read before the error are still returned.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Builds a request holding the common header and the mobile number. The header module receives
	 * mobileNo as given, but the mobileNo element holds TextCrypto.decrypt(mobileNo), so callers
	 * pass the value in the form decrypt accepts. Values are appended unescaped, and a null getter
	 * result appears as the text "null".
	 */
	public static String buildRequestHeaderXml(String mobileNo) {
		// A null sequence is passed, which leaves the sequence value to initRequestHeader.
		RequestHeaderModule requestHeaderModule = RequestHeaderModule.initRequestHeader(
				CMCCApplication.getContext(), null, mobileNo);
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append(" <root>\n");
		sb.append("<requestHeader>\n");
		sb.append("<sequence>");
		sb.append(requestHeaderModule.getSequence());
		sb.append("</sequence>\n");
		sb.append("<version>");
		sb.append(requestHeaderModule.getVersion());
		sb.append("</version>\n");
		sb.append("<timestamp>");
		sb.append(requestHeaderModule.getTimestamp());
		sb.append("</timestamp>\n");
		sb.append("<terminalType>");
		sb.append(requestHeaderModule.getTerminalType());
		sb.append("</terminalType>\n");
		sb.append("<iccid>");
		sb.append(requestHeaderModule.getIccid());
		sb.append("</iccid>\n");
		sb.append("<imsi>");
		sb.append(requestHeaderModule.getImsi());
		sb.append("</imsi>\n");
		sb.append("<imei>");
		sb.append(requestHeaderModule.getImei());
		sb.append("</imei>\n");
		sb.append("<ua>");
		sb.append(requestHeaderModule.getUa());
		sb.append("</ua>\n");
		sb.append("<screen>");
		sb.append(requestHeaderModule.getScreen());
		sb.append("</screen>\n");
		sb.append("<osPlatform>");
		sb.append(requestHeaderModule.getOsPlatform());
		sb.append("</osPlatform>\n");
		sb.append("<osVersion>");
		sb.append(requestHeaderModule.getOsVersion());
		sb.append("</osVersion>\n");
		sb.append("<appVersion>");
		sb.append(requestHeaderModule.getAppVersion());
		sb.append("</appVersion>\n");
		sb.append("<appName>");
		sb.append(requestHeaderModule.getAppName());
		sb.append("</appName>\n");
		sb.append("<wlanSsid>");
		sb.append(requestHeaderModule.getWlanSsid());
		sb.append("</wlanSsid>\n");
		sb.append("<provinceId>");
		sb.append(requestHeaderModule.getProvinceId());
		sb.append("</provinceId>\n");
		sb.append("<wlanRssi>");
		sb.append(requestHeaderModule.getWlanRssi());
		sb.append("</wlanRssi>\n");
		sb.append("<wlanAcName>");
		sb.append(requestHeaderModule.getWlanAcName());
		sb.append("</wlanAcName>\n");
		sb.append("<wlanUserIp>");
		sb.append(requestHeaderModule.getWlanUserIp());
		sb.append("</wlanUserIp>\n");
		sb.append("<wlanAcIp>");
		sb.append(requestHeaderModule.getWlanAcIp());
		sb.append("</wlanAcIp>\n");
		sb.append("<wlanNasid>");
		sb.append(requestHeaderModule.getWlanNasid());
		sb.append("</wlanNasid>\n");
		sb.append("<channelCode>");
		sb.append(requestHeaderModule.getChannelCode());
		sb.append("</channelCode>\n");
		sb.append("<lac>");
		sb.append(requestHeaderModule.getLac());
		sb.append("</lac>\n");
		sb.append("<ak>");
		sb.append(requestHeaderModule.getAk());
		sb.append("</ak>\n");
		sb.append("<mac>");
		sb.append(requestHeaderModule.getMac());
		sb.append("</mac>\n");
		sb.append("</requestHeader>\n");
		sb.append("<mobileNo>");
		sb.append(TextCrypto.decrypt(mobileNo));
		sb.append("</mobileNo>\n");
		sb.append("</root>");
		return sb.toString();
	}

	/**
	 * Builds the same header block as buildRequestHeaderXml, with an empty mobile number given to
	 * the header module. A token element follows, holding mobileToken as passed.
	 */
	public static String buildTokenXml(String mobileToken) {
		RequestHeaderModule requestHeaderModule = RequestHeaderModule.initRequestHeader(
				CMCCApplication.getContext(), null, "");
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<root>\n");
		sb.append("<requestHeader>\n");
		sb.append("<sequence>");
		sb.append(requestHeaderModule.getSequence());
		sb.append("</sequence>\n");
		sb.append("<version>");
		sb.append(requestHeaderModule.getVersion());
		sb.append("</version>\n");
		sb.append("<timestamp>");
		sb.append(requestHeaderModule.getTimestamp());
		sb.append("</timestamp>\n");
		sb.append("<terminalType>");
		sb.append(requestHeaderModule.getTerminalType());
		sb.append("</terminalType>\n");
		sb.append("<iccid>");
		sb.append(requestHeaderModule.getIccid());
		sb.append("</iccid>\n");
		sb.append("<imsi>");
		sb.append(requestHeaderModule.getImsi());
		sb.append("</imsi>\n");
		sb.append("<imei>");
		sb.append(requestHeaderModule.getImei());
		sb.append("</imei>\n");
		sb.append("<ua>");
		sb.append(requestHeaderModule.getUa());
		sb.append("</ua>\n");
		sb.append("<screen>");
		sb.append(requestHeaderModule.getScreen());
		sb.append("</screen>\n");
		sb.append("<osPlatform>");
		sb.append(requestHeaderModule.getOsPlatform());
		sb.append("</osPlatform>\n");
		sb.append("<osVersion>");
		sb.append(requestHeaderModule.getOsVersion());
		sb.append("</osVersion>\n");
		sb.append("<appVersion>");
		sb.append(requestHeaderModule.getAppVersion());
		sb.append("</appVersion>\n");
		sb.append("<appName>");
		sb.append(requestHeaderModule.getAppName());
		sb.append("</appName>\n");
		sb.append("<wlanSsid>");
		sb.append(requestHeaderModule.getWlanSsid());
		sb.append("</wlanSsid>\n");
		sb.append("<provinceId>");
		sb.append(requestHeaderModule.getProvinceId());
		sb.append("</provinceId>\n");
		sb.append("<wlanRssi>");
		sb.append(requestHeaderModule.getWlanRssi());
		sb.append("</wlanRssi>\n");
		sb.append("<wlanAcName>");
		sb.append(requestHeaderModule.getWlanAcName());
		sb.append("</wlanAcName>\n");
		sb.append("<wlanUserIp>");
		sb.append(requestHeaderModule.getWlanUserIp());
		sb.append("</wlanUserIp>\n");
		sb.append("<wlanAcIp>");
		sb.append(requestHeaderModule.getWlanAcIp());
		sb.append("</wlanAcIp>\n");
		sb.append("<wlanNasid>");
		sb.append(requestHeaderModule.getWlanNasid());
		sb.append("</wlanNasid>\n");
		sb.append("<channelCode>");
		sb.append(requestHeaderModule.getChannelCode());
		sb.append("</channelCode>\n");
		sb.append("<lac>");
		sb.append(requestHeaderModule.getLac());
		sb.append("</lac>\n");
		sb.append("<ak>");
		sb.append(requestHeaderModule.getAk());
		sb.append("</ak>\n");
		sb.append("<mac>");
		sb.append(requestHeaderModule.getMac());
		sb.append("</mac>\n");
		sb.append("</requestHeader>\n");
		sb.append("<token>");
		sb.append(mobileToken);
		sb.append("</token>\n");
		sb.append("</root>");
		return sb.toString();
	}

	/**
	 * Fills a TerminalInfoModule with values from CmccWifiUtils (getImei and getImsi on the
	 * TelephonyManager, platform name, release, app version and channel code) plus fixed literal
	 * defaults for the remaining fields. Login and logout time both receive the same date-time
	 * string, read once.
	 */
	public static TerminalInfoModule buildTerminalInfo(Context context,
			TelephonyManager manager) {
		TerminalInfoModule xml = new TerminalInfoModule();
		String imei = CmccWifiUtils.getImei(manager);
		String imsi = CmccWifiUtils.getImsi(manager);
		String platfromName = CmccWifiUtils.getPlatformName(context);
		String version = CmccWifiUtils.getAndroidRelease();
		String time = CmccWifiUtils.getCurrentDateTime();
		xml.setTerminalType("Mobile");
		xml.setImei(imei);
		xml.setOsPlatform(platfromName);
		xml.setOsVersion(version);
		xml.setLoginTime(time);
		xml.setLogoutTime(time);
		xml.setAppName("CMCCWLAN");
		xml.setProvinceId("000");
		xml.setAppVersion(CmccWifiUtils.getVersionName(context));
		xml.setChannelCode(CmccWifiUtils.getChannelCode(context));
		xml.setResUsage("0");
		xml.setTotalFlow("0");
		xml.setCid("121");
		xml.setLac("1212");
		xml.setLfc("3");

		xml.setImsi(imsi);
		xml.setTag("1");
		return xml;
	}

	/**
	 * 生成登录信息的 XML：请求头、终端信息、WLAN 信息、登录信息、标签与位置信息
	 */
	public static String buildLoginXml(String tag, String appName,
			String apSpeed, Context context, String sequence, String mobileNo,
			TelephonyManager manager, String longitude, String latitude) {
		// The appName and tag arguments replace the fixed values set by buildTerminalInfo, so the
		// output carries the caller's values.
		TerminalInfoModule xml = buildTerminalInfo(context, manager);
		xml.setAppName(appName);
		xml.setTag(tag);
		StringBuilder sb = new StringBuilder();
		// Unlike the other builders, this passes the caller's sequence and mobileNo into the
		// header module.
		RequestHeaderModule requestHeaderModule = RequestHeaderModule.initRequestHeader(
				CMCCApplication.getContext(), sequence, mobileNo);

		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append(" <root>\n");
		sb.append("<requestHeader>\n");
		sb.append("<sequence>");
		sb.append(requestHeaderModule.getSequence());
		sb.append("</sequence>\n");
		sb.append("<version>");
		sb.append(requestHeaderModule.getVersion());
		sb.append("</version>\n");
		sb.append("<timestamp>");
		sb.append(requestHeaderModule.getTimestamp());
		sb.append("</timestamp>\n");
		sb.append("<terminalType>");
		sb.append(requestHeaderModule.getTerminalType());
		sb.append("</terminalType>\n");
		sb.append("<iccid>");
		sb.append(requestHeaderModule.getIccid());
		sb.append("</iccid>\n");
		sb.append("<imsi>");
		sb.append(requestHeaderModule.getImsi());
		sb.append("</imsi>\n");
		sb.append("<imei>");
		sb.append(requestHeaderModule.getImei());
		sb.append("</imei>\n");
		// Here the mobile number sits inside the request header, taken from the header module;
		// loginInfo repeats it.
		sb.append("<mobileNo>");
		sb.append(requestHeaderModule.getMobileNo());
		sb.append("</mobileNo>\n");
		sb.append("<ua>");
		sb.append(requestHeaderModule.getUa());
		sb.append("</ua>\n");
		sb.append("<screen>");
		sb.append(requestHeaderModule.getScreen());
		sb.append("</screen>\n");
		sb.append("<osPlatform>");
		sb.append(requestHeaderModule.getOsPlatform());
		sb.append("</osPlatform>\n");
		sb.append("<osVersion>");
		sb.append(requestHeaderModule.getOsVersion());
		sb.append("</osVersion>\n");
		sb.append("<appVersion>");
		sb.append(requestHeaderModule.getAppVersion());
		sb.append("</appVersion>\n");
		// appName comes from the argument, through the terminal module, rather than from the
		// header module.
		sb.append("<appName>");
		sb.append(xml.getAppName());
		sb.append("</appName>\n");
		sb.append("<provinceId>");
		sb.append(requestHeaderModule.getProvinceId());
		sb.append("</provinceId>\n");
		sb.append("<channelCode>");
		sb.append(requestHeaderModule.getChannelCode());
		sb.append("</channelCode>\n");
		// The header's lac is a fixed literal here. The lac in locationInfo comes from
		// buildTerminalInfo's default instead.
		sb.append("<lac>");
		sb.append("10086");
		sb.append("</lac>\n");
		sb.append("<ak>");
		sb.append(requestHeaderModule.getAk());
		sb.append("</ak>\n");
		sb.append("<mac>");
		sb.append(requestHeaderModule.getMac());
		sb.append("</mac>\n");
		sb.append("</requestHeader>\n");
		sb.append("<terminalInfo>\n");
		sb.append("<terminalType>");
		sb.append("Mobile");
		sb.append("</terminalType>\n");
		sb.append("<imei>");
		sb.append(xml.getImei());
		sb.append("</imei>\n");
		sb.append("<ua>");
		sb.append(requestHeaderModule.getUa());
		sb.append("</ua>\n");
		sb.append("<screen>");
		sb.append(requestHeaderModule.getScreen());
		sb.append("</screen>\n");
		sb.append("<osPlatform>");
		sb.append(xml.getOsPlatform());
		sb.append("</osPlatform>\n");
		sb.append("<osVersion>");
		sb.append(xml.getOsVersion());
		sb.append("</osVersion>\n");
		sb.append("<appVersion>");
		sb.append(xml.getAppVersion());
		sb.append("</appVersion>\n");
		sb.append("<appName>");
		sb.append(xml.getAppName());
		sb.append("</appName>\n");
		sb.append("<provinceId>");
		sb.append(xml.getProvinceId());
		sb.append("</provinceId>\n");
		sb.append("<channelCode>");
		sb.append(xml.getChannelCode());
		sb.append("</channelCode>\n");
		sb.append("<mac>");
		sb.append(requestHeaderModule.getMac());
		sb.append("</mac>\n");
		sb.append("</terminalInfo>\n");
		// The WLAN fields that the other builders place in the header are grouped here, together
		// with the getWlanMacAddress value and the caller's apSpeed.
		sb.append("<wlanInfo>\n");
		sb.append("<wlanSsid>");
		sb.append(requestHeaderModule.getWlanSsid());
		sb.append("</wlanSsid>\n");
		sb.append("<wlanAcName>");
		sb.append(requestHeaderModule.getWlanAcName());
		sb.append("</wlanAcName>\n");
		sb.append("<wlanUserIp>");
		sb.append(requestHeaderModule.getWlanUserIp());
		sb.append("</wlanUserIp>\n");
		sb.append("<wlanAcIp>");
		sb.append(requestHeaderModule.getWlanAcIp());
		sb.append("</wlanAcIp>\n");

		sb.append("<apMac>");
		sb.append(requestHeaderModule.getWlanMacAddress());
		sb.append("</apMac>\n");
		sb.append("<apSpeed>");
		sb.append(apSpeed);
		sb.append("</apSpeed>\n");
		sb.append("</wlanInfo>\n");
		sb.append("<loginInfo>\n");
		sb.append("<mobileNo>");
		sb.append(requestHeaderModule.getMobileNo());
		sb.append("</mobileNo>\n");
		sb.append("<loginTime>");
		sb.append(xml.getLoginTime());
		sb.append("</loginTime>\n");
		sb.append("<logoutTime>");
		sb.append(xml.getLogoutTime());
		sb.append("</logoutTime>\n");
		sb.append("<resUsage>");
		sb.append(xml.getResUsage());
		sb.append("</resUsage>\n");
		sb.append("<totalFlow>");
		sb.append(xml.getTotalFlow());
		sb.append("</totalFlow>\n");
		sb.append("</loginInfo>\n");
		sb.append("<tagInfo>\n");
		sb.append("<tag>");
		sb.append(xml.getTag());
		sb.append("</tag>\n");
		sb.append("</tagInfo>\n");
		// Longitude and latitude are written only when both are non-empty. cid, lac and lfc appear
		// in either branch, and both branches close the root element.
		if(!TextUtils.isEmpty(longitude)&&!TextUtils.isEmpty(latitude)){
			xml.setLongitude(longitude);
			xml.setLatitude(latitude);
			sb.append("<locationInfo>\n");
			sb.append("<longitude>");
			sb.append(xml.getLongitude());
			sb.append("</longitude>\n");
			sb.append("<latitude>");
			sb.append(xml.getLatitude());
			sb.append("</latitude>\n");
			sb.append("<cid>");
			sb.append(xml.getCid());
			sb.append("</cid>\n");
			sb.append("<lac>");
			sb.append(xml.getLac());
			sb.append("</lac>\n");
			sb.append("<lfc>");
			sb.append(xml.getLfc());
			sb.append("</lfc>\n");
			sb.append("</locationInfo>\n");
			sb.append("</root>");
		}else {
			sb.append("<locationInfo>\n");
			sb.append("<cid>");
			sb.append(xml.getCid());
			sb.append("</cid>\n");
			sb.append("<lac>");
			sb.append(xml.getLac());
			sb.append("</lac>\n");
			sb.append("<lfc>");
			sb.append(xml.getLfc());
			sb.append("</lfc>\n");
			sb.append("</locationInfo>\n");
			sb.append("</root>");
		}

		return sb.toString();
	}

	/**
	 * Maps an XML string onto an object with XStream, using a DOM parser. After
	 * setupDefaultSecurity, only clazz and types under com.chinamobile.cmccwifi (at any depth, via
	 * "**") may be instantiated. processAnnotations registers clazz's aliases so that element
	 * names map to its fields. The cast to T is unchecked, so if the XML describes another allowed
	 * type, the ClassCastException surfaces where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parseXml(String xml, Class<T> clazz) {
		// Each step is logged at error level under a fixed tag, including the parsed object's
		// toString.
		Log.e("SubscribedActivity","执行了解析");
		XStream xstream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.chinamobile.cmccwifi.**" });
		xstream.allowTypes(new Class[] { clazz });
		xstream.autodetectAnnotations(true);
		xstream.processAnnotations(clazz);
		Log.e("SubscribedActivity","执行了解析xstream"+xstream);
		T t = (T) xstream.fromXML(xml);
		Log.e("SubscribedActivity","执行了解析obj"+t);
		return t;
	}
}
