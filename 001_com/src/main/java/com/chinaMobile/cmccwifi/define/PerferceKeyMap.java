/*
 * Builds two lookup tables keyed by preference key strings, both filled once by the static block
 * when the class is first initialized. The first table gives, for each key, a paired string that
 * equals the key in all but five entries. The second table gives the name of the file group the
 * key is stored in, and most keys go to "g3wlan_pref". A caller holding a key can look it up in
 * both tables to get the string to use with it and the file that holds it. Both tables are public,
 * non-final and shared across the process, so any later put or remove is seen by every later
 * lookup.
 */
package com.chinamobile.cmccwifi.define;

import java.util.HashMap;
import java.util.Map;

/**
 * The class has no instance state and no methods, so all data sits in the two static maps. Both
 * are plain HashMap instances. They are not synchronized, they iterate in no fixed order, and get
 * returns null for a key that was never put. Their field initializers run before the static block
 * because they come first in the text. That is why the block can call put without a null check.
 * Moving the block above the declarations would not compile, because the block would then make an
 * illegal forward reference.
 */
public class PerferceKeyMap {
	// <KeyString,KeyMethodName>
	public static Map<String, String> mperferceKeyMethodMap = new HashMap<String, String>();

	// <KeyString,FileName>
	public static Map<String, String> mperferceKeyXmlFileMap = new HashMap<String, String>();

	static {
		// First table. The left string is the lookup key and the right string is the value this
		// class's own comment calls the key method name. From here down to the encrypted_cmccweb
		// entries, each value is the exact same string as its key. For example, get("portal_url")
		// returns "portal_url" and get("u_id") returns "u_id".
		mperferceKeyMethodMap.put("is_new_interface", "is_new_interface");
		mperferceKeyMethodMap.put("portal_url", "portal_url");
		mperferceKeyMethodMap.put("is_show_lingxi_guide", "is_show_lingxi_guide");
		mperferceKeyMethodMap.put("offer_wall_welcome", "offer_wall_welcome");
		mperferceKeyMethodMap.put("umc_token", "umc_token");
		mperferceKeyMethodMap.put("pass_id", "pass_id");
		mperferceKeyMethodMap.put("u_id", "u_id");
		mperferceKeyMethodMap.put("offer_wall_num", "offer_wall_num");
		// is_remeber_cmccweb_pwd here and remeber_cmccweb_pwd further down are two separate keys.
		// String keys match only on exact characters, so both entries exist side by side and
		// callers must pass the spelling exactly as stored.
		mperferceKeyMethodMap.put("is_remeber_cmccweb_pwd", "is_remeber_cmccweb_pwd");
		mperferceKeyMethodMap.put("last_logined_ip_edu", "last_logined_ip_edu");
		mperferceKeyMethodMap.put("pref_cmcc_num", "pref_cmcc_num");
		mperferceKeyMethodMap.put("is_remeber_cmccedu_pwd", "is_remeber_cmccedu_pwd");
		mperferceKeyMethodMap.put("pref_cmccroam_is_remeber_pwd", "pref_cmccroam_is_remeber_pwd");
		mperferceKeyMethodMap.put("offer_wall_card_login_time", "offer_wall_card_login_time");
		mperferceKeyMethodMap.put("offer_wall_heart_beat_time", "offer_wall_heart_beat_time");
		// apply_account is put in this table but has no put in the second table below. A file
		// lookup for it therefore returns null rather than a file name, and a caller that reads
		// both tables must handle that null.
		mperferceKeyMethodMap.put("apply_account", "apply_account");
		mperferceKeyMethodMap.put("pref_hot_remind_mode", "pref_hot_remind_mode");
		mperferceKeyMethodMap.put("pref_remind_reconnect", "pref_remind_reconnect");
		mperferceKeyMethodMap.put("pref_auto_close_wlan", "pref_auto_close_wlan");
		mperferceKeyMethodMap.put("pref_exit_close_wlan", "pref_exit_close_wlan");
		mperferceKeyMethodMap.put("phone_num_cmcc", "phone_num_cmcc");
		mperferceKeyMethodMap.put("password_cmcc", "password_cmcc");
		mperferceKeyMethodMap.put("phone_num_cmccedu", "phone_num_cmccedu");
		mperferceKeyMethodMap.put("password_cmccedu", "password_cmccedu");
		mperferceKeyMethodMap.put("phone_num_roam", "phone_num_roam");
		mperferceKeyMethodMap.put("password_roam", "password_roam");
		mperferceKeyMethodMap.put("phone_num_cmccweb", "phone_num_cmccweb");
		mperferceKeyMethodMap.put("password_cmccweb", "password_cmccweb");
		// These upper-case keys are separate from the lower-case encrypted_cmccauto_username style
		// keys further down, because HashMap matching on String is case-sensitive. Each of these
		// four maps to itself and is sent to g3wlan_pref in the second table.
		mperferceKeyMethodMap.put("CMCC_AUTO_USERNAME", "CMCC_AUTO_USERNAME");
		mperferceKeyMethodMap.put("CMCC_AUTO_PASS", "CMCC_AUTO_PASS");
		mperferceKeyMethodMap.put("CMCC_PEAP_USERNAME", "CMCC_PEAP_USERNAME");
		mperferceKeyMethodMap.put("CMCC_PEAP_PASS", "CMCC_PEAP_PASS");
		mperferceKeyMethodMap.put("remeber_cmcc_pwd", "remeber_cmcc_pwd");
		mperferceKeyMethodMap.put("remeber_cmccedu_pwd", "remeber_cmccedu_pwd");
		mperferceKeyMethodMap.put("remeber_cmccweb_pwd", "remeber_cmccweb_pwd");
		mperferceKeyMethodMap.put("auto_login_cmcc", "auto_login_cmcc");
		mperferceKeyMethodMap.put("auto_login_cmccedu", "auto_login_cmccedu");
		mperferceKeyMethodMap.put("auto_login_cmccweb", "auto_login_cmccweb");
		// A bare key and its _free and _web variants, such as logout_param, logout_param_free and
		// logout_param_web, are three independent entries. Each maps to itself, and all three go
		// to g3wlan_pref. The same pattern holds for logout_cookie, last_logined_ip and
		// cmccs_login_state.
		mperferceKeyMethodMap.put("logout_param", "logout_param");
		mperferceKeyMethodMap.put("logout_param_free", "logout_param_free");
		mperferceKeyMethodMap.put("logout_param_web", "logout_param_web");
		mperferceKeyMethodMap.put("logout_cookie", "logout_cookie");
		mperferceKeyMethodMap.put("logout_cookie_free", "logout_cookie_free");
		mperferceKeyMethodMap.put("logout_cookie_web", "logout_cookie_web");
		mperferceKeyMethodMap.put("login_name", "login_name");
		mperferceKeyMethodMap.put("login_pwd", "login_pwd");
		mperferceKeyMethodMap.put("last_login_account", "last_login_account");
		mperferceKeyMethodMap.put("login_net", "login_net");
		mperferceKeyMethodMap.put("wlanservice_url", "wlanservice_url");
		mperferceKeyMethodMap.put("use_umeng", "use_umeng");
		mperferceKeyMethodMap.put("isOpen139Mail", "isOpen139Mail");
		mperferceKeyMethodMap.put("isOpenHeadline", "isOpenHeadline");
		mperferceKeyMethodMap.put("isUseGeekSDK", "isUseGeekSDK");
		mperferceKeyMethodMap.put("discoveryURL", "discoveryURL");
		mperferceKeyMethodMap.put("informationURL", "informationURL");
		mperferceKeyMethodMap.put("activeURL", "activeURL");
		mperferceKeyMethodMap.put("southBaseURL", "southBaseURL");
		mperferceKeyMethodMap.put("giftCertificateURL", "giftCertificateURL");
		mperferceKeyMethodMap.put("appDownloadListURL", "appDownloadListURL");
		mperferceKeyMethodMap.put("isOpenSouthBase", "isOpenSouthBase");
		mperferceKeyMethodMap.put("isShowActive", "isShowActive");
		mperferceKeyMethodMap.put("isShowSIM", "isShowSIM");
		mperferceKeyMethodMap.put("isShowAd", "isShowAd");
		mperferceKeyMethodMap.put("adUrl", "adUrl");
		mperferceKeyMethodMap.put("adPicUrl", "adPicUrl");
		mperferceKeyMethodMap.put("isShowFineService", "isShowFineService");
		mperferceKeyMethodMap.put("isShowFineNews", "isShowFineNews");
		mperferceKeyMethodMap.put("isShowSubscribe", "isShowSubscribe");
		mperferceKeyMethodMap.put("isShowNewExpenses", "isShowNewExpenses");
		mperferceKeyMethodMap.put("isShowApp", "isShowApp");
		mperferceKeyMethodMap.put("showBannerType", "showBannerType");
		mperferceKeyMethodMap.put("qualityService", "qualityService");
		mperferceKeyMethodMap.put("isShowMyExchangeRecord", "isShowMyExchangeRecord");
		mperferceKeyMethodMap.put("isShowPackage", "isShowPackage");
		mperferceKeyMethodMap.put("isShowGiftCertificate", "isShowGiftCertificate");
		// Like apply_account, headlineTitleURL appears only in this table. A lookup of it in the
		// file table yields null.
		mperferceKeyMethodMap.put("headlineTitleURL", "headlineTitleURL");
		mperferceKeyMethodMap.put("judgeRoaming", "judgeRoaming");
		mperferceKeyMethodMap.put("editPasswordTips", "editPasswordTips");
		mperferceKeyMethodMap.put("pref_check_version", "pref_check_version");
		mperferceKeyMethodMap.put("lastLatitudeE6", "lastLatitudeE6");
		mperferceKeyMethodMap.put("lastLongitudeE6", "lastLongitudeE6");
		mperferceKeyMethodMap.put("last_bizinfo", "last_bizinfo");
		mperferceKeyMethodMap.put("last_bizinfo_free", "last_bizinfo_free");
		mperferceKeyMethodMap.put("biz_update_time", "biz_update_time");
		mperferceKeyMethodMap.put("upload_log_time", "upload_log_time");
		mperferceKeyMethodMap.put("phonebook_update_time", "phonebook_update_time");
		mperferceKeyMethodMap.put("last_connected_wifi", "last_connected_wifi");
		mperferceKeyMethodMap.put("last_connected_wifi_security", "last_connected_wifi_security");
		mperferceKeyMethodMap.put("last_start_message", "last_start_message");
		mperferceKeyMethodMap.put("last_update_notify_message_time", "last_update_notify_message_time");
		mperferceKeyMethodMap.put("net_type", "net_type");
		mperferceKeyMethodMap.put("db_updated_versioncode", "db_updated_versioncode");
		mperferceKeyMethodMap.put("client_config_last_down_time", "client_config_last_down_time");
		mperferceKeyMethodMap.put("business_last_down_time", "business_last_down_time");
		mperferceKeyMethodMap.put("my_phone_number", "my_phone_number");
		mperferceKeyMethodMap.put("welcome_versioncode", "welcome_versioncode");
		mperferceKeyMethodMap.put("pref_wifi_info", "pref_wifi_info");
		mperferceKeyMethodMap.put("pref_login_info", "pref_login_info");
		mperferceKeyMethodMap.put("pref_logout_info", "pref_logout_info");
		mperferceKeyMethodMap.put("pref_location_info", "pref_location_info");
		mperferceKeyMethodMap.put("is_logined_operate", "is_logined_operate");
		mperferceKeyMethodMap.put("is_show_mask", "is_show_mask");
		mperferceKeyMethodMap.put("is_config_cmcc_auto", "is_config_cmcc_auto");
		mperferceKeyMethodMap.put("is_config_cmcc_peap", "is_config_cmcc_peap");
		mperferceKeyMethodMap.put("is_first_click_cmcc_auto", "is_first_click_cmcc_auto");
		mperferceKeyMethodMap.put("is_first_click_cmcc_peap", "is_first_click_cmcc_peap");
		mperferceKeyMethodMap.put("is_clicked_app", "is_clicked_app");
		mperferceKeyMethodMap.put("is_agree_with_permissions", "is_agree_with_permissions");
		mperferceKeyMethodMap.put("is_show_business_mask", "is_show_business_mask");
		mperferceKeyMethodMap.put("is_download_recommend_app", "is_download_recommend_app");
		mperferceKeyMethodMap.put("is_market_info_switch_on", "is_market_info_switch_on");
		mperferceKeyMethodMap.put("is_show_auto_offline_guide", "is_show_auto_offline_guide");
		mperferceKeyMethodMap.put("apk_path", "apk_path");
		mperferceKeyMethodMap.put("is_enforce", "is_enforce");
		mperferceKeyMethodMap.put("file_md5", "file_md5");
		mperferceKeyMethodMap.put("file_size", "file_size");
		mperferceKeyMethodMap.put("version", "version");
		mperferceKeyMethodMap.put("version_info", "version_info");
		mperferceKeyMethodMap.put("last_imsi", "last_imsi");
		mperferceKeyMethodMap.put("last_logined_ip", "last_logined_ip");
		mperferceKeyMethodMap.put("last_logined_ip_free", "last_logined_ip_free");
		mperferceKeyMethodMap.put("last_logined_ip_web", "last_logined_ip_web");
		mperferceKeyMethodMap.put("last_logined_time_count", "last_logined_time_count");
		mperferceKeyMethodMap.put("last_logined_netmeter_count", "last_logined_netmeter_count");
		mperferceKeyMethodMap.put("last_logined_time_count_free", "last_logined_time_count_free");
		mperferceKeyMethodMap.put("last_logined_time_count_web", "last_logined_time_count_web");
		mperferceKeyMethodMap.put("last_logined_netmeter_count_free", "last_logined_netmeter_count_free");
		mperferceKeyMethodMap.put("last_logined_netmeter_count_web", "last_logined_netmeter_count_web");
		mperferceKeyMethodMap.put("last_logined_time_free", "last_logined_time_free");
		mperferceKeyMethodMap.put("last_logined_time_web", "last_logined_time_web");
		mperferceKeyMethodMap.put("last_update_recommend_time_free", "last_update_recommend_time_free");
		mperferceKeyMethodMap.put("last_update_recommend_time_cmcc", "last_update_recommend_time_cmcc");
		mperferceKeyMethodMap.put("last_offerwall_list_data", "last_offerwall_list_data");
		mperferceKeyMethodMap.put("cmccs_login_state", "cmccs_login_state");
		mperferceKeyMethodMap.put("cmccs_login_state_free", "cmccs_login_state_free");
		mperferceKeyMethodMap.put("cmccs_login_state_web", "cmccs_login_state_web");
		mperferceKeyMethodMap.put("pref_app_launcher_package", "pref_app_launcher_package");
		mperferceKeyMethodMap.put("PkgListType", "PkgListType");
		mperferceKeyMethodMap.put("ShareDesc", "ShareDesc");
		mperferceKeyMethodMap.put("ssidCMCCFree", "ssidCMCCFree");
		mperferceKeyMethodMap.put("last_open_cmcc_login_type", "last_open_cmcc_login_type");
		mperferceKeyMethodMap.put("pkg_cache_account", "pkg_cache_account");
		mperferceKeyMethodMap.put("find_chinamobile_freewlan_title", "find_chinamobile_freewlan_title");
		mperferceKeyMethodMap.put("find_chinamobile_freewlan", "find_chinamobile_freewlan");
		mperferceKeyMethodMap.put("find_chinamobile_wlan_title", "find_chinamobile_wlan_title");
		mperferceKeyMethodMap.put("find_chinamobile_wlan", "find_chinamobile_wlan");
		// Every key from here that starts with encrypted_ is sent to the encrypted_info file by
		// the second table. free_phone_num_input, which lacks the prefix, goes there too, while
		// freeResouceInfo goes to last_bisinfo.
		mperferceKeyMethodMap.put("encrypted_synchronous_phone_num", "encrypted_synchronous_phone_num");
		mperferceKeyMethodMap.put("encrypted_synchronous_phone_psd", "encrypted_synchronous_phone_psd");
		mperferceKeyMethodMap.put("encrypted_360_results", "encrypted_360_results");
		mperferceKeyMethodMap.put("encrypted_360_results_notify", "encrypted_360_results_notify");
		mperferceKeyMethodMap.put("encrypted_360_update_data", "encrypted_360_update_data");
		// Each plain credential key above, such as phone_num_cmcc or password_cmcc, has an
		// encrypted_ counterpart here. The second table sends the plain form to g3wlan_pref and
		// the encrypted form to encrypted_info. Reading one form therefore never touches the file
		// of the other.
		mperferceKeyMethodMap.put("encrypted_phone_num_cmcc", "encrypted_phone_num_cmcc");
		mperferceKeyMethodMap.put("encrypted_password_cmcc", "encrypted_password_cmcc");
		mperferceKeyMethodMap.put("encrypted_phone_num_cmccedu", "encrypted_phone_num_cmccedu");
		mperferceKeyMethodMap.put("encrypted_password_cmccedu", "encrypted_password_cmccedu");
		mperferceKeyMethodMap.put("encrypted_phone_num_roam", "encrypted_phone_num_roam");
		mperferceKeyMethodMap.put("encrypted_password_roam", "encrypted_password_roam");
		mperferceKeyMethodMap.put("encrypted_phone_num_cmccweb", "encrypted_phone_num_cmccweb");
		mperferceKeyMethodMap.put("encrypted_password_cmccweb", "encrypted_password_cmccweb");
		// This is the first of five entries whose value is not the same as its key. The lower-case
		// key maps to encrypted_ followed by the matching upper-case key from above. For example,
		// get("encrypted_cmccauto_username") returns "encrypted_CMCC_AUTO_USERNAME", while the
		// file table sends the same lower-case key to "encrypted_info". Code needing the value
		// must read it from the map rather than reuse the key. The next three lines follow the
		// same pattern for the password and the two PEAP entries.
		mperferceKeyMethodMap.put("encrypted_cmccauto_username", "encrypted_CMCC_AUTO_USERNAME");
		mperferceKeyMethodMap.put("encrypted_cmccauto_password", "encrypted_CMCC_AUTO_PASS");
		mperferceKeyMethodMap.put("encrypted_cmccpeap_username", "encrypted_CMCC_PEAP_USERNAME");
		mperferceKeyMethodMap.put("encrypted_cmccpeap_password", "encrypted_CMCC_PEAP_PASS");
		mperferceKeyMethodMap.put("encrypted_login_name", "encrypted_login_name");
		mperferceKeyMethodMap.put("encrypted_login_pwd", "encrypted_login_pwd");
		mperferceKeyMethodMap.put("freeResouceInfo", "freeResouceInfo");
		mperferceKeyMethodMap.put("encrypted_free_phone_num", "encrypted_free_phone_num");
		mperferceKeyMethodMap.put("encrypted_free_password", "encrypted_free_password");
		mperferceKeyMethodMap.put("free_phone_num_input", "free_phone_num_input");
		mperferceKeyMethodMap.put("first_launch_time", "first_launch_time");
		mperferceKeyMethodMap.put("ignore_update_version", "ignore_update_version");
		mperferceKeyMethodMap.put("lastReconiseProvince", "lastReconiseProvince");
		mperferceKeyMethodMap.put("is_keep_login", "is_keep_login");
		mperferceKeyMethodMap.put("is_first_login_cmcc", "is_first_login_cmcc");
		// offer_wall_card_login_time was already put near the top with this identical value.
		// HashMap.put on an existing key replaces the value and keeps a single entry. The map's
		// size is unchanged and get returns the same string either way.
		mperferceKeyMethodMap.put("offer_wall_card_login_time", "offer_wall_card_login_time");
		mperferceKeyMethodMap.put("offer_wall_card_time", "offer_wall_card_time");
		mperferceKeyMethodMap.put("is_remind_time_limit_on", "is_remind_time_limit_on");
		mperferceKeyMethodMap.put("is_remind_flow_limit_on", "is_remind_flow_limit_on");
		mperferceKeyMethodMap.put("remind_time_limit_min", "remind_time_limit_min");
		mperferceKeyMethodMap.put("connect_success_page_btn_state", "connect_success_page_btn_state");
		mperferceKeyMethodMap.put("remind_flow_limit_mb", "remind_flow_limit_mb");
		mperferceKeyMethodMap.put("cache_package_info", "cache_package_info");
		mperferceKeyMethodMap.put("is_realtime_protection_on", "is_realtime_protection_on");
		mperferceKeyMethodMap.put("is_cmcc_arp_check_safe", "is_cmcc_arp_check_safe");
		mperferceKeyMethodMap.put("is_cmcc_dns_check_safe", "is_cmcc_dns_check_safe");
		mperferceKeyMethodMap.put("open_check", "open_check");
		mperferceKeyMethodMap.put("ischeckin", "ischeckin");
		// This is the fifth and last entry whose value differs from its key: pref_is_show_hot_map
		// yields "isShowHotMap". The second table is keyed by pref_is_show_hot_map, not by this
		// value. Passing "isShowHotMap" to the file lookup would return null.
		mperferceKeyMethodMap.put("pref_is_show_hot_map", "isShowHotMap");
		mperferceKeyMethodMap.put("checkinicon", "checkinicon");
		mperferceKeyMethodMap.put("isgetdata", "isgetdata");
		mperferceKeyMethodMap.put("isgetscore", "isgetscore");
		mperferceKeyMethodMap.put("isscoreactivities", "isscoreactivities");
		mperferceKeyMethodMap.put("isluckyturntable", "isluckyturntable");
		mperferceKeyMethodMap.put("isyellowpage", "isyellowpage");
		// This is the final put into the first table. A key added here also needs a matching put
		// in the second table, or its file lookup returns null, as it does for apply_account.
		mperferceKeyMethodMap.put("re_login_num", "re_login_num");

		// Second table, mapping each key to a file group name. pref_hot_remind_mode is the only
		// key sent to DefaultPreference. Every other key shown goes to one of g3wlan_pref,
		// encrypted_info, last_bisinfo, last_connected, last_start_message, terminal_info,
		// update_state or portal_url, nine file names in all.
		mperferceKeyXmlFileMap.put("pref_hot_remind_mode", "DefaultPreference");
		mperferceKeyXmlFileMap.put("offer_wall_heart_beat_time", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("offer_wall_card_time", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("offer_wall_card_login_time", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("offer_wall_welcome", "g3wlan_pref");

		// These four keys, like the offer_wall ones just above, go to g3wlan_pref. Their entries
		// in the first table map each of them to itself.
		mperferceKeyXmlFileMap.put("umc_token", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("pass_id", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("u_id", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("offer_wall_num", "g3wlan_pref");

		// A file lookup for any of these five keys returns "g3wlan_pref". The credential block
		// that follows instead sends its keys to encrypted_info.
		mperferceKeyXmlFileMap.put("is_remeber_cmccweb_pwd", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_ip_edu", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("pref_cmcc_num", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_remeber_cmccedu_pwd", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("pref_cmccroam_is_remeber_pwd", "g3wlan_pref");
		// These are the encrypted credential keys. Note that the four lower-case cmccauto and
		// cmccpeap keys are stored here under their lower-case spelling. For example,
		// get("encrypted_cmccpeap_password") returns "encrypted_info", but
		// get("encrypted_CMCC_PEAP_PASS"), the value from the first table, returns null.
		mperferceKeyXmlFileMap.put("encrypted_phone_num_cmcc", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_password_cmcc", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_phone_num_cmccedu", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_password_cmccedu", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_phone_num_roam", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_password_roam", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_phone_num_cmccweb", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_password_cmccweb", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_cmccauto_username", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_cmccauto_password", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_cmccpeap_username", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_cmccpeap_password", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_login_name", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_login_pwd", "encrypted_info");

		mperferceKeyXmlFileMap.put("encrypted_free_phone_num", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_free_password", "encrypted_info");
		// free_phone_num_input has no encrypted_ prefix yet still goes to encrypted_info. A file
		// cannot be picked from a key's prefix alone, so lookups must go through this table.
		mperferceKeyXmlFileMap.put("free_phone_num_input", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_synchronous_phone_num", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_synchronous_phone_psd", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_360_results", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_360_results_notify", "encrypted_info");
		mperferceKeyXmlFileMap.put("encrypted_360_update_data", "encrypted_info");
		// freeResouceInfo joins the three biz keys in the file named last_bisinfo. The file name
		// and the key names are spelled differently, and each must be used exactly as written
		// here.
		mperferceKeyXmlFileMap.put("freeResouceInfo", "last_bisinfo");
		mperferceKeyXmlFileMap.put("last_bizinfo", "last_bisinfo");
		mperferceKeyXmlFileMap.put("last_bizinfo_free", "last_bisinfo");
		mperferceKeyXmlFileMap.put("biz_update_time", "last_bisinfo");
		// The last_connected file holds only these two keys. A lookup of either returns
		// "last_connected".
		mperferceKeyXmlFileMap.put("last_connected_wifi", "last_connected");
		mperferceKeyXmlFileMap.put("last_connected_wifi_security", "last_connected");
		// last_start_message is both a key and the name of its own file, and that file also holds
		// last_update_notify_message_time. A lookup of either key returns "last_start_message".
		mperferceKeyXmlFileMap.put("last_start_message", "last_start_message");
		mperferceKeyXmlFileMap.put("last_update_notify_message_time", "last_start_message");
		// The terminal_info file holds exactly these four pref_*_info keys. Each of them maps to
		// itself in the first table.
		mperferceKeyXmlFileMap.put("pref_wifi_info", "terminal_info");
		mperferceKeyXmlFileMap.put("pref_login_info", "terminal_info");
		mperferceKeyXmlFileMap.put("pref_logout_info", "terminal_info");
		mperferceKeyXmlFileMap.put("pref_location_info", "terminal_info");
		// The update_state file holds these eight keys, from apk_path through
		// ignore_update_version, including first_launch_time. A file lookup for any of them
		// returns "update_state".
		mperferceKeyXmlFileMap.put("apk_path", "update_state");
		mperferceKeyXmlFileMap.put("is_enforce", "update_state");
		mperferceKeyXmlFileMap.put("file_md5", "update_state");
		mperferceKeyXmlFileMap.put("file_size", "update_state");
		mperferceKeyXmlFileMap.put("version", "update_state");
		mperferceKeyXmlFileMap.put("version_info", "update_state");
		mperferceKeyXmlFileMap.put("first_launch_time", "update_state");
		mperferceKeyXmlFileMap.put("ignore_update_version", "update_state");
		// pkg_cache_account goes to g3wlan_pref. It stands apart from the update_state group just
		// above it.
		mperferceKeyXmlFileMap.put("pkg_cache_account", "g3wlan_pref");

		// From here to the end of the block, every put sends its key to g3wlan_pref, with one
		// exception: portal_url further down, which keeps its own file. Putting a key into a
		// different file means changing its line here, since a second put for the same key would
		// overwrite the first.
		mperferceKeyXmlFileMap.put("pref_remind_reconnect", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("pref_auto_close_wlan", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("pref_exit_close_wlan", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("phone_num_cmcc", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("password_cmcc", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("phone_num_cmccedu", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("password_cmccedu", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("phone_num_roam", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("password_roam", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("phone_num_cmccweb", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("password_cmccweb", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("CMCC_AUTO_USERNAME", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("CMCC_AUTO_PASS", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("CMCC_PEAP_USERNAME", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("CMCC_PEAP_PASS", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("remeber_cmcc_pwd", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("remeber_cmccedu_pwd", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("remeber_cmccweb_pwd", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("auto_login_cmcc", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("auto_login_cmccedu", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("auto_login_cmccweb", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("logout_param", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("logout_param_free", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("logout_param_web", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("logout_cookie", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("logout_cookie_free", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("logout_cookie_web", "g3wlan_pref");
		// login_name and login_pwd go to g3wlan_pref, while their encrypted_login_name and
		// encrypted_login_pwd counterparts were put to encrypted_info above.
		mperferceKeyXmlFileMap.put("login_name", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("login_pwd", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_login_account", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("login_net", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("wlanservice_url", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("use_umeng", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isOpen139Mail", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isOpenHeadline", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isUseGeekSDK", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("judgeRoaming", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("editPasswordTips", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("pref_check_version", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("lastLatitudeE6", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("lastLongitudeE6", "g3wlan_pref");

		// These time-stamp, version and phone-number keys each map to themselves in the first
		// table and all resolve to g3wlan_pref here.
		mperferceKeyXmlFileMap.put("upload_log_time", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("phonebook_update_time", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("net_type", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("db_updated_versioncode", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("client_config_last_down_time", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("business_last_down_time", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("my_phone_number", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("welcome_versioncode", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_logined_operate", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_show_mask", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_config_cmcc_auto", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_config_cmcc_peap", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_first_click_cmcc_auto", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_first_click_cmcc_peap", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_clicked_app", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_agree_with_permissions", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_show_business_mask", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_download_recommend_app", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_market_info_switch_on", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_show_auto_offline_guide", "g3wlan_pref");
		// last_imsi and the last_logined_* family, including the _free, _web and count variants,
		// each resolve to "g3wlan_pref". The one exception is last_logined_ip_edu, which was put
		// earlier in this table and also resolves to g3wlan_pref.
		mperferceKeyXmlFileMap.put("last_imsi", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_ip", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_ip_free", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_ip_web", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_time_count", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_netmeter_count", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_time_count_free", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_time_count_web", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_netmeter_count_free", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_netmeter_count_web", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_time_free", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_logined_time_web", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_update_recommend_time_free", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_update_recommend_time_cmcc", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_offerwall_list_data", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("cmccs_login_state", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("cmccs_login_state_free", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("cmccs_login_state_web", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("pref_app_launcher_package", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("PkgListType", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("ShareDesc", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("ssidCMCCFree", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("lastReconiseProvince", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_keep_login", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_first_login_cmcc", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("last_open_cmcc_login_type", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("find_chinamobile_freewlan_title", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("find_chinamobile_freewlan", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("find_chinamobile_wlan_title", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("find_chinamobile_wlan", "g3wlan_pref");
		// is_new_interface and is_show_lingxi_guide, the keys on either side of portal_url, stay
		// in g3wlan_pref.
		mperferceKeyXmlFileMap.put("is_new_interface", "g3wlan_pref");
		// portal_url is the only key sent to a file named after itself and holding no other key.
		// get("portal_url") here returns "portal_url", which is the same string the first table
		// returns for it.
		mperferceKeyXmlFileMap.put("portal_url", "portal_url");
		mperferceKeyXmlFileMap.put("is_show_lingxi_guide", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_remind_time_limit_on", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_remind_flow_limit_on", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("remind_time_limit_min", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("connect_success_page_btn_state", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("remind_flow_limit_mb", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("cache_package_info", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_realtime_protection_on", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_cmcc_arp_check_safe", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("is_cmcc_dns_check_safe", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("open_check", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("ischeckin", "g3wlan_pref");
		// The key here is pref_is_show_hot_map, not the isShowHotMap value from the first table. A
		// file lookup must therefore be made with the original key.
		mperferceKeyXmlFileMap.put("pref_is_show_hot_map", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("checkinicon", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isgetdata", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isgetscore", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isscoreactivities", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isluckyturntable", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isyellowpage", "g3wlan_pref");
		// The URL keys and the isShow/isOpen switches from the first table all resolve to
		// g3wlan_pref. Each one maps to itself there.
		mperferceKeyXmlFileMap.put("discoveryURL", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("informationURL", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("activeURL", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("southBaseURL", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("giftCertificateURL", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("appDownloadListURL", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isOpenSouthBase", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isShowActive", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isShowSIM", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isShowAd", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("adUrl", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("adPicUrl", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isShowFineService", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isShowFineNews", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isShowSubscribe", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isShowNewExpenses", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("isShowApp", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("showBannerType", "g3wlan_pref");
		mperferceKeyXmlFileMap.put("qualityService", "g3wlan_pref");
		// This is the last put of the block. Once the static block finishes, the maps hold their
		// full contents before any other code can read them. Nothing stops other code from
		// changing them later, since both fields are public and non-final.
		mperferceKeyXmlFileMap.put("re_login_num", "g3wlan_pref");
	}
}
