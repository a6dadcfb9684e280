/*
 * Abstract SAX handler base that gathers element text and fills a ResponseHeader. startElement
 * records the element name, clears mText and opens a new header at each "header" element.
 * characters appends trimmed text. endElement copies returnCode and errorMessage into the header
 * and ignores both until a header element has started.
 */
package com.chinamobile.cmccwifi.http.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.chinamobile.cmccwifi.response.ResponseHeader;
public abstract class BaseHandler extends DefaultHandler {
	protected String currentElement;
	protected String mText;
	private ResponseHeader header;
	
	public ResponseHeader getHeader() {
		return header;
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
			if(header != null) {
				int code = -1;
				try {
					// Empty or non-numeric text such as "" or "OK" makes new Integer throw, so
					// after the message is printed the code stays -1. Text " 0 " arrives trimmed
					// as "0" and gives 0.
					code = new Integer(mText).intValue();
				} catch(NumberFormatException e) {
					System.out.println(e.getMessage());
				}
				header.setCode(code);
			}
		} else if("errorMessage".equals(localName)) {
			if(header != null) {
				header.setErrorMessage(mText);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentElement = localName;
		mText = "";
		if("header".equals(currentElement)) {
			header = new ResponseHeader();
		} 
	}	

	
}
