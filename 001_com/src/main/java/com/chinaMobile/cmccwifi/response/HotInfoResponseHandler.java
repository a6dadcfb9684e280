/*
 * Extends the base SAX handler to collect each hotpointInfo element into a HotInfoModule, filling
 * provider, ssid, name, address, location and coverage fields from its children, and exposes the
 * list through getHotInfos. startElement creates the module when hotpointInfo opens and endElement
 * adds it when it closes, so the list keeps document order.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.HotInfoModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotInfoResponseHandler extends BaseResponseHandler {

	private List<HotInfoModule> hotInfos = new ArrayList<HotInfoModule>();
	private HotInfoModule hotInfo;

	public List<HotInfoModule> getHotInfos() {
		return hotInfos;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The base class handles header and page tags first; the chain below still sees every tag,
		// and none of the names it checks are ones the base class handles.
		super.endElement(uri, localName, qName);

		if ("hotpointInfo".equals(localName)) {
			// Child tags before the first hotpointInfo are ignored because hotInfo is still null;
			// after one closes, stray children overwrite that last module.
			if (hotInfos != null && hotInfo != null) {
				hotInfos.add(hotInfo);
			}
		} else if ("provider".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setProvider(m_CurrentText);
			}
		} else if ("ssid".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setSsid(m_CurrentText);
			}
		} else if ("name".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setName(m_CurrentText);
			}
		} else if ("nasid".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setNasid(m_CurrentText);
			}
		} else if ("address".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setAddress(m_CurrentText);
			}
		} else if ("district".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setDistrict(m_CurrentText);
			}
		} else if ("cityCode".equals(localName)) {
			if (hotInfo != null) {
				try {
					// cityCode and province are numeric; empty or non-integer text stores 0, so
					// "abc" gives 0. Longitude, latitude and distance stay as text.
					hotInfo.setCity(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					hotInfo.setCity(0);
				}
			}
		} else if ("province".equals(localName)) {
			if (hotInfo != null) {
				try {
					hotInfo.setProvince(Integer.parseInt(m_CurrentText));
				} catch (NumberFormatException nfe) {
					hotInfo.setProvince(0);
				}
			}
		} else if ("type".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setType(m_CurrentText);
			}
		} else if ("longitude".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setLongitude(m_CurrentText);
			}
		} else if ("latitude".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setLatitude(m_CurrentText);
			}
		} else if ("coverageArea".equals(localName)) {
			if (hotInfo != null) {
				hotInfo.setCoverageArea(m_CurrentText);
			}
		} else if ("distance".equals(localName)) {
			if (hotInfo != null)
				hotInfo.setDistance(m_CurrentText);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if ("hotpointInfoList".equals(m_CurrentElement)) {
			if (hotInfos == null)
				hotInfos = new ArrayList<HotInfoModule>();
		} else if ("hotpointInfo".equals(m_CurrentElement)) {
			hotInfo = new HotInfoModule();
		}
	}

}
