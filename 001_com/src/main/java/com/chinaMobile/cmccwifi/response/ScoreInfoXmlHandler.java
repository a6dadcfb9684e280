/*
 * Parses a score response, on top of HeaderResponseHandler, into one ScoreInfoModule summary and a
 * list of ScoreTimelongDetail entries. The score element creates the summary, timeLongList starts
 * the list, and each timeLongDetail starts an entry that is appended when it closes. Field
 * elements copy their text into the summary or into the current entry as they close. Both
 * callbacks share these objects, and the getters return them after parsing, null where the
 * creating element never appeared.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScoreTimelongDetail;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScoreInfoXmlHandler extends HeaderResponseHandler {
    private ScoreInfoModule scoreInfo;
    private ScoreTimelongDetail currentDetail;
    /**
     * Also acts as the switch between summary fields and entry fields: it is null until
     * timeLongList opens and stays set for the rest of the document.
     */
    private List<ScoreTimelongDetail> detailList = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if ("score".equals(m_CurrentElement)) {
            scoreInfo = new ScoreInfoModule();
        }
        if ("timeLongList".equals(m_CurrentElement)) {
            // A second timeLongList replaces the list and drops the entries gathered before it.
            detailList = new ArrayList<>();
        }
        if ("timeLongDetail".equals(m_CurrentElement)) {
            currentDetail = new ScoreTimelongDetail();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if ("timeLongDetail".equals(localName)) {
            if (detailList != null && currentDetail != null)
                detailList.add(currentDetail);
        } else if ("score".equals(localName)) {
            if (scoreInfo != null) {
                // The score tag both creates the summary on opening and gives its integer value on
                // closing. Non-numeric text throws NumberFormatException, as it does for
                // totalTimeLong, timeLong and status.
                scoreInfo.setScore(Integer.parseInt(m_CurrentText));
            }
        } else if ("validDate".equals(localName) && detailList == null) {
            // before the time-long list starts, the date belongs to the score itself
            if (scoreInfo != null) {
                scoreInfo.setValidDate(m_CurrentText);
            }
        } else if ("scoreDesc".equals(localName)) {
            if (scoreInfo != null) {
                scoreInfo.setScoreDesc(m_CurrentText);
            }
        } else if ("totalTimeLong".equals(localName)) {
            if (scoreInfo != null) {
                scoreInfo.setTotalTimeLong(Integer.parseInt(m_CurrentText));
            }
        } else if ("timeLongUnit".equals(localName) && detailList == null) {
            // before the time-long list starts, the unit belongs to the score itself
            if (scoreInfo != null) {
                scoreInfo.setTimeLongUnit(m_CurrentText);
            }
        } else if ("timeLongId".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setTimeLongId(m_CurrentText);
            }
        } else if ("timeLong".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setTimeLong(Integer.parseInt(m_CurrentText));
            }
        } else if ("timeLongUnit".equals(localName)) {
            // Reached for timeLongUnit only once detailList exists, because the guarded branch
            // above takes it before then; validDate is routed the same way below. Example: a
            // validDate before timeLongList goes to the summary, and one inside a timeLongDetail
            // goes to that entry. One inside timeLongList before the document's first
            // timeLongDetail is dropped, since currentDetail is still null.
            if (currentDetail != null) {
                currentDetail.setTimeLongUnit(m_CurrentText);
            }
        } else if ("validDate".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setValidDate(m_CurrentText);
            }
        } else if ("timeLongDesc".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setTimeLongDesc(m_CurrentText);
            }
        } else if ("status".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setStatus(Integer.parseInt(m_CurrentText));
            }
        }
    }

    public ScoreInfoModule getScoreInfo() {
        return scoreInfo;
    }

    public List<ScoreTimelongDetail> getTimeLongInfoList() {
        return detailList;
    }

    @Override
    public void endDocument() throws SAXException {

    }
}
