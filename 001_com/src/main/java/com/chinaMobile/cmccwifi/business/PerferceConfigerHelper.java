/*
 * Loads the app's settings from eight Android SharedPreferences stores into one PerferceConfiger
 * object and writes changed values back to those stores. The constructor opens the stores.
 * initPerferceModule then fills the configurer with one read per setting through
 * getPreferenceByKey, which picks a store by the file name PerferceKeyMap gives for the key and
 * picks a getter by the type of the supplied default. Credentials are read through
 * getEncryptedField, which prefers an encrypted copy and moves any plain copy into the encrypted
 * key the first time it is found. updateXMLPerferce is the write path: it routes each key-value
 * entry to its store and encrypts non-empty strings bound for two of the stores, and
 * getPreferenceByKey decrypts strings read from g3wlan_pref.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.define.PerferceKeyMap;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

/**
 * Owns one PerferceConfiger for its whole lifetime; callers read that object through getmPerferce,
 * and its fields hold meaningful values only after initPerferceModule has run. The store fields
 * are declared at the end of the class.
 */
public class PerferceConfigerHelper {

	/**
	 * Used to open the stores in the constructor and to reach TelephonyManager whenever the phone
	 * number entry is read or written.
	 */
	private Context mContext;
	private PerferceConfiger mPerferce;
	/**
	 * Becomes true once my_phone_number has been loaded, either by initPerferceModule with
	 * bInitImsi set or by initReadImsi; nothing in this class sets it back to false.
	 */
	private boolean isInitReadImsi = false;
	/**
	 * Log tag for most messages; the per-read log line in getPreferenceByKey passes the same text
	 * as a literal instead of using this field.
	 */
	private String tag = "PerferceConfigerHelper";

	/**
	 * Every store is opened here, before any read. getPreferenceByKey returns the default and
	 * updateXMLPerferce returns early whenever the store for a file name is null, so a store left
	 * unopened would silently drop its settings.
	 */
	public PerferceConfigerHelper(Context context) {
		mContext = context;
		// MODE_MULTI_PROCESS is passed to each named store so that values written by another
		// process of the app are reloaded when the store is opened; the platform marks this flag
		// as deprecated.
		g3wlan_pref = mContext.getSharedPreferences("g3wlan_pref", Context.MODE_MULTI_PROCESS);
		login_timer_pref = mContext.getSharedPreferences("login_timer", Context.MODE_MULTI_PROCESS);
		last_connected_pref = mContext.getSharedPreferences("last_connected", Context.MODE_MULTI_PROCESS);
		terminal_info_pref = mContext.getSharedPreferences("terminal_info", Context.MODE_MULTI_PROCESS);
		last_bisinfo_pref = mContext.getSharedPreferences("last_bisinfo", Context.MODE_MULTI_PROCESS);
		last_start_message_pref = mContext.getSharedPreferences("last_start_message", Context.MODE_MULTI_PROCESS);
		// The default store has no explicit name here; the lookup chains select it under the file
		// name DefaultPreference.
		default_pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		encrypted_info = mContext.getSharedPreferences("encrypted_info", Context.MODE_MULTI_PROCESS);

		// The configurer starts with its own field initialisers; no stored value is read until
		// initPerferceModule runs.
		mPerferce = new PerferceConfiger();
	}

	/**
	 * Reads every setting into mPerferce in one pass. Each call passes the file name mapped to the
	 * key, the key itself and a default whose runtime type chooses getBoolean, getInt, getLong or
	 * getString, so the cast on each line must match the default's type. A key missing from
	 * PerferceKeyMap maps to a null file name, which yields the default. The phone number is
	 * loaded only when bInitImsi is true; otherwise initReadImsi must be called later.
	 */
	public void initPerferceModule(boolean bInitImsi) {

		// Each read names the key twice, once to look up its file in PerferceKeyMap and once as
		// the store key; a typo in either copy makes the read return the default without any
		// error.
		mPerferce.is_new_interface = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_new_interface"),
				"is_new_interface", false);

		mPerferce.is_show_lingxi_guide = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_show_lingxi_guide"),
				"is_show_lingxi_guide", false);

		mPerferce.pref_remind_reconnect = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_remind_reconnect"),
				"pref_remind_reconnect", false);
		mPerferce.pref_auto_close_wlan = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_auto_close_wlan"),
				"pref_auto_close_wlan", false);
		mPerferce.pref_exit_close_wlan = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_exit_close_wlan"),
				"pref_exit_close_wlan", true);
		mPerferce.remeber_cmcc_pwd = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("remeber_cmcc_pwd"),
				"remeber_cmcc_pwd", false);
		mPerferce.remeber_cmccedu_pwd = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("remeber_cmccedu_pwd"),
				"remeber_cmccedu_pwd", false);

		mPerferce.remeber_cmccweb_pwd = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("remeber_cmccweb_pwd"),
				"remeber_cmccweb_pwd", false);

		mPerferce.auto_login_cmcc = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("auto_login_cmcc"),
				"auto_login_cmcc", false);

		mPerferce.auto_login_cmccedu = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("auto_login_cmccedu"),
				"auto_login_cmccedu", false);

		mPerferce.auto_login_cmccweb = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("auto_login_cmccweb"),
				"auto_login_cmccweb", false);

		mPerferce.is_logined_operate = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_logined_operate"),
				"is_logined_operate", false);

		mPerferce.is_show_mask = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_show_mask"),
				"is_show_mask", true);
		mPerferce.is_config_cmcc_auto = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_config_cmcc_auto"),
				"is_config_cmcc_auto", false);
		mPerferce.is_config_cmcc_peap = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_config_cmcc_peap"),
				"is_config_cmcc_peap", false);

		mPerferce.is_first_click_cmcc_auto = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_first_click_cmcc_auto"),
				"is_first_click_cmcc_auto", true);
		mPerferce.is_first_click_cmcc_peap = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_first_click_cmcc_peap"),
				"is_first_click_cmcc_peap", true);

		mPerferce.is_clicked_app = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_clicked_app"),
				"is_clicked_app", false);
		mPerferce.is_agree_with_permissions = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_agree_with_permissions"),
				"is_agree_with_permissions", false);
		mPerferce.is_show_business_mask = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_show_business_mask"),
				"is_show_business_mask", false);

		mPerferce.is_download_recommend_app = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_download_recommend_app"),
				"is_download_recommend_app", true);

		mPerferce.is_market_info_switch_on = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_market_info_switch_on"),
				"is_market_info_switch_on", true);

		mPerferce.is_show_auto_offline_guide = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_show_auto_offline_guide"),
				"is_show_auto_offline_guide", false);

		mPerferce.is_keep_login = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_keep_login"),
				"is_keep_login", false);
		mPerferce.is_first_login_cmcc = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_first_login_cmcc"),
				"is_first_login_cmcc", true);

		mPerferce.is_remind_time_limit_on = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_remind_time_limit_on"),
				"is_remind_time_limit_on", false);
		mPerferce.is_remind_flow_limit_on = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_remind_flow_limit_on"),
				"is_remind_flow_limit_on", false);
		mPerferce.is_realtime_protection_on = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_realtime_protection_on"),
				"is_realtime_protection_on", true);

		// Integer settings follow; when a key is absent its default is returned unchanged. For
		// example, cmccs_login_state is 12 on a fresh install unless the login-state block near
		// the end of this method overrides it.
		mPerferce.welcome_versioncode = (Integer) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("welcome_versioncode"),
				"welcome_versioncode", 0);
		mPerferce.db_updated_versioncode = (Integer) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("db_updated_versioncode"),
				"db_updated_versioncode", 0);

		mPerferce.cmccs_login_state = (Integer) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("cmccs_login_state"),
				"cmccs_login_state", 12);

		mPerferce.cmccs_login_state_free = (Integer) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("cmccs_login_state_free"),
				"cmccs_login_state_free", 42);

		mPerferce.cmccs_login_state_web = (Integer) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("cmccs_login_state_web"),
				"cmccs_login_state_web", 52);

		// The default comes from ConstantDefine.lastType rather than from a literal, so changing
		// that constant changes what a fresh install reports.
		mPerferce.last_open_cmcc_login_type = (Integer) getPreferenceByKey(PerferceKeyMap.mperferceKeyXmlFileMap
				.get("last_open_cmcc_login_type"),
				"last_open_cmcc_login_type", ConstantDefine.lastType);

		mPerferce.remind_time_limit_min = (Integer) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("remind_time_limit_min"),
				"remind_time_limit_min", 0);
		mPerferce.connect_success_page_btn_state = (Integer) getPreferenceByKey(PerferceKeyMap.mperferceKeyXmlFileMap
				.get("connect_success_page_btn_state"),
				"connect_success_page_btn_state", 3);
		mPerferce.remind_flow_limit_mb = (Integer) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("remind_flow_limit_mb"),
				"remind_flow_limit_mb", 0);

		mPerferce.is_cmcc_arp_check_safe = (Integer) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_cmcc_arp_check_safe"),
				"is_cmcc_arp_check_safe", 0);
		mPerferce.is_cmcc_dns_check_safe = (Integer) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_cmcc_dns_check_safe"),
				"is_cmcc_dns_check_safe", 0);
		
		mPerferce.open_check = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("open_check"),
				"open_check", true);
		mPerferce.ischeckin = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("ischeckin"),
				"ischeckin", false);
		mPerferce.isgetdata = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isgetdata"),
				"isgetdata", true);
		mPerferce.isgetscore = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isgetscore"),
				"isgetscore", true);
		mPerferce.isscoreactivities = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isscoreactivities"),
				"isscoreactivities", true);
		mPerferce.isluckyturntable = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isluckyturntable"),
				"isluckyturntable", true);

		// The field name and the key differ here: isShowHotMap is filled from the key
		// pref_is_show_hot_map.
		mPerferce.isShowHotMap = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_is_show_hot_map"),
				"pref_is_show_hot_map", false);
		mPerferce.isyellowpage = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isyellowpage"),
				"isyellowpage", true);

		// Long settings follow. The 0L literals must stay longs: an int default would select
		// getInt, and the (Long) cast on the Integer result would then throw.
		mPerferce.biz_update_time = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("biz_update_time"),
				"biz_update_time", 0L);
		mPerferce.last_update_notify_message_time = (Long) getPreferenceByKey(PerferceKeyMap.mperferceKeyXmlFileMap
				.get("last_update_notify_message_time"),
				"last_update_notify_message_time", 0L);
		mPerferce.file_size = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("file_size"), "file_size", 0L);

		mPerferce.last_logined_time_count = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_time_count"),
				"last_logined_time_count", 0L);
		mPerferce.last_logined_netmeter_count = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_netmeter_count"),
				"last_logined_netmeter_count", 0L);

		mPerferce.last_logined_time_count_free = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_time_count_free"),
				"last_logined_time_count_free", 0L);

		mPerferce.last_logined_time_count_web = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_time_count_web"),
				"last_logined_time_count_web", 0L);

		mPerferce.last_logined_netmeter_count_free = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_netmeter_count_free"),
				"last_logined_netmeter_count_free", 0L);
		mPerferce.last_logined_netmeter_count_web = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_netmeter_count_web"),
				"last_logined_netmeter_count_web", 0L);

		mPerferce.last_logined_time_free = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_time_free"),
				"last_logined_time_free", 0L);
		mPerferce.last_logined_time_web = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_time_web"),
				"last_logined_time_web", 0L);

		// String settings mostly default to the empty string; a few use fixed defaults such as "1"
		// or "0", which are returned as given whenever the key is absent.
		mPerferce.last_login_account = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_login_account"),
				"last_login_account", "");

		mPerferce.pkg_cache_account = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pkg_cache_account"),
				"pkg_cache_account", "");

		mPerferce.portal_url = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("portal_url"), "portal_url", "");

		mPerferce.offer_wall_heart_beat_time = (Integer) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("offer_wall_heart_beat_time"),
				"offer_wall_heart_beat_time", 0);

		mPerferce.offer_wall_card_login_time = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("offer_wall_card_login_time"),
				"offer_wall_card_login_time", 0L);

		mPerferce.offer_wall_card_time = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("offer_wall_card_time"),
				"offer_wall_card_time", 0L);
		mPerferce.offer_wall_welcome = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("offer_wall_welcome"),
				"offer_wall_welcome", true);

		mPerferce.offer_wall_num = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("offer_wall_num"), "offer_wall_num", "");

		mPerferce.apply_account = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("apply_account"), "apply_account", "");

		mPerferce.umc_token = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("umc_token"), "umc_token", "");

		mPerferce.pass_id = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pass_id"), "pass_id", "");

		mPerferce.u_id = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("u_id"), "u_id", "");

		mPerferce.is_remeber_cmccweb_pwd = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_remeber_cmccweb_pwd"),
				"is_remeber_cmccweb_pwd", false);

		mPerferce.last_logined_ip_edu = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_ip_edu"),
				"last_logined_ip_edu", false);

		mPerferce.pref_cmcc_num = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_cmcc_num"),
				"pref_cmcc_num", "");
		mPerferce.is_remeber_cmccedu_pwd = (Boolean) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_remeber_cmccedu_pwd"),
				"is_remeber_cmccedu_pwd", false);

		mPerferce.pref_cmccroam_is_remeber_pwd = (Boolean) getPreferenceByKey(PerferceKeyMap.mperferceKeyXmlFileMap
				.get("pref_cmccroam_is_remeber_pwd"),
				"pref_cmccroam_is_remeber_pwd", false);
		
		mPerferce.pref_hot_remind_mode = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_hot_remind_mode"),
				"pref_hot_remind_mode", "1");

		// Credential fields are read through getEncryptedField, which takes a plain key and an
		// encrypted key. The first run after values were stored in plain text migrates each one,
		// and later runs read only the encrypted copy.
		mPerferce.encrypted_phone_num_cmcc = getEncryptedField("phone_num_cmcc",
				"encrypted_phone_num_cmcc");

		mPerferce.encrypted_password_cmcc = getEncryptedField("password_cmcc",
				"encrypted_password_cmcc");

		mPerferce.encrypted_phone_num_cmccedu = getEncryptedField("phone_num_cmccedu",
				"encrypted_phone_num_cmccedu");

		mPerferce.encrypted_password_cmccedu = getEncryptedField("password_cmccedu",
				"encrypted_password_cmccedu");

		mPerferce.encrypted_phone_num_roam = getEncryptedField("phone_num_roam",
				"encrypted_phone_num_roam");

		mPerferce.encrypted_password_roam = getEncryptedField("password_roam",
				"encrypted_password_roam");
		
		mPerferce.encrypted_phone_num_cmccweb = getEncryptedField("phone_num_cmccweb",
				"encrypted_phone_num_cmccweb");

		mPerferce.encrypted_password_cmccweb = getEncryptedField("password_cmccweb",
				"encrypted_password_cmccweb");
		mPerferce.encrypted_CMCC_AUTO_USERNAME = getEncryptedField("CMCC_AUTO_USERNAME",
				"encrypted_cmccauto_username");
		mPerferce.encrypted_CMCC_AUTO_PASS = getEncryptedField("CMCC_AUTO_PASS",
				"encrypted_cmccauto_password");
		mPerferce.encrypted_CMCC_PEAP_USERNAME = getEncryptedField("CMCC_PEAP_USERNAME",
				"encrypted_cmccpeap_username");
		mPerferce.encrypted_CMCC_PEAP_PASS = getEncryptedField("CMCC_PEAP_PASS",
				"encrypted_cmccpeap_password");
		mPerferce.encrypted_login_name = getEncryptedField("login_name",
				"encrypted_login_name");
		mPerferce.encrypted_login_pwd = getEncryptedField("login_pwd",
				"encrypted_login_pwd");

		// Both arguments name the same key, so only the decrypt branch can yield a value. When
		// that key is empty, the fallback reads the same key again and finds nothing new.
		mPerferce.encrypted_synchronous_phone_num = getEncryptedField(
				"encrypted_synchronous_phone_num", "encrypted_synchronous_phone_num");

		mPerferce.encrypted_synchronous_phone_psd = getEncryptedField(
				"encrypted_synchronous_phone_psd", "encrypted_synchronous_phone_psd");

		mPerferce.encrypted_free_phone_num = getEncryptedField(
				"encrypted_free_phone_num", "encrypted_free_phone_num");

		mPerferce.encrypted_free_password = getEncryptedField(
				"encrypted_free_password", "encrypted_free_password");

		mPerferce.encrypted_360_results = getEncryptedField(
				"encrypted_360_results", "encrypted_360_results");

		mPerferce.encrypted_360_results_notify = getEncryptedField("encrypted_360_results_notify",
				"encrypted_360_results_notify");

		mPerferce.encrypted_360_update_data = getEncryptedField("encrypted_360_update_data",
				"encrypted_360_update_data");

		mPerferce.free_phone_num_input = getEncryptedField("free_phone_num_input",
				"free_phone_num_input");

		// 将明文删除
		mPerferce.phone_num_cmcc = "";
		// Only the in-memory plain fields are blanked here; the stored plain keys are emptied by
		// getEncryptedField when it migrates them.
		mPerferce.password_cmcc = "";
		mPerferce.phone_num_cmccedu = "";
		mPerferce.password_cmccedu = "";
		mPerferce.phone_num_roam = "";
		mPerferce.password_roam = "";
		
		mPerferce.phone_num_cmccweb = "";
		mPerferce.password_cmccweb = "";
		mPerferce.CMCC_AUTO_USERNAME = "";
		mPerferce.CMCC_AUTO_PASS = "";
		mPerferce.CMCC_PEAP_USERNAME = "";
		mPerferce.CMCC_PEAP_PASS = "";
		mPerferce.login_name = "";
		mPerferce.login_pwd = "";
		mPerferce.logout_param = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("logout_param"),
				"logout_param", "");

		mPerferce.logout_cookie = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("logout_cookie"),
				"logout_cookie", "");

		mPerferce.logout_param_free = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("logout_param_free"),
				"logout_param_free", "");

		mPerferce.logout_param_web = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("logout_param_web"),
				"logout_param_web", "");

		mPerferce.logout_cookie_free = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("logout_cookie_free"),
				"logout_cookie_free", "");

		mPerferce.logout_cookie_web = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("logout_cookie_web"),
				"logout_cookie_web", "");

		// login_net must be read before the login-state block at the end of this method, which
		// compares it. If that block ran before this read, it would compare against the
		// configurer's initial value.
		mPerferce.login_net = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("login_net"), "login_net", "");

		mPerferce.wlanservice_url = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("wlanservice_url"),
				"wlanservice_url", "");

		mPerferce.use_umeng = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("use_umeng"), "use_umeng", "1");

		mPerferce.isOpen139Mail = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isOpen139Mail"),
				"isOpen139Mail", "0");

		mPerferce.isOpenHeadline = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isOpenHeadline"),
				"isOpenHeadline", "1");

		mPerferce.showBannerType = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("showBannerType"),
				"showBannerType", "1");

		mPerferce.qualityService = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("qualityService"),
				"qualityService", "true");

		mPerferce.isUseGeekSDK = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isUseGeekSDK"),
				"isUseGeekSDK", "0");

		mPerferce.isShowMyExchangeRecord = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isShowMyExchangeRecord"),
				"isShowMyExchangeRecord", "1");

		mPerferce.isShowPackage = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isShowPackage"),
				"isShowPackage", "1");

		mPerferce.isShowGiftCertificate = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isShowGiftCertificate"),
				"isShowGiftCertificate", "1");

		mPerferce.discoveryURL = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("discoveryURL"), "discoveryURL", "");

		mPerferce.informationURL = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("informationURL"),
				"informationURL", "");

		mPerferce.activeURL = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("activeURL"), "activeURL", "");

		mPerferce.southBaseURL = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("southBaseURL"),
				"southBaseURL", "");

		mPerferce.giftCertificateURL = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("giftCertificateURL"),
				"giftCertificateURL", "");

		mPerferce.appDownloadListURL = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("appDownloadListURL"),
				"appDownloadListURL", "");

		mPerferce.isOpenSouthBase = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isOpenSouthBase"),
				"isOpenSouthBase", "");

		mPerferce.isShowSIM = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isShowSIM"), "isShowSIM", "");

		mPerferce.isShowAd = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isShowAd"), "isShowAd", "");

		mPerferce.adUrl = (String) getPreferenceByKey(PerferceKeyMap.mperferceKeyXmlFileMap.get("adUrl"),
				"adUrl", "");

		mPerferce.adPicUrl = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("adPicUrl"), "adPicUrl", "");

		mPerferce.isShowFineService = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isShowFineService"),
				"isShowFineService", "");

		mPerferce.isShowFineNews = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isShowFineNews"),
				"isShowFineNews", "");

		mPerferce.isShowSubscribe = (String) getPreferenceByKey(PerferceKeyMap.mperferceKeyXmlFileMap
				.get("isShowSubscribe"), "isShowSubscribe", "");

		mPerferce.isShowNewExpenses = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isShowNewExpenses"),
				"isShowNewExpenses", "");

		mPerferce.isShowApp = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isShowApp"), "isShowApp", "");

		mPerferce.isShowActive = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("isShowActive"),
				"isShowActive", "");

		mPerferce.headlineURL = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("headlineURL"), "headlineURL", "");

		mPerferce.headlineTitleURL = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("headlineTitleURL"),
				"headlineTitleURL", "");

		// The default contains two names separated by a semicolon and is returned as is when the
		// key is absent.
		mPerferce.judgeRoaming = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("judgeRoaming"), "judgeRoaming",
				"pccwwifi;roamhk");

		mPerferce.editPasswordTips = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("editPasswordTips"),
				"editPasswordTips", "");

		mPerferce.pref_check_version = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_check_version"),
				"pref_check_version", "");

		mPerferce.lastLatitudeE6 = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("lastLatitudeE6"),
				"lastLatitudeE6", "");

		mPerferce.lastLongitudeE6 = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("lastLongitudeE6"),
				"lastLongitudeE6", "");

		mPerferce.last_bizinfo = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_bizinfo"), "last_bizinfo", "");

		mPerferce.last_bizinfo_free = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_bizinfo_free"),
				"last_bizinfo_free", "");

		mPerferce.upload_log_time = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("upload_log_time"),
				"upload_log_time", "");

		mPerferce.phonebook_update_time = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("phonebook_update_time"),
				"phonebook_update_time", "");

		mPerferce.last_connected_wifi = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_connected_wifi"),
				"last_connected_wifi", "");

		mPerferce.last_connected_wifi_security = (String) getPreferenceByKey(PerferceKeyMap.mperferceKeyXmlFileMap
				.get("last_connected_wifi_security"),
				"last_connected_wifi_security", "");

		mPerferce.last_start_message = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_start_message"),
				"last_start_message", "");

		mPerferce.net_type = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("net_type"), "net_type", "");
		mPerferce.client_config_last_down_time = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("client_config_last_down_time"),
				"client_config_last_down_time", "");
		mPerferce.business_last_down_time = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("business_last_down_time"),
				"business_last_down_time", "");

		// The stored phone number is keyed by the device's IMSI rather than by a fixed name, which
		// matches how updateXMLPerferce writes my_phone_number. A different SIM therefore reads a
		// different entry and gets the empty default.
		if (bInitImsi) {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			mPerferce.my_phone_number = (String) getPreferenceByKey(
					PerferceKeyMap.mperferceKeyXmlFileMap.get("my_phone_number"),
					CmccWifiUtils.getImsi(telephonyManager), "");
			// Marks the number as loaded, so isInitReadImsi reports true, with the same effect as
			// initReadImsi.
			isInitReadImsi = true;
		}
		mPerferce.pref_wifi_info = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_wifi_info"),
				"pref_wifi_info", "");
		mPerferce.pref_login_info = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_login_info"),
				"pref_login_info", "");
		mPerferce.pref_logout_info = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_logout_info"),
				"pref_logout_info", "");
		mPerferce.pref_location_info = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_location_info"),
				"pref_location_info", "");

		mPerferce.apk_path = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("apk_path"), "apk_path", "");

		mPerferce.is_enforce = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("is_enforce"), "is_enforce", "");

		mPerferce.file_md5 = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("file_md5"), "file_md5", "");

		mPerferce.version = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("version"), "version", "");

		mPerferce.version_info = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("version_info"), "version_info", "");

		mPerferce.last_imsi = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_imsi"), "last_imsi", "");
		mPerferce.last_logined_ip = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_ip"),
				"last_logined_ip", "");
		mPerferce.last_logined_ip_free = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_ip_free"),
				"last_logined_ip_free", "");
		mPerferce.last_logined_ip_web = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_logined_ip_web"),
				"last_logined_ip_web", "");
		mPerferce.pref_app_launcher_package = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("pref_app_launcher_package"),
				"pref_app_launcher_package", "");

		mPerferce.freeResouceInfo = (String) getPreferenceByKey(PerferceKeyMap.mperferceKeyXmlFileMap
				.get("freeResouceInfo"), "freeResouceInfo", "");
		mPerferce.PkgListType = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("PkgListType"),
				"PkgListType", "");
		mPerferce.ShareDesc = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("ShareDesc"),
				"ShareDesc", "");
		mPerferce.checkinicon = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("checkinicon"),
				"checkinicon", "");
		mPerferce.ssidCMCCFree = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("ssidCMCCFree"),
				"ssidCMCCFree", "");
		
		mPerferce.cache_package_info = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("cache_package_info"),
				"cache_package_info", "");

		mPerferce.find_chinamobile_freewlan_title = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("find_chinamobile_freewlan_title"),
				"find_chinamobile_freewlan_title", "");

		mPerferce.find_chinamobile_freewlan = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("find_chinamobile_freewlan"),
				"find_chinamobile_freewlan", "");

		mPerferce.find_chinamobile_wlan_title = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("find_chinamobile_wlan_title"),
				"find_chinamobile_wlan_title", "");

		mPerferce.find_chinamobile_wlan = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("find_chinamobile_wlan"),
				"find_chinamobile_wlan", "");

		mPerferce.first_launch_time = (Long) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("first_launch_time"),
				"first_launch_time", 0L);

		mPerferce.ignore_update_version = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("ignore_update_version"),
				"ignore_update_version", "");

		// 上次弹窗检查更新的时间点
		mPerferce.last_update_recommend_time_free = (String) getPreferenceByKey(PerferceKeyMap.mperferceKeyXmlFileMap
				.get("last_update_recommend_time_free"),
				"last_update_recommend_time_free", "");
		mPerferce.last_update_recommend_time_cmcc = (String) getPreferenceByKey(PerferceKeyMap.mperferceKeyXmlFileMap
				.get("last_update_recommend_time_cmcc"),
				"last_update_recommend_time_cmcc", "");
		
		mPerferce.last_offerwall_list_data = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("last_offerwall_list_data"),
				"last_offerwall_list_data", "");
		mPerferce.lastReconiseProvince = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("lastReconiseProvince"),
				"lastReconiseProvince", "");
		// An empty stored province, including the case where the key is absent, is replaced by
		// "200" in memory only; nothing is written back to the store.
		if ("".equals(mPerferce.lastReconiseProvince)) {
			mPerferce.lastReconiseProvince = "200";
		}
		// 根据保存的登录状态恢复CMCC/CMCC-EDU的连接状态
		Object g3wlan_pref_state = getPreferenceByKey("g3wlan_pref", "login_state", null);
		// login_state is read with a null default so that a missing key can be told apart from a
		// stored value. Because g3wlan_pref strings pass through decryption in getPreferenceByKey,
		// the compared text is the decrypted value when decryption succeeds.
		if (g3wlan_pref_state != null) {
			// Example: login_state "logined" with login_net equal to the first compared name sets
			// the state to 11, and the second name sets it to 21. Any other login_net keeps the
			// value read earlier, which is 12 if it was never saved.
			if ("logined".equals(g3wlan_pref_state) || "logout_failed".equals(g3wlan_pref_state)) {
				if ("CMCC".equals(mPerferce.login_net)) {
					mPerferce.cmccs_login_state = 11;
				}else if ("CMCC-EDU".equals(mPerferce.login_net)) {
					mPerferce.cmccs_login_state = 21;
				}
			}
		}
		
		// 重新登录的次数
		mPerferce.re_login_num = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("re_login_num"),
				"re_login_num", "");
		LogUtil2.logInfo(tag, "xml配置信息 初始化完成");
	}

	/**
	 * 初始化phoneNumber属性，需要读取imsi
	 */
	public void initReadImsi() {
		LogUtil2.logInfo(tag, "初始化phoneNumber属性，需要读取imsi");
		// Reads the same IMSI-keyed entry that initPerferceModule reads when bInitImsi is true, so
		// it can be used when the module was initialised without it. A later call rereads the
		// entry and overwrites the number.
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		mPerferce.my_phone_number = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get("my_phone_number"),
				CmccWifiUtils.getImsi(telephonyManager), "");
		isInitReadImsi = true;
	}

	/**
	 * Reports whether either load path has run; once true, it stays true for this helper's
	 * lifetime.
	 */
	public boolean isInitReadImsi() {
		return isInitReadImsi;
	}

	// 从SharedRefrences中获取信息进行解密
	private String getEncryptedField(String fieldKey, String encryptedFieldKey) {
		// Returns the decrypted value when the encrypted key holds text, otherwise the plain
		// value, otherwise an empty string. Example: with the encrypted key empty and the plain
		// key holding "abc", it returns "abc" and queues two writes, setting the encrypted key to
		// "abc" and the plain key to empty. updateXMLPerferce encrypts the first write when that
		// key maps to encrypted_info or g3wlan_pref.
		String fieldText = "";
		String enctyptedValue = (String) getPreferenceByKey(
				PerferceKeyMap.mperferceKeyXmlFileMap.get(encryptedFieldKey), encryptedFieldKey, "");
		// Both null and empty count as "no encrypted copy" and send control to the plain key.
		if (enctyptedValue != null && enctyptedValue.length() != 0) {
			fieldText = CmccWifiUtils.decryptWithAppKey(enctyptedValue);
		} else {
			String temp = (String) getPreferenceByKey(
					PerferceKeyMap.mperferceKeyXmlFileMap.get(fieldKey),
					fieldKey, "");
			if (temp != null && temp.length() > 0) {
				fieldText = temp;
				// 将明文保存到加密域中
				CMCCKeyValueList updateData = new CMCCKeyValueList();
				updateData.getUpdateList().add(new CMCCEntity(encryptedFieldKey, temp));
				// 删除明文
				updateData.getUpdateList().add(new CMCCEntity(fieldKey, ""));
				// These writes happen during a read, so initPerferceModule can change stored data.
				// Any exception from decryptWithAppKey in the other branch is not caught in this
				// method and propagates to the caller.
				updateXMLPerferce(updateData);
			}
		}
		return fieldText;
	}

	/**
	 * Maps a file name to one of the opened stores and reads the key from it. The getter is chosen
	 * by the runtime type of defVaule: String or null uses getString; Boolean, Integer and Long
	 * use the matching getter; any other type is returned without reading. An unknown or null file
	 * name returns defVaule without reading. If the stored value has a different type, the getter
	 * throws ClassCastException, and the outer catch turns that into defVaule.
	 */
	private Object getPreferenceByKey(String firFile, String key, Object defVaule) {

		Object obj = null;
		SharedPreferences temp = null;
		if ("g3wlan_pref".equals(firFile)) {
			temp = g3wlan_pref;
		} else if ("login_timer".equals(firFile)) {
			temp = login_timer_pref;
		} else if ("last_connected".equals(firFile)) {
			temp = last_connected_pref;
		} else if ("terminal_info".equals(firFile)) {
			temp = terminal_info_pref;
		} else if ("last_bisinfo".equals(firFile)) {
			temp = last_bisinfo_pref;
		} else if ("last_start_message".equals(firFile)) {
			temp = last_start_message_pref;
		} else if ("encrypted_info".equals(firFile)) {
			temp = encrypted_info;
		} else if ("DefaultPreference".equals(firFile)) {
			temp = default_pref;
		}

		if (temp == null) {
			LogUtil2.logInfo(tag, "无相应的xml文件" + firFile);
			return defVaule;
		}
		try {

				// A null default reads as a string with null as the fallback, which lets a caller
				// detect an absent key, as the login_state check does.
				if ((defVaule instanceof String) || (defVaule == null)) {
					if (defVaule == null) {
						obj = temp.getString(key, null);
					} else {
						obj = temp.getString(key, (String) defVaule);
					}
					
					// 解密失败时保留读取到的原值
					try {
						// Only g3wlan_pref strings are decrypted on read, matching
						// updateXMLPerferce, which encrypts non-empty strings for that store. When
						// the key is absent, the default itself also passes through decryption,
						// and any exception leaves obj as it was read.
						if ("g3wlan_pref".equals(firFile)) {
							obj = CmccWifiUtils
									.decryptWithAppKey((String) obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (defVaule instanceof Boolean) {
					obj = temp.getBoolean(key, (Boolean) defVaule);
				} else if (defVaule instanceof Integer) {
					obj = temp.getInt(key, (Integer) defVaule);
				} else if (defVaule instanceof Long) {
					obj = temp.getLong(key, (Long) defVaule);
				} else {
					// Defaults of any other type, for example a Float, are never looked up in the
					// store.
					obj = defVaule;
				}

		} catch (Exception e) {
			obj = defVaule;
			e.printStackTrace();
		}
		// Logs each read that reached a store, with its key and default; initPerferceModule
		// triggers one such line per setting.
		LogUtil2.logInfo("PerferceConfigerHelper", "key:" + key + "  defValue:"
				+ defVaule);
		return obj;
	}

	/**
	 * 如果更新的字段在SharedRefrences中不存在则新增字段，有则更新
	 */
	public void updateXMLPerferce(CMCCKeyValueList updateData) {
		// Each entry is saved with its own commit call, so writes are synchronous and entries
		// saved earlier stay saved even if the method returns early.
		int sz = updateData.getUpdateList().size();
		SharedPreferences temp = null;
		for (int i = 0; i < sz; ++i) {
			CMCCEntity item = updateData.getUpdateList().get(i);
			String key = item.getKey();

			// The target store comes from the key's mapping, so a key absent from PerferceKeyMap
			// selects no store.
			String firFile = PerferceKeyMap.mperferceKeyXmlFileMap.get(key);

			if ("g3wlan_pref".equals(firFile)) {
				temp = g3wlan_pref;
			} else if ("login_timer".equals(firFile)) {
				temp = login_timer_pref;
			} else if ("last_connected".equals(firFile)) {
				temp = last_connected_pref;
			} else if ("terminal_info".equals(firFile)) {
				temp = terminal_info_pref;
			} else if ("last_bisinfo".equals(firFile)) {
				temp = last_bisinfo_pref;
			} else if ("last_start_message".equals(firFile)) {
				temp = last_start_message_pref;
			} else if ("encrypted_info".equals(firFile)) {
				temp = encrypted_info;
			} else if ("DefaultPreference".equals(firFile)) {
				temp = default_pref;
			}

			// Returns instead of skipping the entry, so entries after one with no store are not
			// written; earlier entries have already been committed.
			if (temp == null) {
				LogUtil2.logInfo(tag, "无相应的xml文件");
				return;
			}

			Object value = item.getValue();
			SharedPreferences.Editor editor = temp.edit();
			// The phone number is stored under the current IMSI as its key, without encryption
			// even in an encrypting store; this is the entry that initReadImsi reads back.
			if ("my_phone_number".equals(key)) {
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				editor.putString(CmccWifiUtils.getImsi(telephonyManager), (String) value);
				editor.commit();
			} else if (value instanceof String) {
				String finalValue = value.toString();
			
				// Non-empty strings bound for encrypted_info or g3wlan_pref are encrypted. An
				// empty string is written as is, which is how getEncryptedField clears a plain
				// key, and getEncryptedField treats that empty value as absent.
				if ("encrypted_info".equals(firFile)) {
					if (finalValue != null && finalValue.length() > 0) {
						finalValue = CmccWifiUtils.encryptWithAppKey(finalValue);
					}
				}else if ("g3wlan_pref".equals(firFile)) {
					if (finalValue != null && finalValue.length() > 0) {
						finalValue = CmccWifiUtils.encryptWithAppKey(finalValue);
					}
				}

				editor.putString(key, finalValue);
				editor.commit();
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
				editor.commit();
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
				editor.commit();
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
				editor.commit();
			}
		}
	}

	/**
	 * Returns the field itself, not a copy, so changes made by a caller are seen through this
	 * helper but are not stored until they are passed to updateXMLPerferce.
	 */
	public PerferceConfiger getmPerferce() {
		return mPerferce;
	}

	/**
	 * Declared after the methods but assigned in the constructor. getPreferenceByKey and
	 * updateXMLPerferce each select one of these stores by file name with the same if-else chain,
	 * so a new store must be added to both chains.
	 */
	private SharedPreferences g3wlan_pref;
	private SharedPreferences login_timer_pref;
	private SharedPreferences last_connected_pref;
	private SharedPreferences terminal_info_pref;
	private SharedPreferences last_bisinfo_pref;
	private SharedPreferences last_start_message_pref;
	/**
	 * Selected under the name DefaultPreference, although the constructor opens it through
	 * PreferenceManager rather than by name.
	 */
	private SharedPreferences default_pref;
	/**
	 * Non-empty strings written here are encrypted by updateXMLPerferce but are not decrypted by
	 * getPreferenceByKey; getEncryptedField decrypts them itself.
	 */
	private SharedPreferences encrypted_info;

}
