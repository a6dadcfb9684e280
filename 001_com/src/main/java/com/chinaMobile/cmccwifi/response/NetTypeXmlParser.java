package com.chinamobile.cmccwifi.response;

import org.xml.sax.SAXException;

/**
 * Reply of the network type query: the header and the netType value.
 */
public class NetTypeXmlParser extends BaseResponseHandler {
	private String netTypeResult;

	public String getNetTypeResult() {
		return netTypeResult;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("netType".equals(localName)) {
			// Null when the reply has no netType; with several, the last one wins.
			netTypeResult = m_CurrentText;
		}
	}
}
