/*
 * Parses a file-list response with SAX into IRSsidFileInfoModule records, one per ssidFile or
 * areaFile element. startElement creates each record and tags it with the element name through
 * setItem, so callers can tell the two kinds apart within a single list. endElement fills the
 * country code, download address, file name, size, MD5 and update date from mText. The closing
 * ssidFile or areaFile element then adds the record to the list.
 */
package com.chinamobile.cmccwifi.http.response;

import android.util.Log;

import com.chinamobile.cmccwifi.datamodule.IRSsidFileInfoModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IRSsidFileResponseHandler extends BaseHandlerNew {
	private List<IRSsidFileInfoModule> ssidFileInfoList = new ArrayList<IRSsidFileInfoModule>();
	private IRSsidFileInfoModule ssidFileInfo;

	public List<IRSsidFileInfoModule> getSsidFileInfoList() {
		return ssidFileInfoList;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Both element names close a record the same way; only the item tag set at the start
		// differs.
		if ("ssidFile".equals(localName)
				|| ("areaFile".equals(localName))) {
			if (ssidFileInfo != null) {
				ssidFileInfoList.add(ssidFileInfo);// 载入数据
			}
		} else if ("countryCode".equals(localName)) {
			if (ssidFileInfo != null) {
				ssidFileInfo.setCountryCode(mText);
			}
		} else if ("downloadUrl".equals(localName)) {
			if (ssidFileInfo != null) {
				ssidFileInfo.setDownloadUrl(mText);
				Log.v("ssidFileInfo", "localName-------" + localName
						+ "-------mText-----------" + mText);
			}
		} else if ("fileName".equals(localName)) {
			if (ssidFileInfo != null) {
				ssidFileInfo.setFileName(mText);
				Log.v("ssidFileInfo", "localName-------" + localName
						+ "-------mText-----------" + mText);
			}
		} else if ("fileSize".equals(localName)) {
			// fileSize is parsed as a long; an unparsable value such as an empty string stores 0L,
			// and the log line runs only when parsing succeeds.
			if (ssidFileInfo != null) {
				try {
					ssidFileInfo.setFileSize(Long.parseLong(mText));
					Log.v("ssidFileInfo", "localName-------" + localName
							+ "-------mText-----------" + mText);
				} catch (NumberFormatException e) {
					ssidFileInfo.setFileSize(0L);
				}
			}
		} else if ("md5".equals(localName)) {
			if (ssidFileInfo != null) {
				ssidFileInfo.setMd5(mText);
				Log.v("ssidFileInfo", "localName-------" + localName
						+ "-------mText-----------" + mText);
			}
		} else if ("updateDate".equals(localName)) {
			if (ssidFileInfo != null) {
				ssidFileInfo.setUpdateDate(mText);
				Log.v("ssidFileInfo", "localName-------" + localName
						+ "-------mText-----------" + mText);
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The record is created before the item is set, and the inner check repeats the outer one
		// so the item is exactly the opening tag's name.
		if ("ssidFile".equals(currentElement)
				|| ("areaFile".equals(currentElement))) {
			ssidFileInfo = new IRSsidFileInfoModule();
			if ("ssidFile".equals(currentElement)) {
				ssidFileInfo.setItem("ssidFile");// 设置加载数据的文件名称
			} else if ("areaFile"
					.equals(currentElement)) {
				ssidFileInfo.setItem("areaFile");
			}
		}
	}
}
