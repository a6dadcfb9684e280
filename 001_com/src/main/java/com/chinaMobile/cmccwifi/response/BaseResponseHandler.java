/*
 * SAX handler that fills a ResponseHeader, a ResponsePageModule and a ResponseFooter from the
 * common parts of an XML response, and is extended by handlers that also collect the body.
 * startElement records the element name, clears the text buffer and creates a fresh object when
 * responseHeader, responsePage or responseFooter opens; characters appends trimmed text to the
 * buffer; endElement copies that text into the matching field. Subclasses read m_CurrentElement
 * and m_CurrentText after calling the super methods, so those calls must come first.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseResponseHandler extends DefaultHandler {

	/**
	 * Each stays null until its opening tag is seen, so the getters return null for a response
	 * without that section, and tags for it seen earlier are ignored; a repeated section replaces
	 * the earlier object.
	 */
	private ResponseHeader m_Header = null;
	private ResponsePageModule m_Page = null;

	protected String m_CurrentElement;
	/**
	 * Text gathered since the most recent start tag; it is reset to "" on every startElement, so
	 * at a leaf element's end it holds exactly that element's text.
	 */
	protected String m_CurrentText;


	public ResponseHeader getHeader() { return m_Header; }
	public ResponsePageModule getPage() { return m_Page; }
	private ResponseFooter m_Footer = null;
	/** The responseFooter of the response, or null when it had none. */
	public ResponseFooter getFooter() { return m_Footer; }

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if(length == 0) return;
		//提取characters的内容
		char[] chars = new char[length];
		// Only the slice from start for length characters belongs to this call; the rest of ch is
		// not this element's text.
		System.arraycopy(ch, start, chars, 0, length);

		// Each chunk is trimmed before it is appended, so text delivered as "12 " and "3" is
		// stored as "123", and whitespace-only chunks add nothing.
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
				// A missing or non-numeric returnCode, including the empty string, is stored as
				// -1. Example: "0" gives 0, "ok" gives -1.
				try { m_Header.setCode(Integer.parseInt(m_CurrentText)); } catch(NumberFormatException nfe) { m_Header.setCode(-1); }
			}
		}
		else if("errorMessage".equals(localName))
		{
			if(m_Header != null) { m_Header.setErrorMessage(m_CurrentText); }
		}
		else if("timestamp".equals(localName))
		{
			if(m_Header != null) { m_Header.setTimestamp(m_CurrentText); }
		}
		else if ("hasNextPage".equals(localName)) {
			if(m_Page != null)
				try {
					// Boolean.parseBoolean gives true only for "true" in any letter case; anything
					// else, including "", gives false.
					m_Page.setHasNextPage(Boolean.parseBoolean(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setHasNextPage(false);
				}
		}
		else if ("hasPreviousPage".equals(localName)) {
			if(m_Page != null)
				try {
					m_Page.setHasPreviousPage(Boolean.parseBoolean(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setHasPreviousPage(false);
				}
		}
		else if ("lastPageNumber".equals(localName)) {
			if(m_Page != null)
				try {
					// Numeric page fields fall back to 0 when the text is empty or not an integer,
					// for example "" or "ten".
					m_Page.setLastPageNumber(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setLastPageNumber(0);
				}
		}
		else if ("totalCount".equals(localName)) {
			if(m_Page != null)
				try {
					m_Page.setTotalCount(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setTotalCount(0);
				}
		}
		else if ("thisPageFirstElementNumber".equals(localName)) {
			if(m_Page != null)
				try {
					m_Page.setThisPageFirstElementNumber(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setThisPageFirstElementNumber(0);
				}
		}
		else if ("thisPageLastElementNumber".equals(localName)) {
			if(m_Page != null)
				try {
					m_Page.setThisPageLastElementNumber(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setThisPageLastElementNumber(0);
				}
		}
		else if ("nextPageNumber".equals(localName)) {
			if(m_Page != null)
				try {
					m_Page.setNextPageNumber(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setNextPageNumber(0);
				}
		}
		else if ("previousPageNumber".equals(localName)) {
			if(m_Page != null)
				try {
					m_Page.setPreviousPageNumber(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setPreviousPageNumber(0);
				}
		}
		else if ("pageSize".equals(localName)) {
			if(m_Page != null)
				try {
					m_Page.setPageSize(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setPageSize(0);
				}
		}
		else if ("thisPageNumber".equals(localName)) {
			if(m_Page != null)
				try {
					m_Page.setThisPageNumber(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setThisPageNumber(0);
				}
		}
		else if ("firstResult".equals(localName)) {
			if(m_Page != null)
				try {
					m_Page.setFirstResult(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					m_Page.setFirstResult(0);
				}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		m_CurrentElement = localName;
		m_CurrentText = "";
		if("responseHeader".equals(m_CurrentElement)) {
			m_Header = new ResponseHeader();
		}
		if ("responsePage".equals(m_CurrentElement)) {
			m_Page = new ResponsePageModule();
		}
		if("responseFooter".equals(m_CurrentElement)) {
			m_Footer = new ResponseFooter();
		}
	}

}
