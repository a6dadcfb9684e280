/*
 * Turns a SAX stream of draw records into a list of LotteryDrawListModule. A detailList element
 * opens the list, each detail element opens a record, and the named child elements fill that
 * record as they close. The closing detail appends the record to the list. The two callbacks share
 * currentDetail and detailList, and getDetailList hands back the list after parsing.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.LotteryDrawListModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LotteryDrawListXmlHandler extends BaseResponseHandler {

    private LotteryDrawListModule currentDetail;
    /**
     * Stays null until a detailList element opens. Input without one therefore gives null from
     * getDetailList, and details that close before that point are not kept.
     */
    private List<LotteryDrawListModule> detailList;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if ("detail".equals(m_CurrentElement)) {
            currentDetail = new LotteryDrawListModule();
        }
        if ("detailList".equals(m_CurrentElement)) {
            // Every detailList opening starts a new list, so only the records from the last such
            // element survive.
            detailList = new ArrayList<>();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if ("detail".equals(localName)) {
            if (detailList != null && currentDetail != null) {
                detailList.add(currentDetail);
            }
        } else if ("id".equals(localName)) {
            if (currentDetail != null) {
                // Parsed with Integer.parseInt: text 7 gives id 7, while empty or non-numeric text
                // throws NumberFormatException out of endElement and stops the parse. The same
                // holds for awardType below.
                currentDetail.setId(Integer.parseInt(m_CurrentText));
            }
        } else if ("awardName".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setAwardName(m_CurrentText);
            }
        } else if ("awardDetail".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setAwardDetail(m_CurrentText);
            }
        } else if ("awardType".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setAwardType(Integer.parseInt(m_CurrentText));
            }
        } else if ("resultTips".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setResultTips(m_CurrentText);
            }
        } else if ("desc".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setDesc(m_CurrentText);
            }
        } else if ("activityName".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setActivityName(m_CurrentText);
            }
        } else if ("activityTime".equals(localName)) {
            if (currentDetail != null) {
                currentDetail.setActivityTime(m_CurrentText);
            }
        }
    }

    public List<LotteryDrawListModule> getDetailList() {
        return detailList;
    }

    @Override
    public void endDocument() throws SAXException {

    }
}
