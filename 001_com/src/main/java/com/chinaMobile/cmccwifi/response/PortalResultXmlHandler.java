package com.chinamobile.cmccwifi.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the result code and message of an XML answer of the portal (login, logout, password
 * request). The code stands in a ResponseCode, code or res element, the message in a
 * ReplyMessage, message or msg element; where several appear the last one wins.
 */
public class PortalResultXmlHandler extends DefaultHandler {
	private String code;
	private String message;
	private StringBuilder text = new StringBuilder();

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Text restarts at every tag, so an element's value is only the text after its last child.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// localName is empty when the parser is not namespace-aware; qName is used then, so the
		// names match either way.
		String name = localName == null || localName.length() == 0 ? qName : localName;
		String value = text.toString().trim();
		// Compared ignoring case, so "RESPONSECODE", "Code" and "res" all set the code.
		if ("ResponseCode".equalsIgnoreCase(name) || "code".equalsIgnoreCase(name)
				|| "res".equalsIgnoreCase(name)) {
			code = value;
		} else if ("ReplyMessage".equalsIgnoreCase(name) || "message".equalsIgnoreCase(name)
				|| "msg".equalsIgnoreCase(name)) {
			message = value;
		}
		// Cleared again so that text after this element does not join the next one's value.
		text.setLength(0);
	}
}
