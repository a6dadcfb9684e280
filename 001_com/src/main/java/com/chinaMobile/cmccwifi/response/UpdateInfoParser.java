/*
 * Collects version entries from an update-check XML response. Each versionInfo start tag creates a
 * new UpdateInfoResponse stamped with the count read so far. The field end tags fill that entry
 * from m_CurrentText, and the versionInfo end tag appends it to a list created on first use.
 * startElement clears m_CurrentText at every tag, so text is gathered afresh from each start tag.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpdateInfoParser extends BaseResponseHandler {
    private final String countTag = "count";
    /**
     * Stays 0 if the count element is missing or not a whole number.
     */
    private int count;

    private final String versionIdTag = "versionId";
    private final String appVersionTag = "appVersion";
    private final String versionInfoTag = "versionInfo";
    private final String downloadUrlTag = "downloadUrl";
    private final String fileNameTag = "fileName";
    private final String enforceTag = "isEnforce";
    private final String descTag = "versionDesc";
    private final String fileSizeTag = "fileSize";
    private final String md5Tag = "md5";
    private final String updateDateTag = "updateDate";
    private List<UpdateInfoResponse> versionInfos;
    private UpdateInfoResponse currentInfo;

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (versionInfoTag.equals(localName)) {
            if (versionInfos != null) {
                versionInfos.add(currentInfo);
            }
        } else if (countTag.equals(localName)) {
            try {
                // Example: "12" sets count to 12, while "12a" throws NumberFormatException, which
                // is printed and leaves count unchanged.
                count = new Integer(m_CurrentText);
            } catch (NumberFormatException e) {
                System.out.println(e.getMessage());
            }
        } else if (versionIdTag.equals(localName)) {
            // The field tags need currentInfo to exist already, so they must come after a
            // versionInfo start tag.
            currentInfo.setVersionId(m_CurrentText);
        } else if (appVersionTag.equals(localName)) {
            currentInfo.setVersion(m_CurrentText);
        } else if (descTag.equals(localName)) {
            // The versionDesc text, not the versionInfo element, fills the version info field.
            currentInfo.setVersionInfo(m_CurrentText);
        } else if (downloadUrlTag.equals(localName)) {
            currentInfo.setPkgUrl(m_CurrentText);
        } else if (fileNameTag.equals(localName)) {
            currentInfo.setFileName(m_CurrentText);
        } else if (updateDateTag.equals(localName)) {
            currentInfo.setUpdateTime(m_CurrentText);
        } else if (fileSizeTag.equals(localName)) {
            try {
                // A fileSize that is not a whole number is printed and leaves the entry's size
                // unset.
                int i = new Integer(m_CurrentText);
                currentInfo.setFileSize(i);
            } catch (NumberFormatException e) {
                System.out.println(e.getMessage());
            }
        } else if (enforceTag.equals(localName)) {
            currentInfo.setEnforce(m_CurrentText);
        } else if (md5Tag.equals(localName)) {
            currentInfo.setMd5(m_CurrentText);
        }
    }


    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes attributes) throws SAXException {
        m_CurrentText = "";
        if (versionInfoTag.equals(localName)) {
            // The list is created once and then grows across all versionInfo elements.
            if (versionInfos == null) {
                versionInfos = new ArrayList<>();
            }
            currentInfo = new UpdateInfoResponse();
            // count is copied now, so it reaches the entry only if the count element closed
            // earlier. With <count>3</count> first, every entry gets 3; otherwise each entry gets
            // 0.
            currentInfo.setRowCount(count);
        }
    }

    /**
     * Returns null when the response holds no versionInfo element.
     */
    public List<UpdateInfoResponse> getVersionInfos() {

        return versionInfos;
    }

    public int getCount() {
        return count;
    }
}
