package com.ixtetor.wifi.auth.sim;

import com.ixtetor.wifi.auth.ACNAuthLogic;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;

/**
 * The SIM login step: verifies the SIM's account with the SIM authentication server (701), then
 * asks it for the next WISPr password (101) and keeps that account, user name the MSISDN, for the
 * WISPr login that follows. 0 on success, else the server's or the send error code, or 1000.
 */
public class ACNSIMAuthLibModule {
	private static final String TAG = "ACNSIMAuthLibModule";

	public int login(ACNPhoneBookDbRecord customerInfo, ACNSessionCookie session) {
		ACNAuthLogic logic = new ACNAuthLogic(IxtetorWifiRoaming.sharedInstance().getContext());
		// A failed 701 returns at once, so no password is asked for an unverified SIM.
		int verify = logic.verifyAccount(session);
		if (verify != 0) {
			ACNLog.d(TAG, "SIM account verification failed: " + verify);
			return verify;
		}
		String msisdn = ACNSIMCard.getMSISDN();
		String password = logic.requestNextPasswordForSolutionOne(session, msisdn);
		// A null password returns 1000, whatever the cause.
		if (password == null) {
			return 1000;
		}
		// If the MSISDN is null or empty, getAccount later reads this as no account at all.
		new ACNTempAccountManager().saveAccount(msisdn, password);
		return 0;
	}
}
