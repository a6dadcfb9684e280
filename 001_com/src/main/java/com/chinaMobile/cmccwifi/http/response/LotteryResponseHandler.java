/*
 * Parses a single lottery draw result with SAX into one LotteryResutlModule. The module is created
 * when a result element opens, and the closing result and award elements fill it from mText.
 * Elements that close before any result element are skipped because the module is still null,
 * unless setLottery supplied one.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.LotteryResutlModule;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LotteryResponseHandler extends BaseHandlerScoreNew {

	private LotteryResutlModule lottery;
	
	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if ("result".equals(localName)) {
			if (lottery != null) {
				// result and awardType go through Integer.parseInt, so a non-numeric value throws
				// NumberFormatException out of endElement.
				lottery.setResult(Integer.parseInt(mText));				
			}
		}
		else if ("awardName".equals(localName)) {
			if (lottery != null) {
				lottery.setAwardName(mText);
				
			}
		}		
		else if ("awardDetail".equals(localName)) {
			if (lottery != null) {
				lottery.setAwardDetail(mText);				
			}
		}
		else if ("awardType".equals(localName)) {
			if (lottery != null) {
				lottery.setAwardType(Integer.parseInt(mText));
			}
		}
		else if ("resultTips".equals(localName)) {
			if (lottery != null) {
				lottery.setResultTips(mText);
			}
		}
		else if ("desc".equals(localName)) {
			if (lottery != null) {
				lottery.setDesc(mText);
			}
		}
		
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Each opening result replaces any module, including one given through setLottery.
		if ("result".equals(currentElement)) {
			lottery = new LotteryResutlModule();
		}
	}

	public LotteryResutlModule getLottery() {
		return lottery;
	}

	public void setLottery(LotteryResutlModule lottery) {
		this.lottery = lottery;
	}
	
}
