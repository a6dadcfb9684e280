/*
 * Picks login credentials from values held in the manager's preference object, choosing a source
 * by SSID or by a numeric type code. resolveAccount and resolveAccountBySsid map an SSID to a type
 * code. getAccountOfType and getAccountOfTypeNoFallback read that type through selectAccountByType
 * and fall back to the synchronous account unless offlineOnly is set. resolveAccount also
 * reconciles digit-only passwords with a JSON-cached account. The clear methods blank the same
 * stored keys through CmccWifiUtils, and a single instance is created lazily from the application
 * context.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.google.gson.Gson;

/**
 * Account资源分发器
 * 
 */
public class AccountProvider {

	// 单例
	private static AccountProvider instance;
	// Json序列化和反序列化
	private Gson gson;
	// preference资源对象
	private CMCCManager manager;
	// 为true时不回退到同步账户
	private boolean offlineOnly = false;

	/**
	 * The cast requires the application object to be a CMCCApplication; the manager it supplies is
	 * read again on every lookup, so later preference changes are seen.
	 */
	private AccountProvider(Context context) {
		gson = new Gson();
		this.manager = ((CMCCApplication) context.getApplicationContext())
				.getCmccManager();
	}

	/**
	 * Lazy singleton: once an instance exists, the context passed on later calls is ignored.
	 */
	public static AccountProvider getInstance(Context context) {
		if (instance == null) {
			instance = new AccountProvider(context);
		}
		return instance;
	}

	/**
	 * When true, the two getAccountOfType variants return only type-specific accounts and skip the
	 * synchronous-account fallback.
	 */
	public void setOfflineOnly(boolean offlineOnly) {
		this.offlineOnly = offlineOnly;
	}

	/**
	 * 获取缓存的账户信息
	 * 
	 * @return
	 */
	public Account getCachedAccount() {
		// The cache holds an Account serialized as JSON; an empty string means nothing is cached,
		// and a parsed account with an empty name is also reported as null.
		String account = manager.getMperferce().pkg_cache_account;
		if (!TextUtils.isEmpty(account)) {
			Account cachedAccount = gson.fromJson(account, Account.class);
			if (!TextUtils.isEmpty(cachedAccount.getName())) {
				return cachedAccount;
			}
		}
		return null;
	}

	/**
	 * 获取备选账户信息
	 * 
	 * @param ssid
	 * @return
	 */
	public Account resolveAccount(String ssid, boolean enforceFallBackToOfferWall) {
		// An empty SSID takes the type-5 path and returns early; any other SSID picks a type code,
		// defaults to an empty account, then goes through the digit-only password check below.
		Account result = null;
		if (TextUtils.isEmpty(ssid)) {
			result = getAccountOfType(5);
			if (result == null)
				return new Account("", "");
			// 密码为空时，优先使用缓存账户
			if (enforceFallBackToOfferWall && TextUtils.isEmpty(result.getPwd())) {
				if (getCachedAccount() == null) {
					// 无缓存账户时直接返回
					return result;
				}

				if (!TextUtils.isEmpty(getCachedAccount().getName())) {
					result = getCachedAccount();
				}
				return result;
			}

			// 密码为数字密码时
			if (TextUtils.isEmpty(result.getPwd()) || isNumeric(result.getPwd())) {
				// 获取缓存账户信息
				if (getCachedAccount() != null
						&& !TextUtils.isEmpty(getCachedAccount().getName())) {
					// 缓存账户字段不为空
					result = getCachedAccount();
				}
			}

			return result;

		} else if (ssid.equals("CMCC-EDU")) {
			// Each fixed SSID maps to one type code (3, 2, 4, 6 in this chain), read without the
			// empty-account default so the null check below supplies it.
			result = getAccountOfTypeNoFallback(3);
		} else if (ssid.equals("CMCC-WEB")) {
			result = getAccountOfTypeNoFallback(2);
		} else if (ssid.equals(Constant.freeSsid)) {
			result = getAccountOfTypeNoFallback(4);
		} else if (ssid.equals("CMCC")) {
			result = getAccountOfTypeNoFallback(6);
		} else {
			// Unknown SSIDs use the offer-wall number with an empty password; isNumeric treats ""
			// as numeric, so this result always reaches the cache comparison.
			result = getOfferWallAccount();
		}

		if (result == null) {
			result = new Account("", "");
		}

		// 数字密码时，与缓存账户比对
		if (isNumeric(result.getPwd())) {
			// 是否有缓存账户
			Account cachedAccount = getCachedAccount();
			// Example: result name "A", password "123"; cached name "A" returns the cached account
			// with its stored password, cached name "B" keeps the result but blanks its password,
			// and no cache also blanks it.
			if (cachedAccount != null) {
				if (result.getName().equals(cachedAccount.getName())) {
					// 获取缓存账户密码
					result = getCachedAccount();
				} else {
					// 将接收账户密码设置为空
					result.setPwd("");
				}
			} else {
				// 将接收账户密码设置为空
				result.setPwd("");
			}
		}

		return result;
	}

	/**
	 * Same SSID-to-type mapping as resolveAccount but with no cache lookup and no password
	 * rewriting; it never returns null.
	 */
	public Account resolveAccountBySsid(String ssid) {
		Account result = null;
		if (TextUtils.isEmpty(ssid)) {
			result = getAccountOfType(5);
			if (result == null)
				return new Account("", "");
			return result;
		} else if (ssid.equals("CMCC-EDU")) {
			result = getAccountOfTypeNoFallback(3);
		} else if (ssid.equals("CMCC-WEB")) {
			result = getAccountOfTypeNoFallback(2);
		} else if (ssid.equals(Constant.freeSsid)) {
			result = getAccountOfTypeNoFallback(4);
		} else if (ssid.equals("CMCC")) {
			result = getAccountOfTypeNoFallback(6);
		} else {
			result = getOfferWallAccount();
		}

		if (result == null) {
			result = new Account("", "");
		}

		return result;
	}

	/**
	 * 根据类型获取账户，如果该类型没有对应账户资源，则回退到同步账户
	 * 
	 * @param ordinal
	 * @return
	 */
	public Account getAccountOfType(int ordinal) {
		// Order is type-specific source, then synchronous account, then an empty account, so
		// callers always get a non-null value.
		Account result = selectAccountByType(ordinal, null);
		if (result != null) {
			return result;
		}

		// 回退到同步账户
		if (manager != null && !offlineOnly) {
			result = getSynchronousAccount();
		}
		if (result == null) {
			result = new Account("", "");
		}
		return result;
	}


	/**
	 * 与getAccountOfType相同，但无账户时返回null
	 * 
	 * @param ordinal
	 * @return
	 */
	public Account getAccountOfTypeNoFallback(int ordinal) {
		// May return null when neither source yields an account; callers in this class replace
		// null with an empty account.
		Account result = selectAccountByType(ordinal, null);
		if (result != null) {
			return result;
		}

		// 回退到同步账户
		if (manager != null && !offlineOnly) {
			result = getSynchronousAccount();
		}

		return result;
	}

	/**
	 * 获取账户
	 * 
	 * @param ordinal
	 * @param result
	 * @return
	 */
	private Account selectAccountByType(int ordinal, Account result) {
		// Ordinals outside 1 to 6 leave result as passed in, which is null from both callers, so
		// they fall through to the synchronous account.
		switch (ordinal) {
		case 1:
			result = getCmccAccount();
			break;
		case 2:
			result = getCmccWebAccount();
			break;
		case 3:
			result = getCmccEduAccount();
			break;
		case 4:
			result = getFreeAccount();
			break;
		case 5:
			result = getOfferWallAccountWithoutPassword();
			break;
		case 6:
			result = getCmccPeapAccount();
			break;
		}
		return result;
	}

	
	/**
	 * 获取CMCC账户信息
	 * 
	 * @return
	 */
	public Account getCmccAccount() {
		// Only the number must be present here; the password may be empty, unlike the web, edu and
		// PEAP lookups, which need both fields.
		if (manager != null) {
			if (!TextUtils
					.isEmpty(manager.getMperferce().encrypted_phone_num_cmcc)) {
				String name = manager.getMperferce().encrypted_phone_num_cmcc;
				String pwd = manager.getMperferce().encrypted_password_cmcc;
				return new Account(name, pwd);
			}
		}
		return null;
	}

	/**
	 * 获取CMCC-WEB账户资源信息
	 * 
	 * @return
	 */
	public Account getCmccWebAccount() {
		if (manager != null) {
			if (!TextUtils.isEmpty(manager.getMperferce().encrypted_phone_num_cmccweb)
					&& !TextUtils.isEmpty(manager.getMperferce().encrypted_password_cmccweb)) {
				String name = manager.getMperferce().encrypted_phone_num_cmccweb;
				String pwd = manager.getMperferce().encrypted_password_cmccweb;
				return new Account(name, pwd);
			}
		}
		return null;
	}

	/**
	 * 校验预设密码是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNumeric(String str) {
		// Trimming first means "  12.3 " passes; an empty or all-space string also passes because
		// the loop never runs, and a null argument throws NullPointerException at trim.
		str = str.trim();
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			// Character codes 48 to 57 are the digits '0' to '9' and 46 is '.', so "1.2.3" counts
			// as numeric while "12a" does not.
			if ((str.charAt(i) >= 48 && str.charAt(i) <= 57)
					|| str.charAt(i) == 46) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}


	/**
	 * 获取教育账号资源信息
	 * 
	 * @return
	 */
	public Account getCmccEduAccount() {
		if (manager != null) {
			if (!TextUtils
					.isEmpty(manager.getMperferce().encrypted_phone_num_cmccedu)
					&& !TextUtils
							.isEmpty(manager.getMperferce().encrypted_password_cmccedu)) {
				String name = manager.getMperferce().encrypted_phone_num_cmccedu;
				String pwd = manager.getMperferce().encrypted_password_cmccedu;
				return new Account(name, pwd);
			}
		}
		return null;
	}

	/**
	 * 获取同步账户信息
	 * 
	 * @return
	 */
	public Account getSynchronousAccount() {
		// The synchronous, offer-wall and free accounts carry only a number; their password is
		// always the empty string.
		if (manager != null) {
			if (!TextUtils.isEmpty(manager.getMperferce().encrypted_synchronous_phone_num)) {
				String name = manager.getMperferce().encrypted_synchronous_phone_num;
				String pwd = "";
				return new Account(name, pwd);
			}
		}
		return null;
	}

	/**
	 * 获取优惠券账户资源信息
	 * 
	 * @return
	 */
	public Account getOfferWallAccount() {
		if (manager != null) {
			if (!TextUtils.isEmpty(manager.getMperferce().offer_wall_num)) {
				String name = manager.getMperferce().offer_wall_num;
				String pwd = "";
				return new Account(name, pwd);
			}
		}
		return null;
	}

	/**
	 * 获取免费接入账户资源
	 * 
	 * @return
	 */
	public Account getFreeAccount() {
		if (manager != null) {
			if (!TextUtils.isEmpty(manager.getMperferce().encrypted_free_phone_num)) {
				String name = manager.getMperferce().encrypted_free_phone_num;
				String pwd = "";
				return new Account(name, pwd);
			}
		}
		return null;
	}

	/**
	 * CMCC-PEAP 认证方式的账户消息
	 * 
	 * @return
	 */
	public Account getCmccPeapAccount() {
		if (manager != null) {
			if (!TextUtils.isEmpty(manager.getMperferce().encrypted_CMCC_PEAP_USERNAME)
					&& !TextUtils
							.isEmpty(manager.getMperferce().encrypted_CMCC_PEAP_PASS)) {
				String name = manager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
				String pwd = manager.getMperferce().encrypted_CMCC_PEAP_PASS;
				return new Account(name, pwd);
			}
		}
		return null;
	}

	/**
	 * 获取优惠券账户资源（密码为null）
	 * 
	 * @return
	 */
	public Account getOfferWallAccountWithoutPassword() {
		if (manager != null) {
			if (!TextUtils.isEmpty(manager.getMperferce().offer_wall_num)) {
				String name = manager.getMperferce().offer_wall_num;
				// The null password differs from getOfferWallAccount's empty string;
				// resolveAccount tests it with TextUtils.isEmpty, which treats both alike.
				return new Account(name, null);
			}
		}
		return null;
	}


	
	/**
	 * 清除用户偏好中的同步账户和优惠券号码
	 * 
	 * @param context
	 */
	public void clearSyncAccountPrefs(Context context) {
		// Keys are blanked rather than removed; the readers above treat an empty value as no
		// account.
		CmccWifiUtils.saveString(context, "encrypted_synchronous_phone_num", "");
		CmccWifiUtils.saveString(context, "offer_wall_num", "");
	}

	/**
	 * 清除用户偏好中所有的账户信息
	 * 
	 * @param context
	 */
	public void clearAllAccountPrefs(Context context) {
		// Also blanks pkg_cache_account, so getCachedAccount returns null afterwards, and resets
		// the saved score to -1.
		CmccWifiUtils.saveString(context, "encrypted_synchronous_phone_num", "");
		CmccWifiUtils.saveString(context, "encrypted_synchronous_phone_psd", "");
		CmccWifiUtils.saveString(context, "offer_wall_num", "");

		CmccWifiUtils.saveString(context, "pref_cmcc_num", "");

		CmccWifiUtils.saveString(context, "free_phone_num_input", "");

		// 清除账户资源信息
		CmccWifiUtils.saveString(context, "encrypted_phone_num_cmccweb", "");
		CmccWifiUtils.saveString(context, "encrypted_password_cmccweb", "");
		CmccWifiUtils.saveString(context, "encrypted_phone_num_cmcc", "");
		CmccWifiUtils.saveString(context, "encrypted_password_cmcc", "");
		CmccWifiUtils.saveString(context, "encrypted_phone_num_cmccedu", "");
		CmccWifiUtils.saveString(context, "encrypted_password_cmccedu", "");
		CmccWifiUtils.saveString(context, "encrypted_phone_num_roam", "");
		CmccWifiUtils.saveString(context, "encrypted_password_roam", "");
		CmccWifiUtils.saveString(context, "encrypted_cmccauto_username", "");
		CmccWifiUtils.saveString(context, "encrypted_cmccauto_password", "");

		CmccWifiUtils.saveString(context, "encrypted_cmccpeap_username", "");
		CmccWifiUtils.saveString(context, "encrypted_cmccpeap_password", "");

		CmccWifiUtils.saveString(context, "encrypted_free_phone_num", "");
		CmccWifiUtils.saveString(context, "encrypted_free_password", "");
		CmccWifiUtils.saveString(context, "encrypted_login_name", "");
		CmccWifiUtils.saveString(context, "encrypted_login_pwd", "");
		CmccWifiUtils.saveString(context, "pkg_cache_account", "");

		// 清除umc_token
		CmccWifiUtils.saveString(context, "umc_token", "");
		// 清除积分保存信息
		SharedPrefs.putInt(context, "share_prefer_user_score_num", -1);
	}

}
