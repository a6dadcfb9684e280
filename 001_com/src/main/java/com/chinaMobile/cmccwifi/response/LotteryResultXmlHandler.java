/*
 * Reads one lottery result from a SAX stream into a LotteryResultModule, on top of the parsing
 * done by HeaderResponseHandler. The result element creates the module when it opens, and the
 * award and description elements copy their text into it when they close. getResult returns the
 * module afterwards, or null if no result element appeared.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.LotteryResultModule;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LotteryResultXmlHandler extends HeaderResponseHandler {

    private LotteryResultModule result;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // A second result element replaces the module and drops the values set on the first.
        if ("result".equals(m_CurrentElement)) {
            result = new LotteryResultModule();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // The result tag both creates the module and, on closing, supplies its integer value. Text
        // 1 sets result 1, and non-numeric text throws NumberFormatException; awardType behaves
        // the same way.
        if ("result".equals(localName)) {
            if (result != null) {
                result.setResult(Integer.parseInt(m_CurrentText));
            }
        } else if ("awardName".equals(localName)) {
            if (result != null) {
                result.setAwardName(m_CurrentText);
            }
        } else if ("awardDetail".equals(localName)) {
            if (result != null) {
                result.setAwardDetail(m_CurrentText);
            }
        } else if ("awardType".equals(localName)) {
            if (result != null) {
                result.setAwardType(Integer.parseInt(m_CurrentText));
            }
        } else if ("resultTips".equals(localName)) {
            if (result != null) {
                result.setResultTips(m_CurrentText);
            }
        } else if ("desc".equals(localName)) {
            if (result != null) {
                result.setDesc(m_CurrentText);
            }
        }
    }

    public LotteryResultModule getResult() {
        return result;
    }

    @Override
    public void endDocument() throws SAXException {

    }
}
