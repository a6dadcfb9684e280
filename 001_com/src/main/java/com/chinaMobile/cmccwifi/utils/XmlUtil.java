package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.w3c.dom.Document;

import java.io.InputStream;

/**
 * XML text of request documents and of responses, under the names the helpers call; the work is
 * done by {@link XmlUtils}.
 */
public class XmlUtil {

	public static String documentToString(Document doc) {
		return XmlUtils.toXmlString(doc);
	}

	public static String generateString(InputStream input, String charset) {
		return XmlUtils.readStream(input, charset);
	}

	/** Request of the number's home province: the request header for this number. */
	public static String getXM2L(String mobileNo) {
		return XmlUtils.buildRequestHeaderXml(mobileNo);
	}

	/** Device information upload: header, terminal and login information. */
	public static String getUrl(Context context, TelephonyManager tm) {
		return XmlUtils.buildLoginXml("1", "CMCCWLAN", "", context, "", "", tm, "", "");
	}
}
