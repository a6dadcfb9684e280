package com.ixtetor.wifi.auth.sim;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtetor.wifi.auth.ACNAccountInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import android.text.TextUtils;

/**
 * Keeps the temporary WISPr account the SIM login last obtained. The white-listed login uses it
 * after the SIM step; the non-white-listed login uses the one still held from the last SIM login
 * first and, after its own SIM step, the new one.
 */
public class ACNTempAccountManager {

	private static final String PREFS = "ixtetor_temp_account";
	private static final String KEY_USER = "UserName";
	private static final String KEY_PASSWORD = "Password";

	private SharedPreferences prefs() {
		return IxtetorWifiRoaming.sharedInstance().getContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	void saveAccount(String userName, String password) {
		// commit writes synchronously, so the account is stored before the login goes on.
		prefs().edit().putString(KEY_USER, userName).putString(KEY_PASSWORD, password).commit();
	}

	private ACNAccountInfo getAccount() {
		String user = prefs().getString(KEY_USER, null);
		// Without a user name there is no account, whatever password is stored.
		if (TextUtils.isEmpty(user)) {
			return null;
		}
		return new ACNAccountInfo(user, prefs().getString(KEY_PASSWORD, null));
	}

	/**
	 * All three lookups return the same stored account. Which one they get depends only on whether
	 * a SIM login has saved since.
	 */
	public ACNAccountInfo getWhiteListWISPrAccount() {
		return getAccount();
	}

	public ACNAccountInfo getNonWhiteListFirstWISPrAccount() {
		return getAccount();
	}

	public ACNAccountInfo getNonWhiteListSecondWISPrAccount() {
		return getAccount();
	}
}
