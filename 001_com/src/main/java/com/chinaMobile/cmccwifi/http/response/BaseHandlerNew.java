/*
 * SAX handler for the common response envelope, made of a ResponseHeader (return code, error
 * message, timestamp) and a ResponsePageModule holding paging numbers. startElement resets mText
 * and creates each object when its element opens, and characters accumulates text. endElement
 * converts mText into the matching field of whichever object exists. BusinessResponseHandler calls
 * these through super and reads mText and currentElement for its own elements.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.chinamobile.cmccwifi.response.ResponseHeader;
public class BaseHandlerNew extends DefaultHandler {
	protected String currentElement;
	protected String mText;
	private ResponseHeader responseHeader;
	private ResponsePageModule responsePage;
	
	/**
	 * Null until a responseHeader element has started during parsing.
	 */
	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}
	
	public ResponsePageModule getResponsePage() {
		return responsePage;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each chunk is trimmed before it is appended, and the parser may split one text node over
		// several calls, so whitespace at chunk edges is dropped. For example, "a b" delivered as
		// "a " and "b" ends up as "ab". Whitespace-only chunks add nothing.
		if(length != 0) {
			char[] chArray = new char[length];
			System.arraycopy(ch, start, chArray, 0, length);
			String text = new String(chArray).trim();
			if(text.length() > 0) {
				mText = mText +  text;
			}
		}
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Elements are matched by local name, so the parser must report local names. A field is
		// written only once startElement has created its owning object.
		if("returnCode".equals(localName)) {
			if(responseHeader != null) {
				try {
					// An empty or non-numeric returnCode such as "" stores -1 instead of stopping
					// the parse.
					responseHeader.setCode(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responseHeader.setCode(-1);
				}
			}
		} else if("errorMessage".equals(localName)) {
			if(responseHeader != null) {
				responseHeader.setErrorMessage(mText);
			}
		} else if("timestamp".equals(localName)) {
			if(responseHeader != null) {
				responseHeader.setTimestamp(mText);
			}
		} else if("hasNextPage".equals(localName)) {
			if(responsePage != null) {
				try {
					// Boolean.parseBoolean returns true only for "true" in any letter case; "1",
					// "yes" and "" all give false.
					responsePage.setHasNextPage(Boolean.parseBoolean(mText));
				} catch (NumberFormatException e) {
					responsePage.setHasNextPage(false);
				}
			}
		} else if("hasPreviousPage".equals(localName)) {
			if(responsePage != null) {
				try {
					responsePage.setHasPreviousPage(Boolean.parseBoolean(mText));
				} catch (NumberFormatException e) {
					responsePage.setHasPreviousPage(false);
				}
			}
		} else if("lastPageNumber".equals(localName)) {
			if(responsePage != null) {
				try {
					// Each paging number falls back to 0 when its text is not a decimal int, such
					// as "" or "12a". The text "07" parses as 7.
					responsePage.setLastPageNumber(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responsePage.setLastPageNumber(0);
				}
			}
		} else if("totalCount".equals(localName)) {
			if(responsePage != null) {
				try {
					responsePage.setTotalCount(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responsePage.setTotalCount(0);
				}
			}
		} else if("thisPageFirstElementNumber".equals(localName)) {
			if(responsePage != null) {
				try {
					responsePage.setThisPageFirstElementNumber(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responsePage.setThisPageFirstElementNumber(0);
				}
			}
		} else if("thisPageLastElementNumber".equals(localName)) {
			if(responsePage != null) {
				try {
					responsePage.setThisPageLastElementNumber(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responsePage.setThisPageLastElementNumber(0);
				}
			}
		} else if("nextPageNumber".equals(localName)) {
			if(responsePage != null) {
				try {
					responsePage.setNextPageNumber(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responsePage.setNextPageNumber(0);
				}
			}
		} else if("previousPageNumber".equals(localName)) {
			if(responsePage != null) {
				try {
					responsePage.setPreviousPageNumber(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responsePage.setPreviousPageNumber(0);
				}
			}
		} else if("pageSize".equals(localName)) {
			if(responsePage != null) {
				try {
					responsePage.setPageSize(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responsePage.setPageSize(0);
				}
			}
		} else if("thisPageNumber".equals(localName)) {
			if(responsePage != null) {
				try {
					responsePage.setThisPageNumber(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responsePage.setThisPageNumber(0);
				}
			}
		} else if("firstResult".equals(localName)) {
			if(responsePage != null) {
				try {
					responsePage.setFirstResult(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					responsePage.setFirstResult(0);
				}
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentElement = localName;
		// Because mText is cleared at every start tag, at endElement it holds only text seen since
		// the most recent start tag. A parent's text before its first child is therefore lost.
		mText = "";
		if("responseHeader".equals(currentElement)) {
			responseHeader = new ResponseHeader();
		} 
		if("responsePage".equals(currentElement)) {
			responsePage = new ResponsePageModule();
		}
	}	

	
}
