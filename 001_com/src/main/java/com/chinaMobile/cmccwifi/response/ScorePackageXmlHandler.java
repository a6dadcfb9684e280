/*
 * Parses a list of exchangeable score packages on top of HeaderResponseHandler. A packageList
 * element starts the list and each packageInfo element starts a ScorePackageListModule. The named
 * child elements fill that entry as they close, and the closing packageInfo appends it.
 * getPackageList returns the list afterwards.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.ScorePackageListModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScorePackageXmlHandler extends HeaderResponseHandler {

    private ScorePackageListModule currentPackage;
    /**
     * Null until packageList opens. Input without that element therefore yields null from
     * getPackageList, and packageInfo entries that close before it are not kept.
     */
    private List<ScorePackageListModule> packageList;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if ("packageInfo".equals(m_CurrentElement)) {
            // Each packageInfo opening replaces the current entry, and a field element that closes
            // before any packageInfo has opened is skipped by the null checks.
            currentPackage = new ScorePackageListModule();
        }
        if ("packageList".equals(m_CurrentElement)) {
            // Each packageList opening makes a fresh list, so only the entries of the last one
            // remain.
            packageList = new ArrayList<>();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if ("packageInfo".equals(localName)) {
            if (packageList != null && currentPackage != null) {
                packageList.add(currentPackage);
            }
        } else if ("packageId".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setPackageId(m_CurrentText);
            }
        } else if ("exchangeScore".equals(localName)) {
            if (currentPackage != null) {
                // exchangeScore and timeLong go through Integer.parseInt: text 500 stores 500,
                // while empty or non-numeric text throws NumberFormatException and ends the parse.
                currentPackage.setExchangeScore(Integer.parseInt(m_CurrentText));
            }
        } else if ("timeLong".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setTimeLong(Integer.parseInt(m_CurrentText));
            }
        } else if ("timeLongUnit".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setTimeLongUnit(m_CurrentText);
            }
        } else if ("validDate".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setValidDate(m_CurrentText);
            }
        } else if ("packageDesc".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setPackageDesc(m_CurrentText);
            }
        } else if ("image".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setImage(m_CurrentText);
            }
        } else if ("title".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setTitle(m_CurrentText);
            }
        } else if ("commen".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setCommen(m_CurrentText);
            }
        } else if ("introduce".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setIntroduce(m_CurrentText);
            }
        }
    }

    public List<ScorePackageListModule> getPackageList() {
        return packageList;
    }

    @Override
    public void endDocument() throws SAXException {

    }
}
