/*
 * SAX handler for a response header that carries sequence, version and accountInfo as strings, in
 * addition to return code, error message and timestamp. A ResponseHeaderScoreNew is created when a
 * responseHeader element opens. Each field's end tag copies the accumulated mText into it, and
 * field tags seen before that element are ignored.
 */
package com.chinamobile.cmccwifi.http.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseHandlerScoreNew extends DefaultHandler {
	protected String currentElement;
	protected String mText;
	private ResponseHeaderScoreNew responseHeader;
	
	public ResponseHeaderScoreNew getResponseHeader() {
		return responseHeader;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(length != 0) {
			char[] chArray = new char[length];
			System.arraycopy(ch, start, chArray, 0, length);
			String text = new String(chArray).trim();
			if(text.length() > 0) {
				mText = mText +  text;
			}
		}
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if("returnCode".equals(localName)) {
			if(responseHeader != null) {
				try {
					// A non-numeric or empty returnCode becomes -1. The other five fields take
					// mText unchanged, including "" for an empty element.
					responseHeader.setCode(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responseHeader.setCode(-1);
				}
			}
		} else if("errorMessage".equals(localName)) {
			if(responseHeader != null) {
				responseHeader.setErrorMessage(mText);
			}
		} else if("timestamp".equals(localName)) {
			if(responseHeader != null) {
				responseHeader.setTimestamp(mText);
			}
		} else if("sequence".equals(localName)) {
			if(responseHeader != null) {
				responseHeader.setSequence(mText);
			}
		}else if("version".equals(localName)) {
			if(responseHeader != null) {
				responseHeader.setVersion(mText);
			}
		} else if("accountInfo".equals(localName)) {
			if(responseHeader != null) {
				responseHeader.setAccountInfo(mText);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentElement = localName;
		mText = "";
		if("responseHeader".equals(currentElement)) {
			// A second responseHeader element replaces the first object, so getResponseHeader
			// returns only the last one.
			responseHeader = new ResponseHeaderScoreNew();
		} 
	}	

	
}
