package com.chinamobile.cmccwifi.response;

import org.xml.sax.SAXException;

/**
 * Reply of the phone number query: the header and the number (phoneNumber or mobileNo element).
 */
public class PhoneNumberResponseHandler extends BaseResponseHandler {
	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Either name fills the number; when both appear, the one that ends last wins.
		if ("phoneNumber".equals(localName) || "mobileNo".equals(localName)) {
			phoneNumber = m_CurrentText;
		}
	}
}
