/*
 * Builds a list of SsidFileInfoModule records from a SAX stream. Each ssidFile element opens a
 * record, and its province, city, download and file fields copy their text in as they close. The
 * closing ssidFile appends the record to ssidFileList, which getSsidFileList returns.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.SsidFileInfoModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SsidFileXmlHandler extends BaseResponseHandler {

    private SsidFileInfoModule mSsidFileModule;
    /**
     * Created eagerly, so the getter returns an empty list rather than null when no ssidFile
     * appears.
     */
    private List<SsidFileInfoModule> ssidFileList = new ArrayList<>();

    public List<SsidFileInfoModule> getSsidFileList() {
        return ssidFileList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if ("ssidFile".equals(m_CurrentElement)) {
            // Replaces any earlier record, and field elements that close before the first ssidFile
            // are skipped by the null checks.
            mSsidFileModule = new SsidFileInfoModule();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("ssidFile".equals(localName)) {
            if (mSsidFileModule != null) {
                ssidFileList.add(mSsidFileModule);
            }
        } else if ("provinceId".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setProvinceId(m_CurrentText);
            }
        } else if ("cityCode".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setCityCode(m_CurrentText);
            }
        } else if ("downloadUrl".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setDownloadUrl(m_CurrentText);
            }
        } else if ("fileName".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setFileName(m_CurrentText);
            }
        } else if ("fileSize".equals(localName)) {
            if (mSsidFileModule != null) {
                try {
                    // Text 1024 stores 1024. Empty, null or non-numeric text makes Long.parseLong
                    // throw NumberFormatException, so the size falls back to 0 instead of stopping
                    // the parse.
                    mSsidFileModule.setFileSize(Long.parseLong(m_CurrentText));
                } catch (NumberFormatException nfe) {
                    mSsidFileModule.setFileSize(0);
                }
            }
        } else if ("md5".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setMd5(m_CurrentText);
            }
        } else if ("updateDate".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setUpdateDate(m_CurrentText);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {

    }
}
