/*
 * Builds one list of file descriptors from a SAX stream. Both ssidFile and areaFile elements
 * create an IRSsidFileInfoModule tagged with the element's name, and field elements fill the
 * current module as they close. The closing ssidFile or areaFile appends the module, so entries of
 * both kinds sit in ssidFileList in document order. The download URL, file name, size, md5 and
 * update date are also written to the verbose log.
 */
package com.chinamobile.cmccwifi.response;

import android.util.Log;

import com.chinamobile.cmccwifi.datamodule.IRSsidFileInfoModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SsidFileInfoXmlHandler extends BaseResponseHandler {

    private IRSsidFileInfoModule mSsidFileModule;
    /**
     * Created eagerly, so getSsidFileList returns an empty list, never null.
     */
    private List<IRSsidFileInfoModule> ssidFileList = new ArrayList<>();

    public List<IRSsidFileInfoModule> getSsidFileList() {
        return ssidFileList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if ("ssidFile".equals(m_CurrentElement) || "areaFile".equals(m_CurrentElement)) {
            mSsidFileModule = new IRSsidFileInfoModule();
            if ("ssidFile".equals(m_CurrentElement)) {
                // The item value equals the name of the opening element, which keeps the two kinds
                // distinguishable inside the shared list.
                mSsidFileModule.setItem("ssidFile");
            } else if ("areaFile".equals(m_CurrentElement)) {
                mSsidFileModule.setItem("areaFile");
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("ssidFile".equals(localName) || "areaFile".equals(localName)) {
            if (mSsidFileModule != null) {
                ssidFileList.add(mSsidFileModule);
            }
        } else if ("countryCode".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setCountryCode(m_CurrentText);
            }
        } else if ("downloadUrl".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setDownloadUrl(m_CurrentText);
                Log.v("ssidFileInfo", "localName" + "-------" + localName + "-------mText-----------" + m_CurrentText);
            }
        } else if ("fileName".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setFileName(m_CurrentText);
                Log.v("ssidFileInfo", "localName" + "-------" + localName + "-------mText-----------" + m_CurrentText);
            }
        } else if ("fileSize".equals(localName)) {
            if (mSsidFileModule != null) {
                try {
                    // Long.parseLong turns text 2048 into 2048. Empty, null or non-numeric text
                    // throws NumberFormatException, which is caught and stored as 0, and the log
                    // line runs only after a successful parse.
                    mSsidFileModule.setFileSize(Long.parseLong(m_CurrentText));
                    Log.v("ssidFileInfo", "localName" + "-------" + localName + "-------mText-----------" + m_CurrentText);
                } catch (NumberFormatException nfe) {
                    mSsidFileModule.setFileSize(0);
                }
            }
        } else if ("md5".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setMd5(m_CurrentText);
                Log.v("ssidFileInfo", "localName" + "-------" + localName + "-------mText-----------" + m_CurrentText);
            }
        } else if ("updateDate".equals(localName)) {
            if (mSsidFileModule != null) {
                mSsidFileModule.setUpdateDate(m_CurrentText);
                Log.v("ssidFileInfo", "localName" + "-------" + localName + "-------mText-----------" + m_CurrentText);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {

    }
}
