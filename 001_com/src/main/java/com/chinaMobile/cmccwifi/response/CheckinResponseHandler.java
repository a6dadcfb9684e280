package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.CheckinModule;

import org.xml.sax.SAXException;

/**
 * Reply of the daily check-in: the session header and the scores of today and tomorrow and the
 * check-in record (theDayScore, nextDayScore, checkinedInfo).
 */
public class CheckinResponseHandler extends HeaderResponseHandler {
	private CheckinModule checkinModule;

	public SessionInfo getSessionInfo() {
		return getHeader();
	}

	public CheckinModule getCheckinModule() {
		return checkinModule;
	}

	private CheckinModule module() {
		// Created on the first score element, so getCheckinModule stays null when the reply has
		// none of the three elements.
		if (checkinModule == null) {
			checkinModule = new CheckinModule();
		}
		return checkinModule;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The base class handles the end tag first; a repeated element replaces the earlier value.
		super.endElement(uri, localName, qName);
		if ("theDayScore".equals(localName)) {
			module().setTheDayScore(m_CurrentText);
		} else if ("nextDayScore".equals(localName)) {
			module().setNextDayScore(m_CurrentText);
		} else if ("checkinedInfo".equals(localName)) {
			module().setCheckinedInfo(m_CurrentText);
		}
	}
}
