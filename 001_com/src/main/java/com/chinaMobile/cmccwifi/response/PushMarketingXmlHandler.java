/*
 * Builds a list of PushMarketingBizInfo records from a SAX stream, each record holding its own
 * list of AdAttributeModule attributes. An occupiedResource element opens a record and an
 * attribute element opens an attribute. Field elements fill whichever of the two they belong to as
 * they close. A closing attribute attaches the attribute to the current record, and a closing
 * occupiedResource appends the record to marketingList. Both callbacks share these three fields.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PushMarketingXmlHandler extends BaseResponseHandler {

    private PushMarketingBizInfo mMarketingInfo;
    private AdAttributeModule mAttributeModule;
    /**
     * Created eagerly, so getMarketingList returns an empty list rather than null when no record
     * appears.
     */
    private List<PushMarketingBizInfo> marketingList = new ArrayList<>();

    public List<PushMarketingBizInfo> getMarketingList() {
        return marketingList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if ("hotpointInfoList".equals(m_CurrentElement)) {
            if (marketingList == null) {
                marketingList = new ArrayList<>();
            }
        } else if ("occupiedResource".equals(m_CurrentElement)) {
            mMarketingInfo = new PushMarketingBizInfo();
        } else if ("attribute".equals(m_CurrentElement)) {
            mAttributeModule = new AdAttributeModule();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Until the first occupiedResource opens, every closing element is ignored, including
        // attribute fields and closing attribute tags.
        if (mMarketingInfo == null)
            return;

        if ("occupiedResource".equals(localName)) {
            if (marketingList != null) {
                marketingList.add(mMarketingInfo);
            }
        } else if ("resourceCode".equals(localName)) {
            // resourceCode, resourceId, activityCode, startTime, endTime and remark go to the
            // record, whereas resourceType further down is written to the attribute.
            mMarketingInfo.setResourceCode(m_CurrentText);
        } else if ("resourceId".equals(localName)) {
            mMarketingInfo.setResouceid(m_CurrentText);
        } else if ("activityCode".equals(localName)) {
            mMarketingInfo.setActivityCode(m_CurrentText);
        } else if ("startTime".equals(localName)) {
            mMarketingInfo.setStartTime(m_CurrentText);
        } else if ("endTime".equals(localName)) {
            mMarketingInfo.setEndTime(m_CurrentText);
        } else if ("remark".equals(localName)) {
            mMarketingInfo.setRemark(m_CurrentText);
        } else if ("attribute".equals(localName)) {
            if (mAttributeModule != null) {
                // The attribute is attached by reference when it closes, and its own fields are
                // already set by then because they close first. Example:
                // <occupiedResource><attribute><value>v</value></attribute></occupiedResource>
                // yields one record holding one attribute whose value is v.
                mMarketingInfo.AddAdAttributeList(mAttributeModule);
            }
        } else if ("attributeCode".equals(localName)) {
            if (mAttributeModule != null) {
                mAttributeModule.setAttributeCode(m_CurrentText);
            }
        } else if ("attributeType".equals(localName)) {
            if (mAttributeModule != null) {
                mAttributeModule.setAttributeType(m_CurrentText);
            }
        } else if ("resourceType".equals(localName)) {
            if (mAttributeModule != null) {
                mAttributeModule.setResourceType(m_CurrentText);
            }
        } else if ("value".equals(localName)) {
            if (mAttributeModule != null) {
                mAttributeModule.setValue(m_CurrentText);
            }
        } else if ("md5".equals(localName)) {
            if (mAttributeModule != null) {
                mAttributeModule.setMd5(m_CurrentText);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {

    }
}
