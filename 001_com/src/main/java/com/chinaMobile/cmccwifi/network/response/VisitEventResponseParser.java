package com.chinamobile.cmccwifi.network.response;

import com.chinamobile.cmccwifi.response.BaseResponseHandler;

import org.xml.sax.SAXException;

/**
 * Reply of the login/logout visit event upload: the header and the visitFlagSequence the server
 * hands out at login, which the logout event sends back.
 */
public class VisitEventResponseParser extends BaseResponseHandler {
	private String visitFlagSequence;

	/** The visitFlagSequence of the reply, or null when it had none. */
	public String getData() {
		return visitFlagSequence;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The base class handles the end tag first; a later visitFlagSequence element replaces the
		// value of an earlier one.
		super.endElement(uri, localName, qName);
		if ("visitFlagSequence".equals(localName)) {
			// Stays null when the reply has no visitFlagSequence element.
			visitFlagSequence = m_CurrentText;
		}
	}
}
