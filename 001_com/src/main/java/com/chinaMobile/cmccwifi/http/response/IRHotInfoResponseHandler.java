/*
 * Parses an international hotspot list response with SAX into IRHotInfoModule objects, following
 * the same pattern as HotInfoResponseHandler. An opening hotpointInfo creates a module, each
 * closing child element stores mText through its setter, and the closing hotpointInfo appends the
 * module to the list. Unlike that handler, every field, including codes, sort and coordinates, is
 * kept as the raw string, so no parsing can fail here.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.IRHotInfoModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IRHotInfoResponseHandler extends BaseHandlerNew {
	/**
	 * startElement only creates a list when this one is null, so an opening hotpointInfoList keeps
	 * entries already gathered.
	 */
	private List<IRHotInfoModule> hotInfoList = new ArrayList<IRHotInfoModule>();
	private IRHotInfoModule hotInfo;

	public List<IRHotInfoModule> getHotInfoList() {
		return hotInfoList;
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// The module is appended at its closing tag, so a hotpointInfo with no child elements
		// still adds an empty module.
		if ("hotpointInfo".equals(localName)) {
			if (hotInfoList != null && hotInfo != null) {
				hotInfoList.add(hotInfo);
			}
		} else if ("address1".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setAddress1(mText);
			}
		} else if ("address2".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setAddress2(mText);
			}
		} else if ("cityName".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setCityName(mText);
			}
		} else if ("countryCode".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setCountryCode(mText);
			}
		} else if ("coverageArea".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setCoverageArea(mText);
			}
		} else if ("distance".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setDistance(mText);
			}
		} else if ("latitude".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setLatitude(mText);
			}
		} else if ("locationName".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setLocationName(mText);
			}
		} else if ("longitude".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setLongitude(mText);
			}
		} else if ("providerBrand".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setProviderBrand(mText);
			}
		} else if ("providerID".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setProviderID(mText);
			}
		} else if ("provinceCode".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setProvinceCode(mText);
			}
		} else if ("sort".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setSort(mText);
			}
		} else if ("ssid".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setSsid(mText);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("hotpointInfoList".equals(currentElement)) {
			if (hotInfoList == null) {
				hotInfoList = new ArrayList<IRHotInfoModule>();
			}
		} else if ("hotpointInfo".equals(currentElement)) {
			hotInfo = new IRHotInfoModule();
		}
	}
}
