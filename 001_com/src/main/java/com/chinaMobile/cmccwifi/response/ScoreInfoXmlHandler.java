package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScoreTimelongDetail;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses one score plus its timeLongDetail list. Tags such as validDate and timeLongUnit are
 * shared by the score and its details.
 */
public class ScoreInfoXmlHandler extends HeaderResponseHandler {
    private ScoreInfoModule scoreInfo;
    private ScoreTimelongDetail currentDetail;
    private List<ScoreTimelongDetail> detailList = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if ("score".equals(mCurrentElement)) {
            scoreInfo = new ScoreInfoModule();
        }
        if ("timeLongList".equals(mCurrentElement)) {
            detailList = new ArrayList<>();
        }
        if ("timeLongDetail".equals(mCurrentElement)) {
            currentDetail = new ScoreTimelongDetail();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // A detail is added when it closes. It is only kept if the timeLongList opened first.
        if ("timeLongDetail".equals(localName)) {
            if (detailList != null && currentDetail != null)
                detailList.add(currentDetail);
        } else if ("score".equals(localName)) {
            if (scoreInfo != null) {
                scoreInfo.setScore(Integer.parseInt(mCurrentText));
            }
        } else if ("validDate".equals(localName)) {
            if (scoreInfo != null) {
                scoreInfo.setValidDate(mCurrentText);
            }
        } else if ("scoreDesc".equals(localName)) {
            if (scoreInfo != null) {
                scoreInfo.setScoreDesc(mCurrentText);
            }
        } else if ("totalTimeLong".equals(localName)) {
            if (scoreInfo != null) {
                scoreInfo.setTotalTimeLong(Integer.parseInt(mCurrentText));
            }
        } else if ("timeLongUnit".equals(localName) && detailList == null) {
            // before the time-long list starts, the unit belongs to the score itself
            if (scoreInfo != null) {
                scoreInfo.setTimeLongUnit(mCurrentText);
            }
        } else if ("timeLongId".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setTimeLongId(mCurrentText);
            }
        } else if ("timeLong".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setTimeLong(Integer.parseInt(mCurrentText));
            }
        } else if ("timeLongUnit".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setTimeLongUnit(mCurrentText);
            }
        } else if ("validDate".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setValidDate(mCurrentText);
            }
        } else if ("timeLongDesc".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setTimeLongDesc(mCurrentText);
            }
        } else if ("status".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setStatus(Integer.parseInt(mCurrentText));
            }
        }
    }

    public ScoreInfoModule getScoreInfo() {
        return scoreInfo;
    }

    @Override
    public void endDocument() throws SAXException {

    }
}
