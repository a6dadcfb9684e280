/*
 * Parses a location response with SAX into a ResponseHeader, a list of LocationModule cell entries
 * and a total count. Unlike the other handlers here, it extends DefaultHandler directly and keeps
 * its own text buffer. startElement records the element name, clears mText and creates the header,
 * list or location object. characters appends text, and endElement stores mText into the matching
 * field or appends the location.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.LocationModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.chinamobile.cmccwifi.response.ResponseHeader;
public class LocationInfoHandler extends DefaultHandler {

	private String currentElement;
	private ResponseHeader header;
	private List<LocationModule> locList;
	private LocationModule location;
	private int total;
	private String mText; // 节点的值

	public List<LocationModule> getLocList() {
		return locList;
	}
	public ResponseHeader getHeader() {
		return header;
	}


	public int getTotal() {
		return total;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (length != 0)
		{
			char[] cc = new char[length];
			System.arraycopy(ch, start, cc, 0, length);
			String tmp = new String(cc);
			tmp = tmp.trim();
			if (tmp.length() > 0)
			{
				// Each chunk is trimmed before it is appended, so text split into the chunks " 12
				// " and "34" becomes "1234", and whitespace-only chunks add nothing.
				mText = mText + tmp;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("location".equals(localName))
		{
			if (locList != null && location != null) {
				locList.add(location);
			}

		}else if ("total".equals(localName))
		{
			try{
				// If total is not numeric, the message is printed and total keeps its previous
				// value, 0 at first.
				total = new Integer(mText);
			}
			catch(NumberFormatException e){
				System.out.println(e.getMessage());
			}

		}
		else if ("cid".equals(localName))
		{
			location.setCid(mText);
		}
		else if ("lac".equals(localName))
		{
			location.setLac(mText);
		}
		else if ("returnCode".equals(localName))
		{
			if (header != null)
			{
				// -1 is the code stored when returnCode is not numeric, for example "ok".
				int code = -1;
				try {
					code = new Integer(mText);
				} catch (NumberFormatException e) {
					System.out.println(e.getMessage());
				}
				header.setCode(code);
			}

		}
		else if ("errorMessage".equals(localName))
		{
			if (header != null)
			{
				header.setErrorMessage(mText);
			}

		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = localName; // 当前节点的名字
		// Clearing here starts each element's text empty, so characters can append to it without a
		// null check.
		mText = ""; // 节点的值先清空
		if ("header".equals(currentElement)) {
			header = new ResponseHeader();
		}
		else if ("locationList".equals(currentElement))
		{
			if (locList == null) {
				locList = new ArrayList<LocationModule>();
			}
		}
		else if ("location".equals(currentElement))
		{
			location = new LocationModule();
		}
	}
}
