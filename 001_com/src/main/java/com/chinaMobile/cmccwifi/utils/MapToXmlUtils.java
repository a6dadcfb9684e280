/*
 * Serialises a nested map into a UTF-8 XML string wrapped in a root element. Each entry becomes an
 * element named by its key: a nested HashMap recurses into child elements, an ArrayList of
 * HashMaps gives one wrapper element holding each map's entries in turn, and any other value is
 * written as escaped text.
 */
package com.chinamobile.cmccwifi.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapToXmlUtils {
	public static String mapToXml(Map param) {
		StringBuffer xmlStr = new StringBuffer();

		xmlStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		
		appendMapXml(param, xmlStr);

		xmlStr.append("</root>");
		
		String destStr = null;

		try {
			Log.i("rootmap", xmlStr.toString());
			destStr = xmlStr.toString();
		} catch (Exception e) {
			return null;
		}

		return destStr;
	}

	private static void appendMapXml(Map param, StringBuffer xmlStr) {
		Iterator<String> it = param.keySet().iterator();
		String key;
		Object pObject;

		while (it.hasNext()) {
			key = it.next();
			pObject = param.get(key);

			// A null value becomes empty text, so the key still yields an empty element such as
			// <name></name>.
			if (pObject == null)
				pObject = "";

			// Only the exact class ArrayList matches; other list types fall to the text branch,
			// and each list element is cast to HashMap.
			if (pObject.getClass().getName().equals("java.util.ArrayList")) {
				ArrayList tempArray = (ArrayList) param.get(key);

				xmlStr.append("<" + key + ">");

				for (int i = 0; i < tempArray.size(); i++) {
					HashMap hm = (HashMap) tempArray.get(i);

					appendMapXml(hm, xmlStr);
				}

				xmlStr.append("</" + key + ">");
			} else if (pObject instanceof HashMap) {

				xmlStr.append("<" + key + ">");

				appendMapXml((HashMap) pObject, xmlStr);

				xmlStr.append("</" + key + ">");

			} else {
				xmlStr.append("<" + key + ">" + escapeXml(String.valueOf(pObject)) + "</" + key + ">");
			}
		}
	}

	private static String escapeXml(String value) {
		// The ampersand is replaced first so the entities added after it are not escaped twice;
		// quotes are left unchanged.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
