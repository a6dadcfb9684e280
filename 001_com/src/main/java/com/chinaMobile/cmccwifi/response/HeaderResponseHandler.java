/*
 * Standalone SAX handler, not derived from BaseResponseHandler, that reads responseHeader fields
 * into a SessionInfo and a responseFooter's text into a ResponseFooter. It buffers text the same
 * way: the buffer is cleared at each start tag, trimmed chunks are appended, and the result is
 * applied at the matching end tag.
 */
package com.chinamobile.cmccwifi.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HeaderResponseHandler extends DefaultHandler {

	private SessionInfo m_Header = null;

	protected String m_CurrentElement;
	protected String m_CurrentText;


	public SessionInfo getHeader() { return m_Header; }
	private ResponseFooter m_Footer = null;
	/** The responseFooter of the response, or null when it had none. */
	public ResponseFooter getFooter() { return m_Footer; }

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if(length == 0) return;
		//提取characters的内容
		char[] chars = new char[length];
		System.arraycopy(ch, start, chars, 0, length);

		String data = (new String(chars)).trim();
		if(data.length() >0)
		{
			//合并被截成多块的characters
			m_CurrentText += data;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if("responseFooter".equals(localName))
		{
			if(m_Footer != null) { m_Footer.setText(m_CurrentText); }
		}
		else if("returnCode".equals(localName))
		{
			if(m_Header != null) {
				// A non-integer or empty returnCode is stored as status -1.
				try { m_Header.setStatus(Integer.parseInt(m_CurrentText)); } catch(NumberFormatException nfe){ m_Header.setStatus(-1); }
			}
		}
		else if("errorMessage".equals(localName))
		{
			// Header tags map onto differently named setters: errorMessage to message, timestamp
			// to nonce, sequence to sessionId, version to signature and accountInfo to extra.
			if(m_Header != null) { m_Header.setMessage(m_CurrentText); }
		}
		else if("timestamp".equals(localName))
		{
			if(m_Header != null) { m_Header.setNonce(m_CurrentText); }
		}
		else if("sequence".equals(localName))
		{
			if(m_Header != null) { m_Header.setSessionId(m_CurrentText); }
		}
		else if("version".equals(localName))
		{
			if(m_Header != null) { m_Header.setSignature(m_CurrentText); }
		}
		else if("accountInfo".equals(localName))
		{
			if(m_Header != null) { m_Header.setExtra(m_CurrentText); }
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		m_CurrentElement = localName;
		m_CurrentText = "";
		// A later responseHeader replaces the earlier SessionInfo; header tags seen before the
		// first one are dropped because m_Header is still null.
		if("responseHeader".equals(m_CurrentElement)) {
			m_Header = new SessionInfo();
		}
		if("responseFooter".equals(m_CurrentElement)) {
			m_Footer = new ResponseFooter();
		}
	}

}
