package com.ixtetor.wifi.auth.sim;

import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

/**
 * Builds the requests of one SIM authentication session: 701 verifies the SIM's account, 101 asks
 * for the next WISPr password. Both carry the SIM's IMSI and the session id; null when the IMSI
 * cannot be read.
 */
public class ACNSIMAuthSession {
	private static final String TAG = "ACNSIMAuthSession";

	private final ACNSessionCookie mCookie;

	public ACNSIMAuthSession(ACNSessionCookie cookie) {
		mCookie = cookie;
	}

	public ACNSIMAuthMsg buildMsg701() {
		return buildMsg("701");
	}

	public ACNSIMAuthMsg buildMsg101(String msisdn) {
		ACNSIMAuthMsg msg = buildMsg("101");
		if (msg != null) {
			// A missing MSISDN is sent as an empty field rather than left out.
			msg.setValue("MSISDN", msisdn == null ? "" : msisdn);
		}
		return msg;
	}

	private ACNSIMAuthMsg buildMsg(String msgType) {
		String imsi = ACNSIMCard.getIMSI();
		// Without an IMSI no message is built and the caller gets null.
		if (ACNUtility.isStringEmptyOrNull(imsi)) {
			ACNLog.d(TAG, "No IMSI, cannot build message " + msgType);
			return null;
		}
		ACNSIMAuthMsg msg = new ACNSIMAuthMsg();
		// Field order is MsgType, IMSI, SessionID, then MSISDN for 101.
		msg.setValue("MsgType", msgType);
		msg.setValue("IMSI", imsi);
		// No cookie, or a cookie without an id, gives an empty SessionID.
		msg.setValue("SessionID", mCookie == null || mCookie.getSessionID() == null ? "" : mCookie.getSessionID());
		return msg;
	}
}
