/*
 * Looks up the saved login account for a Wi-Fi network and returns it as an Account. Per-type
 * getters read name and password fields from the manager's preference object and return null when
 * the manager is missing or a required field is empty. isExistAcount maps type codes 1 to 6 onto
 * those getters, and getAccount and getAccount2 then fall back to the synchronised number.
 * getAccountBySsid turns an SSID into a type and may swap in the JSON-cached account from
 * pkg_cache_account. All callers share one lazily built instance, and mIsForgetFlag switches off
 * the synchronised fallback for every one of them.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.google.gson.Gson;

public class AccountHelper {

	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static AccountHelper instance;

	private CMCCManager mCMCCManager;
	/**
	 * While true, getAccount and getAccount2 skip the synchronised-number fallback; only
	 * setForgetFlag changes it, and since the instance is shared the setting reaches every caller.
	 */
	private boolean mIsForgetFlag = false;
	private Gson gson = new Gson();

	public static AccountHelper getInstance(Context context) {

		if (instance == null) {
			instance = new AccountHelper(context);
		}
		return instance;
	}

	private AccountHelper(Context context) {
		// The application context must be a CMCCApplication, or this cast throws
		// ClassCastException; each getter still checks mCMCCManager for null before use.
		mCMCCManager = ((CMCCApplication) context.getApplicationContext()).getCMCCManager();
	}

	public void setForgetFlag(boolean mIsForgetFlag) {
		this.mIsForgetFlag = mIsForgetFlag;
	}
	
	/**
	 * Parses pkg_cache_account with Gson on every call, so each call in getAccountBySsid re-reads
	 * and re-parses; an empty string or a parsed account with an empty name yields null.
	 */
	public Account getCacheAccount(){
		Account mAccount=null;
		String val=mCMCCManager.getMperferce().pkg_cache_account;
		if (TextUtils.isEmpty(val)) return null;
		mAccount = gson.fromJson(val,Account.class);
		if (TextUtils.isEmpty(mAccount.getName())) return null;
		return mAccount;
	}

	/**
	 * With an empty SSID, the offer-wall lookup (type 5) is used, and the cached account replaces
	 * it when the password is empty, or when it is numeric and isComm is false. For example, an
	 * offer-wall account with a null password and a cached account named "x" returns the cached
	 * one. With a known SSID, a numeric password is kept only through a cache whose name matches;
	 * otherwise it is blanked.
	 */
	public Account getAccountBySsid(String SSID, boolean isComm) {
		Account mAccount;
		if (TextUtils.isEmpty(SSID)) {
			mAccount = getAccount(5);
			if (mAccount == null) {
				mAccount = new Account("", "");
			} else {
				if (isComm && TextUtils.isEmpty(mAccount.getPwd())) {
					if (getCacheAccount()==null)
						return mAccount;
					if (!TextUtils.isEmpty(getCacheAccount().getName())) {
						mAccount= getCacheAccount();
					}
				} else {
					// getPwd() can be null here because the offer-wall account is built with a
					// null password, which is treated like an empty one.
					if (TextUtils.isEmpty(mAccount.getPwd()) || IsNumeric(mAccount.getPwd())) {
						if (getCacheAccount() != null && !TextUtils.isEmpty(getCacheAccount().getName())) {
							mAccount = getCacheAccount();
						}
					}
				}
			}
		} else {
			// Exact, case-sensitive matches: CMCC-EDU maps to type 3, CMCC-WEB to 2, CMCC_FREE to
			// 4 and CMCC to 6; any other SSID uses the synchronised number with its stored
			// password.
			if (SSID.equals("CMCC-EDU")) {
				mAccount = getAccount2(3);
			} else if (SSID.equals("CMCC-WEB")) {
				mAccount = getAccount2(2);
			} else if (SSID.equals(Constant.CMCC_FREE)) {
				mAccount = getAccount2(4);
			} else if (SSID.equals("CMCC")) {
				mAccount = getAccount2(6);
			} else {
				// 其他SSID读取同步账号
				mAccount = getCMCCSynAccount2();
			}
			// Replaces a null result with a blank account so the IsNumeric and getName calls below
			// never run on null; getPwd must still be non-null, because IsNumeric trims it.
			if (mAccount==null) mAccount = new Account("", "");
			// IsNumeric returns true for an empty string, so a blank password also goes through
			// the cache check. If the cache name differs, for example stored "138…" against cached
			// "139…", the password is cleared and the stored name is kept.
			if (IsNumeric(mAccount.getPwd())) {
				Account val = getCacheAccount();
				if (val!=null) {
					if (mAccount.getName().equals(val.getName())) {
						mAccount=getCacheAccount();
					} else {
						mAccount.setPwd("");
					}
				} else {
					mAccount.setPwd("");
				}
			}
		}
		return mAccount;
	}
	
	/**
	 * Uses the same SSID-to-type mapping as the two-argument version but applies no cache
	 * substitution or numeric-password check; it never returns null.
	 */
	public Account getAccountBySsid(String SSID) {
		Account mAccount;
		if (TextUtils.isEmpty(SSID)) {
			mAccount = getAccount(5);
			if (mAccount == null) {
				mAccount = new Account("", "");
			} 
		} else {
			if (SSID.equals("CMCC-EDU")) {
				mAccount = getAccount2(3);
			} else if (SSID.equals("CMCC-WEB")) {
				mAccount = getAccount2(2);
			} else if (SSID.equals(Constant.CMCC_FREE)) {
				mAccount = getAccount2(4);
			} else if (SSID.equals("CMCC")) {
				mAccount = getAccount2(6);
			} else {
				// 其他SSID读取同步账号
				mAccount = getCMCCSynAccount2();
			}
			if (mAccount==null) mAccount = new Account("", "");
		}
		return mAccount;
	}

	// AccountType 1.cmccopen 2.cmccweb 3.cmccedu 4.免费WiFi 5.offer账号 6.企业CMCC
	public Account getAccount(int AccountType) {
		// Tries the type-specific account first, then the synchronised number with an empty
		// password unless mIsForgetFlag is set, and finally a blank account. For example, type 2
		// with no saved web pair but a synchronised number n returns Account(n, ""); this method
		// never returns null.
		Account account = null;
		// 已有该类型帐号
		account = isExistAcount(AccountType, account);
		if (account == null) {
			// 取已输同步国内登录号码
			if (mCMCCManager != null && !mIsForgetFlag) {
				account = this.getCMCCSynAccount();
			}
			// 无账号
			if (account == null) {
				account = new Account("", "");
			}
		}
		return account;
	}

	// AccountType 1.cmccopen 2.cmccweb 3.cmccedu 4.免费WiFi 5.offer账号 6.企业CMCC
	public Account getAccount2(int AccountType) {
		// Same lookup order as getAccount but without the blank-account fallback, so it returns
		// null when nothing is found; getAccountBySsid relies on this null to apply its own
		// defaults.
		Account account = null;
		// 已有该类型帐号
		account = isExistAcount(AccountType, account);
		if (account == null) {
			// 取已输同步国内登录号码
			if (mCMCCManager != null && !mIsForgetFlag) {
				account = this.getCMCCSynAccount();
			}

		}
		return account;
	}

	/**
	 * 判断是否存在任一已保存的账号
	 *
	 * @return true 存在 false 不存在
	 */
	public boolean isExistAccount() {
		// Checks the six getters in a fixed order and stops at the first account with a non-empty
		// name. Web, edu and EAP need both name and password to count, while open, free and
		// offer-wall need only a name.
		boolean status = false;
		Account mAccount;
		mAccount = getCMCCOpenAccount();
		if (mAccount != null && !TextUtils.isEmpty(mAccount.getName())) {
			status = true;
			return status;
		}
		mAccount = getCMCCWebAccount();
		if (mAccount != null && !TextUtils.isEmpty(mAccount.getName())) {
			status = true;
			return status;
		}
		mAccount = getCMCCEduAccount();
		if (mAccount != null && !TextUtils.isEmpty(mAccount.getName())) {
			status = true;
			return status;
		}
		mAccount = getCMCCFreeAccount();
		if (mAccount != null && !TextUtils.isEmpty(mAccount.getName())) {
			status = true;
			return status;
		}
		mAccount = getOfferWallAccount();
		if (mAccount != null && !TextUtils.isEmpty(mAccount.getName())) {
			status = true;
			return status;
		}
		mAccount = getCMCCEAPAccount();
		if (mAccount != null && !TextUtils.isEmpty(mAccount.getName())) {
			status = true;
			return status;
		}
		return status;
	}

	/**
	 * 按类型取已保存的account
	 * 
	 * @param AccountType
	 *            1.cmccopen 2.cmccweb 3.cmccedu 4.免费WiFi 5.offer账号 6.企业CMCC
	 * @return 对应类型的账号，其他类型原样返回传入的account
	 */
	private Account isExistAcount(int AccountType, Account account) {
		// Any code outside 1 to 6 returns the passed-in account unchanged, which is null for every
		// caller shown.
		switch (AccountType) {
		case 1:
			// cmcc open
			account = getCMCCOpenAccount();
			break;
		case 2:
			// cmcc web
			account = getCMCCWebAccount();
			break;
		case 3:
			// cmcc edu
			account = getCMCCEduAccount();
			break;
		case 4:
			// 免费资源
			account = getCMCCFreeAccount();
			break;
		case 5:
			// 偏好设置offer账号
			account = getOfferWallAccount();
			break;
		case 6:
			// 企业CMCC
			account = getCMCCEAPAccount();
			break;
		default:
			break;
		}
		return account;
	}

	/**
	 * Needs only a non-empty name; the password is passed through as stored and may be empty.
	 */
	public Account getCMCCOpenAccount() {
		Account userAccount;
		if (mCMCCManager == null
				|| TextUtils
				.isEmpty(mCMCCManager
						.getMperferce().encrypted_phone_num_cmcc)) {
			return null;
		} else {
			String name = mCMCCManager.getMperferce().encrypted_phone_num_cmcc;
			String pwd = mCMCCManager.getMperferce().encrypted_password_cmcc;
			userAccount = new Account(name, pwd);
		}
		return userAccount;
	}

	/**
	 * Both the name and the password must be non-empty, or null is returned.
	 */
	public Account getCMCCWebAccount() {
		Account userAccount;
		if (mCMCCManager == null || TextUtils.isEmpty(mCMCCManager.getMperferce().encrypted_phone_num_cmccweb) || TextUtils.isEmpty(mCMCCManager.getMperferce().encrypted_password_cmccweb)) {
			return null;
		} else {
			String name = mCMCCManager.getMperferce().encrypted_phone_num_cmccweb;
			String pwd = mCMCCManager.getMperferce().encrypted_password_cmccweb;
			userAccount = new Account(name, pwd);
		}
		return userAccount;
	}
	
	/**
	 * Trims, then accepts only the characters 0 to 9 and '.', with no limit on how many dots. For
	 * example, "12.3.4" gives true and "8a1" stops at 'a' and gives false. An empty or all-space
	 * string gives true, and a null argument throws NullPointerException at trim.
	 */
	public boolean IsNumeric(String TxtData) { 
		boolean flag = true; 
		String n=TxtData.trim();
		for (int i = 0, l = n.length(); i < l; i++) { 
			if (n.charAt(i) >= '0' && n.charAt(i) <= '9') { 
			} else if (n.charAt(i) == '.') { 
			} else { 
				return false; 
			}
		} 
		return flag;
	}


	/**
	 * Like the web account, it returns null unless both fields are set.
	 */
	public Account getCMCCEduAccount() {
		Account userAccount;
		if (mCMCCManager == null || TextUtils.isEmpty(mCMCCManager.getMperferce().encrypted_phone_num_cmccedu) || TextUtils.isEmpty(mCMCCManager.getMperferce().encrypted_password_cmccedu)) {
			return null;
		} else {
			String name = mCMCCManager.getMperferce().encrypted_phone_num_cmccedu;
			String pwd = mCMCCManager.getMperferce().encrypted_password_cmccedu;
			userAccount = new Account(name, pwd);
		}
		return userAccount;
	}

	/**
	 * Always builds the account with an empty password; this is the fallback getAccount and
	 * getAccount2 use for known account types.
	 */
	public Account getCMCCSynAccount() {
		Account userAccount;
		if (mCMCCManager == null
				|| TextUtils
				.isEmpty(mCMCCManager
						.getMperferce().encrypted_synchronous_phone_num)) {
			return null;
		} else {
			String name = mCMCCManager
					.getMperferce().encrypted_synchronous_phone_num;
			String pwd = "";
			userAccount = new Account(name, pwd);
		}
		return userAccount;
	}

	/**
	 * Same name check as getCMCCSynAccount but also carries the stored synchronised password; used
	 * for SSIDs outside the four known names.
	 */
	public Account getCMCCSynAccount2() {
		Account userAccount;
		if (mCMCCManager == null
				|| TextUtils
				.isEmpty(mCMCCManager
						.getMperferce().encrypted_synchronous_phone_num)) {
			return null;
		} else {
			String name = mCMCCManager
					.getMperferce().encrypted_synchronous_phone_num;
			String pwd = mCMCCManager
					.getMperferce().encrypted_synchronous_phone_psd;
			userAccount = new Account(name, pwd);
		}
		return userAccount;
	}

	/**
	 * Only the name is stored here; the password is always the empty string.
	 */
	public Account getCMCCFreeAccount() {
		Account userAccount;
		if (mCMCCManager == null
				|| TextUtils
				.isEmpty(mCMCCManager
						.getMperferce().encrypted_free_phone_num)) {
			return null;
		} else {
			String name = mCMCCManager
					.getMperferce().encrypted_free_phone_num;
			userAccount = new Account(name, "");
		}
		return userAccount;
	}

	/**
	 * Returns null unless both the PEAP username and the PEAP password are non-empty.
	 */
	public Account getCMCCEAPAccount() {
		Account userAccount;
		if (mCMCCManager == null
				|| TextUtils
				.isEmpty(mCMCCManager
						.getMperferce().encrypted_CMCC_PEAP_USERNAME)
				|| TextUtils.isEmpty(mCMCCManager.getMperferce().encrypted_CMCC_PEAP_PASS)) {
			return null;
		} else {
			String name = mCMCCManager
					.getMperferce().encrypted_CMCC_PEAP_USERNAME;
			String pwd = mCMCCManager.getMperferce().encrypted_CMCC_PEAP_PASS;
			userAccount = new Account(name, pwd);
		}
		return userAccount;
	}

	/**
	 * Builds the account with a null password, which is why callers test it with TextUtils.isEmpty
	 * before calling IsNumeric.
	 */
	public Account getOfferWallAccount() {
		Account userAccount;
		if (mCMCCManager == null
				|| TextUtils
				.isEmpty(mCMCCManager
						.getMperferce().offer_wall_num)) {
			return null;
		} else {
			String name = mCMCCManager.getMperferce().offer_wall_num;
			userAccount = new Account(name, null);
		}
		return userAccount;
	}

	/**
	 * CMCC-AUTO账号
	 * 
	 * @param mContext
	 *            上下文
	 * @return account
	 */
	public Account getCMCCAUTOAccount(Context mContext) {
		// Reads the username from the system Wi-Fi configuration for CMCC-AUTO with PEAP, not from
		// preferences; only the name is set, and null is returned when none is found.
		Account account = null;
		WifiManager mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		String username = Utils.getConfigUserName(mContext, mWifiManager,
				"CMCC-AUTO", "PEAP");
		if (!TextUtils.isEmpty(username)) {
			account = new Account();
			account.setName(username);
		}
		return account;
	}

	/**
	 * CMCC_EAP账号
	 * 
	 * @param mContext
	 *            上下文
	 * @return account
	 */
	public Account getCMCCEAPAccount(Context mContext) {
		// Like getCMCCAUTOAccount, but for the SSID CMCC with EAP security.
		Account account = null;
		WifiManager mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		String username = Utils.getConfigUserName(mContext, mWifiManager,
				"CMCC", "EAP");
		if (!TextUtils.isEmpty(username)) {
			account = new Account();
			account.setName(username);
		}
		return account;
	}

	/**
	 * Matches exact SSID and security pairs; CMCC resolves to the open or EAP account depending on
	 * security, and any other combination returns null.
	 */
	public Account getAccount(Context mContext, String SSID, String security) {
		Account account = null;
		if ("CMCC-WEB".equals(SSID) && "Open".equals(security)) {
			account = getCMCCWebAccount();
		} else if ("CMCC-EDU".equals(SSID) && "Open".equals(security)) {
			account = getCMCCEduAccount();
		} else if ("CMCC".equals(SSID) && "Open".equals(security)) {
			account = getCMCCOpenAccount();
		} else if (Constant.CMCC_FREE.equals(SSID) && "Open".equals(security)) {
			account = getCMCCFreeAccount();
		} else if ("CMCC-AUTO".equals(SSID) && "PEAP".equals(security)) {
			account = getCMCCAUTOAccount(mContext);
		} else if ("CMCC".equals(SSID) && "EAP".equals(security)) {
			account = getCMCCEAPAccount(mContext);
		}
		return account;
	}

	/**
	 * 清除帐号
	 */
	public void clearAccount(Context context) {
		// 清除偏好帐号
		Utils.setStringFieldVal(context,
				"encrypted_synchronous_phone_num", "");
		// Only the synchronised number and the offer-wall number are blanked; per-SSID pairs and
		// the cached JSON stay, so type-specific lookups can still succeed.
		Utils.setStringFieldVal(context, "offer_wall_num", "");
	}

	/**
	 * Blanks every listed preference key, including pkg_cache_account, so getCacheAccount returns
	 * null afterwards; the user score is reset to -1 through SharedPreferencesUtils rather than
	 * Utils.
	 */
	public void clearAllAccount(Context context) {
		String encrypted_free_phone_num = mCMCCManager.getMperferce().encrypted_free_phone_num;
		// 清除偏好帐号
		Utils.setStringFieldVal(context,
				"encrypted_synchronous_phone_num", "");
		Utils.setStringFieldVal(context,
				"encrypted_synchronous_phone_psd", "");
		Utils.setStringFieldVal(context, "offer_wall_num", "");
		Utils.setStringFieldVal(context,
				"free_phone_num_input", "");
		// 以下是清除自动登录的账户信息
		Utils.setStringFieldVal(context,
				"encrypted_phone_num_cmccweb", "");
		Utils.setStringFieldVal(context,
				"encrypted_password_cmccweb", "");
		Utils.setStringFieldVal(context,
				"encrypted_phone_num_cmcc", "");
		Utils.setStringFieldVal(context,
				"encrypted_password_cmcc", "");
		Utils.setStringFieldVal(context,
				"encrypted_phone_num_cmccedu", "");
		Utils.setStringFieldVal(context,
				"encrypted_password_cmccedu", "");
		Utils.setStringFieldVal(context,
				"encrypted_phone_num_roam", "");
		Utils.setStringFieldVal(context,
				"encrypted_password_roam", "");
		Utils.setStringFieldVal(context,
				"encrypted_cmccauto_username", "");
		Utils.setStringFieldVal(context,
				"encrypted_cmccauto_password", "");
		Utils.setStringFieldVal(context,
				"encrypted_cmccpeap_username", "");
		Utils.setStringFieldVal(context,
				"encrypted_cmccpeap_password", "");
		Utils.setStringFieldVal(context,
				"encrypted_free_phone_num", "");
		Utils.setStringFieldVal(context,
				"encrypted_free_password", "");
		Utils.setStringFieldVal(context,
				"encrypted_login_name", "");
		Utils.setStringFieldVal(context,
				"encrypted_login_pwd", "");
		Utils.setStringFieldVal(context,
				"pkg_cache_account", "");
		SharedPreferencesUtils.setValue(context,
				"share_prefer_user_score_num", -1);
	}
}
