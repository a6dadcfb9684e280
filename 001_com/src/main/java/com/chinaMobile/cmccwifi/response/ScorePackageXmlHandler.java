package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.ScorePackageListModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects packageInfo entries. packageList stays null until a packageList element opens, and
 * getPackageList returns null without one.
 */
public class ScorePackageXmlHandler extends HeaderResponseHandler {

    private ScorePackageListModule currentPackage;
    private List<ScorePackageListModule> packageList;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if ("packageInfo".equals(mCurrentElement)) {
            currentPackage = new ScorePackageListModule();
        }
        // Reopening packageList replaces the list, which drops any earlier entries.
        if ("packageList".equals(mCurrentElement)) {
            packageList = new ArrayList<>();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if ("packageInfo".equals(localName)) {
            // Packages outside a packageList are parsed but not kept.
            if (packageList != null && currentPackage != null) {
                packageList.add(currentPackage);
            }
        } else if ("packageId".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setPackageId(mCurrentText);
            }
        } else if ("exchangeScore".equals(localName)) {
            if (currentPackage != null) {
                // exchangeScore and timeLong must be integer text. Anything else throws
                // NumberFormatException and ends the parse.
                currentPackage.setExchangeScore(Integer.parseInt(mCurrentText));
            }
        } else if ("timeLong".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setTimeLong(Integer.parseInt(mCurrentText));
            }
        } else if ("timeLongUnit".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setTimeLongUnit(mCurrentText);
            }
        } else if ("validDate".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setValidDate(mCurrentText);
            }
        } else if ("packageDesc".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setPackageDesc(mCurrentText);
            }
        } else if ("image".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setImage(mCurrentText);
            }
        } else if ("title".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setTitle(mCurrentText);
            }
        } else if ("commen".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setCommen(mCurrentText);
            }
        } else if ("introduce".equals(localName)) {
            if (currentPackage != null) {
                currentPackage.setIntroduce(mCurrentText);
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
