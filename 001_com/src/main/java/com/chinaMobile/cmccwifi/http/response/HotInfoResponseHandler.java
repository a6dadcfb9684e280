/*
 * Parses a hotspot list response with SAX into a list of HotInfoModule objects. startElement
 * creates a fresh module whenever a hotpointInfo element opens. endElement stores the text in
 * mText through the matching setter as each child element closes, and the closing hotpointInfo
 * appends the module to the list that getHotInfoList returns. Both callbacks call the superclass
 * first, then read the inherited mText and currentElement.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.HotInfoModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotInfoResponseHandler extends BaseHandlerNew {
	/**
	 * Starts as an empty list, so getHotInfoList returns an empty list rather than null when the
	 * response has no hotpointInfo elements.
	 */
	private List<HotInfoModule> hotInfoList = new ArrayList<HotInfoModule>();
	/**
	 * The module being filled; it is not cleared after being appended, so a child element closing
	 * outside a new hotpointInfo still writes into the last module.
	 */
	private HotInfoModule hotInfo;

	public List<HotInfoModule> getHotInfoList() {
		return hotInfoList;
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Child tags are matched by local name alone, whatever element they sit in, and each is
		// ignored until the first hotpointInfo has created a module.
		if ("hotpointInfo".equals(localName)) {
			if (hotInfoList != null && hotInfo != null) {
				hotInfoList.add(hotInfo);
			}
		} else if ("provider".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setProvider(mText);
			}
		} else if ("ssid".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setSsid(mText);
			}
		} else if ("name".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setName(mText);
			}
		} else if ("nasid".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setNasid(mText);
			}
		} else if ("address".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setAddress(mText);
			}
		} else if ("district".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setDistrict(mText);
			}
		} else if ("cityCode".equals(localName)) {
			if (hotInfo != null) {
				try {
					// A non-numeric code such as "abc" makes parseInt throw, and the catch stores
					// 0; province below works the same way.
					hotInfo.setCity(Integer.parseInt(mText));
				} catch (NumberFormatException e) {
					hotInfo.setCity(0);
				}
			}
		} else if ("province".equals(localName)) {
			if (hotInfo != null) {
				try {
					hotInfo.setProvince(Integer.parseInt(mText));
				} catch (NumberFormatException e) {
					hotInfo.setProvince(0);
				}
			}
		} else if ("type".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setType(mText);
			}
		} else if ("longitude".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setLongitude(mText);
			}
		} else if ("latitude".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setLatitude(mText);
			}
		} else if ("coverageArea".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setCoverageArea(mText);
			}
		} else if ("distance".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setDistance(mText);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("hotpointInfoList".equals(currentElement)) {
			if (hotInfoList == null) {
				hotInfoList = new ArrayList<HotInfoModule>();
			}
		} else if ("hotpointInfo".equals(currentElement)) {
			hotInfo = new HotInfoModule();
		}
	}
}
