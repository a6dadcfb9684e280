package com.chinamobile.cmccwifi.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for the reply of the verify code query. Besides the response header it reads the
 * result (resultCode, resultDesc) and the verifyCodeInfo (verifyCodeUrl, verifyCodeId) of the
 * picture code the user has to type in.
 */
public class VerifyCode extends BaseResponseHandler {

	private Result result;
	private VerifyCodeInfo verifyCodeInfo;

	public Result getResult() {
		return result;
	}

	public VerifyCodeInfo getVerifyCodeInfo() {
		return verifyCodeInfo;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A new holder is made each time its opening tag appears, so a repeated block replaces the
		// earlier block's values.
		if ("result".equals(m_CurrentElement)) {
			result = new Result();
		} else if ("verifyCodeInfo".equals(m_CurrentElement)) {
			verifyCodeInfo = new VerifyCodeInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("resultCode".equals(localName)) {
			// The child elements also create their holder, so values are kept even without the
			// enclosing element. The getters return null only when neither the block nor any of
			// its children appeared.
			if (result == null) {
				result = new Result();
			}
			result.resultCode = m_CurrentText;
		} else if ("resultDesc".equals(localName)) {
			if (result == null) {
				result = new Result();
			}
			result.resultDesc = m_CurrentText;
		} else if ("verifyCodeUrl".equals(localName)) {
			if (verifyCodeInfo == null) {
				verifyCodeInfo = new VerifyCodeInfo();
			}
			verifyCodeInfo.verifyCodeUrl = m_CurrentText;
		} else if ("verifyCodeId".equals(localName)) {
			if (verifyCodeInfo == null) {
				verifyCodeInfo = new VerifyCodeInfo();
			}
			verifyCodeInfo.verifyCodeId = m_CurrentText;
		}
	}

	public static class Result {
		private String resultCode;
		private String resultDesc;

		public String getResultCode() {
			return resultCode;
		}

		public String getResultDesc() {
			return resultDesc;
		}
	}

	public static class VerifyCodeInfo {
		private String verifyCodeUrl;
		private String verifyCodeId;

		public String getVerifyCodeUrl() {
			return verifyCodeUrl;
		}

		public String getVerifyCodeId() {
			return verifyCodeId;
		}

		/**
		 * Only VerifyCodeInfo has setters; Result is filled only by this parser through its
		 * private fields.
		 */
		public void setVerifyCodeUrl(String verifyCodeUrl) {
			this.verifyCodeUrl = verifyCodeUrl;
		}

		public void setVerifyCodeId(String verifyCodeId) {
			this.verifyCodeId = verifyCodeId;
		}
	}
}
