/*
 * Parses a list of past lottery draws with SAX into LotteryDrawListModule entries. An opening
 * detailList creates the list, each opening detail creates an entry, closing child elements fill
 * it from mText, and the closing detail appends it. getLotteryDrawListInfo returns null when no
 * detailList element appeared.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.LotteryDrawListModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LottreyDrawResponseHandler extends BaseHandlerNew {

	private List<LotteryDrawListModule> lotteryDrawListInfo;
	private LotteryDrawListModule lotteryDrawPackage;

	public List<LotteryDrawListModule> getLotteryDrawListInfo() {
		return lotteryDrawListInfo;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// An entry is added only once detailList has created the list, so detail elements that
		// come before it are dropped.
		if ("detail".equals(localName)) {
			if (lotteryDrawListInfo != null && lotteryDrawPackage != null) {
				lotteryDrawListInfo.add(lotteryDrawPackage);
			}
		} else if ("id".equals(localName)) {
			if (lotteryDrawPackage != null) {
				// id and awardType use Integer.parseInt; a non-numeric value throws
				// NumberFormatException out of endElement.
				lotteryDrawPackage.setId(Integer.parseInt(mText));
			}
		} else if ("awardName".equals(localName)) {
			if (lotteryDrawPackage != null) {
				lotteryDrawPackage.setAwardName(mText);
			}
		} else if ("awardDetail".equals(localName)) {
			if (lotteryDrawPackage != null) {
				lotteryDrawPackage.setAwardDetail(mText);
			}
		} else if ("awardType".equals(localName)) {
			if (lotteryDrawPackage != null) {
				lotteryDrawPackage.setAwardType(Integer.parseInt(mText));
			}
		} else if ("resultTips".equals(localName)) {
			if (lotteryDrawPackage != null) {
				lotteryDrawPackage.setResultTips(mText);
			}
		} else if ("desc".equals(localName)) {
			if (lotteryDrawPackage != null) {
				lotteryDrawPackage.setDesc(mText);
			}
		} else if ("activityName".equals(localName)) {
			if (lotteryDrawPackage != null) {
				lotteryDrawPackage.setActivityName(mText);
			}
		} else if ("activityTime".equals(localName)) {
			if (lotteryDrawPackage != null) {
				lotteryDrawPackage.setActivityTime(mText);
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("detail".equals(currentElement)) {
			lotteryDrawPackage = new LotteryDrawListModule();
		}
		// Every opening detailList creates a new empty list, so a second detailList discards the
		// entries gathered before it.
		if ("detailList".equals(currentElement)) {
			lotteryDrawListInfo = new ArrayList<LotteryDrawListModule>();
		}
	}

}
