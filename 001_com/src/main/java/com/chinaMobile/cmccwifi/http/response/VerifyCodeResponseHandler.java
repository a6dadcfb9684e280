package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.response.VerifyCode;

import org.xml.sax.SAXException;

/**
 * Reply of the verify code query read with the response header of {@link BaseHandlerNew}: the
 * address and id of the picture code (verifyCodeUrl, verifyCodeId).
 */
public class VerifyCodeResponseHandler extends BaseHandlerNew {
	private VerifyCode.VerifyCodeInfo verifyCodeInfo;

	public VerifyCode.VerifyCodeInfo getVerifyCodeInfo() {
		return verifyCodeInfo;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The base handler runs first so header elements are still read. Matching uses localName,
		// which SAX leaves empty unless the parser is namespace-aware.
		super.endElement(uri, localName, qName);
		if ("verifyCodeUrl".equals(localName)) {
			// Created lazily, so getVerifyCodeInfo returns null when the reply has neither
			// element.
			if (verifyCodeInfo == null) {
				verifyCodeInfo = new VerifyCode.VerifyCodeInfo();
			}
			verifyCodeInfo.setVerifyCodeUrl(mText);
		} else if ("verifyCodeId".equals(localName)) {
			if (verifyCodeInfo == null) {
				verifyCodeInfo = new VerifyCode.VerifyCodeInfo();
			}
			verifyCodeInfo.setVerifyCodeId(mText);
		}
	}
}
