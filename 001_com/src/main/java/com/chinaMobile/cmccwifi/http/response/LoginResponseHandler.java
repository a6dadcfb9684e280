/*
 * Collects flat fields from a login response. endElement copies mText into the field named after
 * each recognised element, and the getters return those values after parsing. startElement only
 * delegates to the superclass, and no objects are created.
 */
package com.chinamobile.cmccwifi.http.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginResponseHandler extends BaseHandlerNew {

	private String resultCode;
	private String resultDesc;
	
	private String curTimePkgCode;
	private String curFlowPkgCode;
	/**
	 * Stays 0 if the response has no curAddFlowPkgTimes element.
	 */
	private int curAddFlowPkgTimes;
	
	private String usagePkgCode;
	private String usagePkgName;
	private String usagePkgDesc;
	private String key;
	
	/**
	 * Each string getter returns null when its element was absent from the response.
	 */
	public String getResultCode() {
		return resultCode;
	}
	
	public String getResultDesc() {
		return resultDesc;
	}

	
	
	public String getCurTimePkgCode() {
		return curTimePkgCode;
	}
	public String getCurFlowPkgCode() {
		return curFlowPkgCode;
	}
	public int getCurAddFlowPkgTimes() {
		return curAddFlowPkgTimes;
	}
	public String getUsagePkgCode() {
		return usagePkgCode;
	}
	public String getUsagePkgName() {
		return usagePkgName;
	}
	public String getUsagePkgDesc() {
		return usagePkgDesc;
	}
	public String getKey() {
		return key;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if ("resultCode".equals(localName)) {
			resultCode = mText;			
		}
		else if("resultDesc".equals(localName)){
			resultDesc = mText;
		}
		else if("curTimePkgCode".equals(localName)){
			curTimePkgCode = mText;
		}
		else if("curFlowPkgCode".equals(localName)){
			curFlowPkgCode = mText;
		}
		else if("curAddFlowPkgTimes".equals(localName)){
			// A missing or non-numeric value makes parseInt throw NumberFormatException, which
			// propagates out of endElement.
			curAddFlowPkgTimes = Integer.parseInt(mText);
		}
		else if("usagePkgCode".equals(localName)){
			usagePkgCode = mText;
		}
		else if("usagePkgName".equals(localName)){
			usagePkgName = mText;
		}
		else if("usagePkgDesc".equals(localName)){
			usagePkgDesc = mText;
		}
		else if("key".equals(localName)){
			key = mText;
		}
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
	}
}
