/*
 * Builds a list of records with address, location and provider fields from a SAX stream. Each
 * hotpointInfo element that opens starts a fresh IRHotInfoModule, and the fourteen field elements
 * inside it copy their gathered text into that module as they close. The closing hotpointInfo then
 * appends the module to hotInfoList. startElement and endElement share the module and list fields,
 * and both call their superclass first so the current element name and text are ready before they
 * are checked. Callers read the result through getHotInfoList once parsing ends.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.IRHotInfoModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotInfoXmlHandler extends BaseResponseHandler {

    /**
     * The record being filled. It stays null until the first hotpointInfo opens, which is why
     * every field branch checks it; field elements that close before then are dropped.
     */
    private IRHotInfoModule mHotInfoModule;
    /**
     * Created eagerly, so getHotInfoList returns an empty list, not null, when the input has no
     * hotpointInfo element.
     */
    private List<IRHotInfoModule> hotInfoList = new ArrayList<>();

    /**
     * Returns the live list held by this handler rather than a copy, so it reflects only the
     * records closed so far.
     */
    public List<IRHotInfoModule> getHotInfoList() {
        return hotInfoList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // m_CurrentElement is set by the superclass startElement, so this check must come after the
        // super call.
        if ("hotpointInfoList".equals(m_CurrentElement)) {
            if (hotInfoList == null) {
                hotInfoList = new ArrayList<>();
            }
        } else if ("hotpointInfo".equals(m_CurrentElement)) {
            // Each opening replaces the previous record; that record is already in the list if its
            // closing tag was seen.
            mHotInfoModule = new IRHotInfoModule();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // endElement matches on localName, while startElement matches on m_CurrentElement from the
        // superclass. Example: <hotpointInfo><ssid>A</ssid></hotpointInfo> sets ssid to A on the
        // inner close and adds one record on the outer close.
        if ("hotpointInfo".equals(localName)) {
            if (hotInfoList != null && mHotInfoModule != null) {
                hotInfoList.add(mHotInfoModule);
            }
        } else if ("address1".equals(localName)) {
            if (mHotInfoModule != null) {
                // m_CurrentText holds the text the superclass gathered for the element now closing.
                // It is stored as is, with no trimming or parsing.
                mHotInfoModule.setAddress1(m_CurrentText);
            }
        } else if ("address2".equals(localName)) {
            if (mHotInfoModule != null) {
                // A field repeated inside one record overwrites the earlier value, since each
                // branch only calls a setter.
                mHotInfoModule.setAddress2(m_CurrentText);
            }
        } else if ("cityName".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setCityName(m_CurrentText);
            }
        } else if ("countryCode".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setCountryCode(m_CurrentText);
            }
        } else if ("coverageArea".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setCoverageArea(m_CurrentText);
            }
        } else if ("distance".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setDistance(m_CurrentText);
            }
        } else if ("latitude".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setLatitude(m_CurrentText);
            }
        } else if ("locationName".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setLocationName(m_CurrentText);
            }
        } else if ("longitude".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setLongitude(m_CurrentText);
            }
        } else if ("providerBrand".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setProviderBrand(m_CurrentText);
            }
        } else if ("providerID".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setProviderID(m_CurrentText);
            }
        } else if ("provinceCode".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setProvinceCode(m_CurrentText);
            }
        } else if ("sort".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setSort(m_CurrentText);
            }
        } else if ("ssid".equals(localName)) {
            if (mHotInfoModule != null) {
                mHotInfoModule.setSsid(m_CurrentText);
            }
        }
    }

    /**
     * Empty and with no super call, so nothing happens here at the end of the document and the
     * list keeps whatever was added.
     */
    @Override
    public void endDocument() throws SAXException {

    }
}
