package com.chinamobile.cmccwifi.http.response;

import org.xml.sax.SAXException;

/**
 * Reply of the score mall address query: the score header and the address (duibaUrl or url).
 */
public class DuiBaUrlResponseHandler extends BaseHandlerScoreNew {
	private String duiBaUrl;

	public String getDuiBaUrl() {
		return duiBaUrl;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// "duibaUrl" matches in any case and "url" only exactly. If both appear, the element that
		// closes last wins.
		if ("duibaUrl".equalsIgnoreCase(localName) || "url".equals(localName)) {
			duiBaUrl = mText;
		}
	}
}
