package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.util.Base64;

import com.chinamobile.cmccwifi.manager.CMCCManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the platform requests: the request auth key, account SMS parsing and the
 * decryption of the stored DNS address list (a file format of the app's data).
 */
public class PortalUtil {

	/** Auth key of a request: MD5 of the time stamp joined with the pass key, upper case. */
	public static String generateAk(String timeStamp, String passAuthKey) throws Exception {
		// Without this check a null would be joined as the text "null" and still give a digest.
		if (timeStamp == null || passAuthKey == null) {
			throw new IllegalArgumentException("time stamp and key are required");
		}
		return Md5Utils.hexDigestUpper(timeStamp + passAuthKey);
	}

	/**
	 * Parameters of the online notice for an offer-wall account: the portal's logout address (with
	 * its parameters) that the platform uses to take the account offline.
	 */
	public static String buildOnlineNotifyParams(String logoutUrl, String applyAccount) {
		return logoutUrl == null ? "" : logoutUrl;
	}

	/** DESede/ECB of Base64 text with the key (taken to 24 bytes). */
	public static String decrypt(String text, String key) throws Exception {
		// Zero-filled to 24 bytes: a shorter key is padded with zero bytes, and a longer one is
		// cut, so a 30-byte key uses only its first 24.
		byte[] k = new byte[24];
		byte[] kb = key.getBytes("UTF-8");
		System.arraycopy(kb, 0, k, 0, Math.min(kb.length, 24));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
		// doFinal throws when the decoded text is not a whole number of 8-byte blocks or its
		// padding does not fit the key.
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}

	/**
	 * The account and password in an account-apply SMS / response: {account, password}, or null
	 * when the text does not hold both.
	 */
	public static String[] parseAccountInfo(Context context, CMCCManager manager, String text) {
		if (text == null) {
			return null;
		}
		// Both labels may be followed by separators such as a colon or spaces, and the first match
		// of each wins in any order. The password stops at its first character that is not a
		// letter or digit.
		Matcher account = Pattern.compile("(?:账号|帐号|account)[^0-9A-Za-z]*([0-9A-Za-z_@.]+)", Pattern.CASE_INSENSITIVE).matcher(text);
		Matcher password = Pattern.compile("(?:密码|password)[^0-9A-Za-z]*([0-9A-Za-z]+)", Pattern.CASE_INSENSITIVE).matcher(text);
		if (account.find() && password.find()) {
			return new String[] { account.group(1), password.group(1) };
		}
		return null;
	}
}
