/*
 * Keeps one snapshot of the app's saved settings, login state and server-supplied switches as
 * public fields, and moves that snapshot between components through an Android Parcel.
 * writeToParcel lays the fields out one after another, and cloneFromParcel, reached through
 * CREATOR, reads them back in exactly the same sequence, so both methods must change together
 * whenever a field is added, removed or moved. updatePerferce applies a batch of key-value
 * updates: each key is mapped to a field name through PerferceKeyMap, and callField assigns the
 * value with reflection. toString renders most fields into one long debug string.
 */
package com.chinamobile.cmccwifi.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.define.PerferceKeyMap;
import com.chinamobile.cmccwifi.utils.LogUtil2;

/**
 * Instances are plain mutable holders with no explicit constructor, so a new object starts with
 * every boolean false, every number 0 and every String null, and CREATOR relies on that default
 * state before overwriting it from the parcel. Four fields are outside the parcel layout:
 * is_remeber_cmccweb_pwd, hint_login_phone_num, hint_login_token and last_logined_ip_edu. A copy
 * made through the parcel therefore keeps their defaults whatever the sender held.
 */
public class PerferceConfiger implements Parcelable{

	/**
	 * The 26 boolean fields from here down to is_remind_flow_limit_on open the parcel in this same
	 * declaration order, each encoded as an int: 1 for true, 0 for false. On reading, only the
	 * exact value 1 turns back into true, so any other int, such as 2, would read as false.
	 */
	public boolean is_new_interface = false;
	public boolean pref_remind_reconnect = false; // 断网自动重连
	public boolean pref_auto_close_wlan = false;
	public boolean pref_exit_close_wlan = false;
	public boolean remeber_cmcc_pwd = false;
	public boolean remeber_cmccedu_pwd = false;
	/**
	 * Not to be confused with is_remeber_cmccweb_pwd further down: this field travels in the
	 * parcel as the seventh int of the flag block, while that one is never written or read.
	 */
	public boolean remeber_cmccweb_pwd = false;
	public boolean auto_login_cmcc = false;
	public boolean auto_login_cmccedu = false;
	public boolean auto_login_cmccweb = false;

	public boolean is_logined_operate = false;
	public boolean is_show_mask = false; // 是否显示遮罩层

	public boolean is_config_cmcc_auto = false; // 是否进入过设置cmcc-auto
	public boolean is_config_cmcc_peap = false; // 是否进入过设置cmcc

	public boolean is_first_click_cmcc_auto = false; // 是否第一次点击过cmcc-auto
	public boolean is_first_click_cmcc_peap = false; // 是否第一次点击过cmcc

	public boolean is_clicked_app = false;
	public boolean is_agree_with_permissions = false;
	
	public boolean is_show_business_mask = false;
	
	public boolean is_download_recommend_app = false;
	public boolean is_market_info_switch_on = false;  // 是否打开市场情报的开关
	public boolean is_show_auto_offline_guide = false;
	public boolean is_keep_login = false; // 是否保持登录成功页面
	public boolean is_first_login_cmcc = false; // cmcc是否第一次登录
	public boolean is_remind_time_limit_on = false; // 是否提醒时间限制 开关
	public boolean is_remind_flow_limit_on= false; // 是否提醒流量限制 开关

	/**
	 * These nine ints follow the 26 flag ints in the parcel in declaration order and are copied
	 * unchanged, so any value, negative included, round-trips as is.
	 */
	public int welcome_versioncode = 0; // 欢迎页版本更新
	public int db_updated_versioncode = 0; // 数据库版本更新
	public int cmccs_login_state = 0;
	public int cmccs_login_state_free = 0;
	public int cmccs_login_state_web = 0;
	public int last_open_cmcc_login_type = 0;
	public int remind_time_limit_min = 0; // 剩余时间 单位 分钟
	public int remind_flow_limit_mb = 0; // 剩余流量 单位 MB
	public int connect_success_page_btn_state = 0; // 连接成功界面按钮的显示状态

	/**
	 * The eleven longs from here to last_logined_time_web are written with writeLong right after
	 * connect_success_page_btn_state, keeping the full 64-bit range. Changing any of them to int
	 * would need the read side switched to readInt at the same spot, or every later field would be
	 * read misaligned.
	 */
	public long biz_update_time = 0;
	public long last_update_notify_message_time = 0;
	public long file_size = 0;

	public long last_logined_time_count = 0;
	public long last_logined_time_count_free = 0;
	public long last_logined_time_count_web = 0;
	public long last_logined_netmeter_count = 0;
	public long last_logined_netmeter_count_free = 0;
	public long last_logined_netmeter_count_web = 0;
	public long last_logined_time_free = 0;
	public long last_logined_time_web = 0;

	/**
	 * From here on, each String is written as an empty string when null, so after a trip through
	 * the parcel a field that was null reads back as "" and a null check on the received copy will
	 * not fire. For example, portal_url == null before sending gives portal_url.equals("") on the
	 * receiving side.
	 */
	public String portal_url;
	public String pkg_cache_account;
	/**
	 * Though declared among the Strings, this flag sits in the parcel as a 1/0 int right after
	 * pkg_cache_account and ahead of the offer wall values; the read side depends on that
	 * position, not on this declaration.
	 */
	public boolean is_show_lingxi_guide = false;
	
	/**
	 * Without an explicit initializer, this int and the two longs below still start at 0. In the
	 * parcel they come as int, long, long, then offer_wall_welcome as a 1/0 int, directly after
	 * is_show_lingxi_guide.
	 */
	public int offer_wall_heart_beat_time;
	public long offer_wall_card_time;
	public long offer_wall_card_login_time;
	public boolean offer_wall_welcome = false;
	
	/**
	 * These three Strings are written right after offer_wall_welcome and before offer_wall_num,
	 * each with the null-to-empty substitution.
	 */
	public String umc_token;
	public String pass_id;
	public String u_id;
	
	public String offer_wall_num;
	/**
	 * Declared beside offer_wall_num, but written and read as the very last value of the parcel,
	 * after isyellowpage; its place in the stream is set by the two parcel methods, not by this
	 * declaration.
	 */
	public String re_login_num;

	public String apply_account;

	public String pref_hot_remind_mode; // 热点提醒模式

	/**
	 * The account strings from phone_num_cmcc to password_cmccweb are parcelled in declaration
	 * order. The two flags is_remeber_cmccedu_pwd and pref_cmccroam_is_remeber_pwd are inserted
	 * between pref_cmcc_num and password_cmcc, so they must stay at that spot on both sides.
	 */
	public String phone_num_cmcc; // cmcc name
	public String pref_cmcc_num;
	public String password_cmcc; // cmcc password
	public String phone_num_cmccedu; // cmccedu name
	public String password_cmccedu; // cmccedu password
	public String phone_num_roam; // cmccroam name
	public String password_roam; // cmccroam password
	public String phone_num_cmccweb; // cmccweb name
	public String password_cmccweb; // cmccweb password

	/**
	 * Despite the upper-case names, these are ordinary instance fields, not constants. The
	 * reflective update path finds them only when the key map yields exactly "CMCC_AUTO_USERNAME"
	 * and so on, because getDeclaredField matches names case-sensitively.
	 */
	public String CMCC_AUTO_USERNAME;
	public String CMCC_AUTO_PASS;

	public String CMCC_PEAP_USERNAME;
	public String CMCC_PEAP_PASS;

	/**
	 * Of these three flags only the first two are parcelled, and in the reverse of declaration
	 * order. is_remeber_cmccweb_pwd is neither written nor read, so a copy rebuilt by CREATOR
	 * always holds false for it, while toString still prints it.
	 */
	public boolean pref_cmccroam_is_remeber_pwd = false;
	public boolean is_remeber_cmccedu_pwd = false;
	public boolean is_remeber_cmccweb_pwd = false;

	/**
	 * The twelve encrypted_ strings down to encrypted_CMCC_PEAP_PASS are parcelled back to back in
	 * declaration order right after CMCC_PEAP_PASS, with each null becoming "".
	 */
	public String encrypted_phone_num_cmcc; // cmcc name
	public String encrypted_password_cmcc; // cmcc password
	public String encrypted_phone_num_cmccedu; // cmccedu name
	public String encrypted_password_cmccedu; // cmccedu password
	public String encrypted_phone_num_roam; // cmccroam name
	public String encrypted_password_roam; // cmccroam password
	public String encrypted_phone_num_cmccweb; // cmccweb name
	public String encrypted_password_cmccweb; // cmccweb password

	public String encrypted_CMCC_AUTO_USERNAME;
	public String encrypted_CMCC_AUTO_PASS;

	public String encrypted_CMCC_PEAP_USERNAME;
	public String encrypted_CMCC_PEAP_PASS;
	
	/**
	 * Parcelled right after encrypted_CMCC_PEAP_PASS in this order, with last_login_account
	 * closing the group.
	 */
	public String encrypted_login_name;
	public String encrypted_login_pwd;
	public String last_login_account;
	
	/**
	 * Of these five, encrypted_360_results_notify and encrypted_360_update_data are the only
	 * Strings whose null is written as the text "false" instead of "". A fresh instance sent as is
	 * therefore reads back with encrypted_360_results_notify equal to "false", not null and not
	 * "".
	 */
	public String encrypted_synchronous_phone_num;
	public String encrypted_synchronous_phone_psd;
	public String encrypted_360_results; // 检测结果
	public String encrypted_360_results_notify; // 检测结果通知
	public String encrypted_360_update_data;

	/**
	 * Written after encrypted_360_update_data in declaration order, null as "".
	 */
	public String encrypted_free_phone_num;
	public String encrypted_free_password;
	public String free_phone_num_input;
	public String freeResouceInfo;
	
	/**
	 * The three logout_param strings are parcelled first, then the three logout_cookie strings, in
	 * the same order as declared here.
	 */
	public String logout_param; // cmcc 注销参数
	public String logout_param_free;
	public String logout_param_web; // cmccweb

	public String logout_cookie; // cmcc
	public String logout_cookie_free;
	public String logout_cookie_web; // cmccweb

	/**
	 * login_name through wlanservice_url form one parcel run of four Strings, read back in the
	 * same order.
	 */
	public String login_name;
	public String login_pwd;
	public String login_net;
	public String wlanservice_url;

	/**
	 * Neither hint field appears in writeToParcel, cloneFromParcel or toString, so their values
	 * live only in this object and are lost when it is rebuilt from a parcel. updatePerferce can
	 * still set them by name.
	 */
	public String hint_login_phone_num;
	public String hint_login_token;
	
	/**
	 * Although most of these read like switches, they are Strings, so a value assigned through
	 * updatePerferce must be a String object, and a null one crosses the parcel as "". They are
	 * parcelled in this order and are followed without a gap by the six URL strings.
	 */
	public String use_umeng;
	public String isOpen139Mail;
	public String isOpenHeadline;
	public String showBannerType;
	public String qualityService;
	public String isUseGeekSDK;
	public String isShowMyExchangeRecord;
	public String isShowMyTestSpeed;
	public String isShowPackage;
	public String isShowGiftCertificate;
	
	public String discoveryURL;
	public String informationURL;
	public String activeURL;
	public String southBaseURL;
	public String giftCertificateURL;
	public String appDownloadListURL;
	
	/**
	 * The eleven Strings from isOpenSouthBase to isShowNewExpenses continue the same parcel run,
	 * followed by the four below, all in declaration order.
	 */
	public String isOpenSouthBase;
	public String isShowApp;
	public String isShowActive;
	public String isShowSIM;
	public String isShowAd;
	public String adUrl;
	public String adPicUrl;
	public String isShowFineService;
	public String isShowFineNews;
	public String isShowSubscribe;
	public String isShowNewExpenses;
	
	public String headlineURL;
	public String headlineTitleURL;
	public String judgeRoaming;
	public String editPasswordTips;
	
	/**
	 * lastLatitudeE6 and lastLongitudeE6 are held as text, not numbers, so any parsing happens
	 * outside this class. This group of five is parcelled in declaration order after
	 * editPasswordTips.
	 */
	public String pref_check_version;
	public String lastLatitudeE6;
	public String lastLongitudeE6;
	public String last_bizinfo;
	public String last_bizinfo_free;

	/**
	 * Parcelled in declaration order after last_bizinfo_free. last_connected_wifi_security is
	 * written and read but left out of toString.
	 */
	public String upload_log_time;
	public String phonebook_update_time;
	public String last_connected_wifi;
	public String last_connected_wifi_security;
	public String last_start_message;
	public String net_type;
	public String client_config_last_down_time;
	public String business_last_down_time;
	public String my_phone_number;

	public String pref_wifi_info;
	public String pref_login_info;
	public String pref_logout_info;
	public String pref_location_info;

	/**
	 * Parcelled as a run of five after pref_location_info. is_enforce is a String, not a boolean,
	 * so it crosses the parcel as text.
	 */
	public String apk_path;
	public String is_enforce;
	public String file_md5;
	public String version;
	public String version_info;

	/**
	 * last_imsi and the three last_logined_ip strings are parcelled together. last_logined_ip_edu
	 * below is a boolean, not a String, and is not parcelled at all, so copies keep false.
	 */
	public String last_imsi;
	public String last_logined_ip;
	public String last_logined_ip_free;
	public String last_logined_ip_web;
	
	public boolean last_logined_ip_edu = false;
	
	public String pref_app_launcher_package;

	/**
	 * These four Strings are followed in the parcel by first_launch_time, a long declared further
	 * down, so that long sits between ssidCMCCFree and ignore_update_version in the stream.
	 */
	public String PkgListType;
	public String ShareDesc;
	public String checkinicon;
	public String ssidCMCCFree;

	public long first_launch_time = 0;
	/**
	 * Parcelled in declaration order right after first_launch_time.
	 */
	public String ignore_update_version;
	public String last_update_recommend_time_free;
	public String last_update_recommend_time_cmcc;
	public String last_offerwall_list_data;

	/**
	 * lastReconiseProvince, the four find_ strings and cache_package_info are the last Strings of
	 * the parcel before the trailing block of ints.
	 */
	public String lastReconiseProvince;

	public String find_chinamobile_freewlan_title;
	public String find_chinamobile_freewlan;
	public String find_chinamobile_wlan_title;
	public String find_chinamobile_wlan;

	public String cache_package_info;

	/** 实时防护开关 **/
	public boolean is_realtime_protection_on = false;
	/** cmcc arp检测安全值 **/
	public int is_cmcc_arp_check_safe = 0;
	/** cmcc dns检测安全值 **/
	public int is_cmcc_dns_check_safe = 0;

	/**
	 * These eight flags form the tail of the parcel as 1/0 ints. They come after
	 * is_realtime_protection_on and the two int check values, and only re_login_num follows them.
	 */
	public boolean open_check = false;
	public boolean ischeckin = false;
	public boolean isgetdata = false;
	public boolean isgetscore = false;
	public boolean isscoreactivities = false;
	public boolean isluckyturntable = false;
	public boolean isShowHotMap = false;
	public boolean isyellowpage=false;

	/**
	 * 支持Parcelable
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no file descriptors; every field is written
		// as a primitive or a String.
		return 0;
	}
	
	/**
	 * 支持Parcelable 解析Parcel，封装成PerferceConfiger
	 */
	public static final Parcelable.Creator<PerferceConfiger> CREATOR = new Creator<PerferceConfiger>() {

		// Used when an array of this type has to be created from a parcel; every slot starts as
		// null.
		public PerferceConfiger[] newArray(int size) {
			return new PerferceConfiger[size];
		}

		// Builds a default instance and lets cloneFromParcel fill it, so the parcel must have been
		// produced by writeToParcel with the same field layout. Fields outside that layout keep
		// their defaults.
		public PerferceConfiger createFromParcel(Parcel source) {
			PerferceConfiger mPerferceConfiger = new PerferceConfiger();
			// Reads from the parcel's current position; the order of reads inside cloneFromParcel
			// is the whole contract with writeToParcel.
			mPerferceConfiger.cloneFromParcel(source);
			return mPerferceConfiger;
		}
	};
	
	/**
	 * 从Parcel读取配置
	 * 
	 * @param parcel
	 */
	public void cloneFromParcel(Parcel parcel) {
		// Each read takes the next value in the exact sequence writeToParcel wrote. There are no
		// tags or counts to resynchronise, so reading an int where a long was written shifts every
		// later field. The method can also be called on an existing instance to overwrite all
		// parcelled fields in place.
		is_new_interface = parcel.readInt() == 1 ? true : false;
		pref_remind_reconnect = parcel.readInt() == 1 ? true : false;
		pref_auto_close_wlan = parcel.readInt() == 1 ? true : false;
		pref_exit_close_wlan = parcel.readInt() == 1 ? true : false;
		remeber_cmcc_pwd = parcel.readInt() == 1 ? true : false;
		remeber_cmccedu_pwd = parcel.readInt() == 1 ? true : false;
		remeber_cmccweb_pwd = parcel.readInt() == 1 ? true : false;
		auto_login_cmcc = parcel.readInt() == 1 ? true : false;
		auto_login_cmccedu = parcel.readInt() == 1 ? true : false;
		auto_login_cmccweb = parcel.readInt() == 1 ? true : false;
		is_logined_operate = parcel.readInt() == 1 ? true : false;
		is_show_mask = parcel.readInt() == 1 ? true : false;
		is_config_cmcc_auto = parcel.readInt() == 1 ? true : false;
		is_config_cmcc_peap = parcel.readInt() == 1 ? true : false;
		is_first_click_cmcc_auto = parcel.readInt() == 1 ? true : false;
		is_first_click_cmcc_peap = parcel.readInt() == 1 ? true : false;
		is_clicked_app = parcel.readInt() == 1 ? true : false;
		is_agree_with_permissions = parcel.readInt() == 1 ? true : false;
		is_show_business_mask = parcel.readInt() == 1 ? true : false;
		is_download_recommend_app = parcel.readInt() == 1 ? true : false;
		is_market_info_switch_on = parcel.readInt() == 1 ? true : false;
		is_show_auto_offline_guide = parcel.readInt() == 1 ? true : false;
		is_keep_login = parcel.readInt() == 1 ? true : false;
		is_first_login_cmcc = parcel.readInt() == 1 ? true : false;
		is_remind_time_limit_on = parcel.readInt() == 1 ? true : false;
		is_remind_flow_limit_on = parcel.readInt() == 1 ? true : false;
		// The nine ints start here, after the 26 flag ints, in the same order as writeToParcel.
		welcome_versioncode = parcel.readInt();
		db_updated_versioncode = parcel.readInt();
		cmccs_login_state = parcel.readInt();
		cmccs_login_state_free = parcel.readInt();
		cmccs_login_state_web = parcel.readInt();
		last_open_cmcc_login_type = parcel.readInt();
		remind_time_limit_min = parcel.readInt();
		remind_flow_limit_mb = parcel.readInt();
		connect_success_page_btn_state = parcel.readInt();
		// Eleven longs follow, and each must be readLong to match writeLong, since a long takes
		// twice the space of an int in the parcel.
		biz_update_time = parcel.readLong();
		last_update_notify_message_time = parcel.readLong();
		file_size = parcel.readLong();
		last_logined_time_count = parcel.readLong();
		last_logined_time_count_free = parcel.readLong();
		last_logined_time_count_web = parcel.readLong();
		last_logined_netmeter_count = parcel.readLong();
		last_logined_netmeter_count_free = parcel.readLong();
		last_logined_netmeter_count_web = parcel.readLong();
		last_logined_time_free = parcel.readLong();
		last_logined_time_web = parcel.readLong();
		// writeToParcel never writes a null String, so from here on a received String field is ""
		// where the sender held null.
		portal_url = parcel.readString();
		pkg_cache_account = parcel.readString();
		// A boolean in the middle of the Strings; it must stay between pkg_cache_account and
		// offer_wall_heart_beat_time on both sides.
		is_show_lingxi_guide = parcel.readInt() == 1 ? true : false;
		
		// int, long, long, then a flag, mirroring the four writes after is_show_lingxi_guide.
		offer_wall_heart_beat_time = parcel.readInt();
		offer_wall_card_time = parcel.readLong();
		offer_wall_card_login_time = parcel.readLong();
		offer_wall_welcome = parcel.readInt() == 1 ? true : false;
		
		umc_token = parcel.readString();
		pass_id = parcel.readString();
		u_id = parcel.readString();
		offer_wall_num = parcel.readString();
		
		apply_account = parcel.readString();
		pref_hot_remind_mode = parcel.readString();
		phone_num_cmcc = parcel.readString();
		pref_cmcc_num = parcel.readString();
		// The two remember flags are read here, between pref_cmcc_num and password_cmcc, edu first
		// and roam second, exactly as writeToParcel puts them.
		is_remeber_cmccedu_pwd = parcel.readInt() == 1 ? true : false;
		pref_cmccroam_is_remeber_pwd = parcel.readInt() == 1 ? true : false;
		password_cmcc = parcel.readString();
		phone_num_cmccedu = parcel.readString();
		password_cmccedu = parcel.readString();
		phone_num_roam = parcel.readString();
		password_roam = parcel.readString();
		phone_num_cmccweb = parcel.readString();
		password_cmccweb = parcel.readString();

		CMCC_AUTO_USERNAME = parcel.readString();
		CMCC_AUTO_PASS = parcel.readString();

		CMCC_PEAP_USERNAME = parcel.readString();
		CMCC_PEAP_PASS = parcel.readString();

		encrypted_phone_num_cmcc = parcel.readString();
		encrypted_password_cmcc = parcel.readString();
		encrypted_phone_num_cmccedu = parcel.readString();
		encrypted_password_cmccedu = parcel.readString();
		encrypted_phone_num_roam = parcel.readString();
		encrypted_password_roam = parcel.readString();
		encrypted_phone_num_cmccweb = parcel.readString();
		encrypted_password_cmccweb = parcel.readString();
		encrypted_CMCC_AUTO_USERNAME = parcel.readString();
		encrypted_CMCC_AUTO_PASS = parcel.readString();
		encrypted_CMCC_PEAP_USERNAME = parcel.readString();
		encrypted_CMCC_PEAP_PASS = parcel.readString();
		
		encrypted_login_name = parcel.readString();
		encrypted_login_pwd = parcel.readString();
		last_login_account = parcel.readString();
		
		encrypted_synchronous_phone_num = parcel.readString();
		encrypted_synchronous_phone_psd = parcel.readString();
		encrypted_360_results = parcel.readString();
		// This field and encrypted_360_update_data on the next line arrive as "false" when the
		// sender's fields were null.
		encrypted_360_results_notify = parcel.readString();
		encrypted_360_update_data = parcel.readString();
		
		encrypted_free_phone_num = parcel.readString();
		encrypted_free_password = parcel.readString();
		free_phone_num_input = parcel.readString();
		freeResouceInfo = parcel.readString();
		
		logout_param = parcel.readString();
		logout_param_free = parcel.readString();
		logout_param_web = parcel.readString();
		logout_cookie = parcel.readString();
		logout_cookie_free = parcel.readString();
		logout_cookie_web = parcel.readString();

		login_name = parcel.readString();
		login_pwd = parcel.readString();
		login_net = parcel.readString();
		wlanservice_url= parcel.readString();
		
		use_umeng = parcel.readString();
		isOpen139Mail = parcel.readString();
		isOpenHeadline = parcel.readString();
		showBannerType = parcel.readString();
		qualityService = parcel.readString();
		isUseGeekSDK = parcel.readString();
		isShowMyExchangeRecord = parcel.readString();
		isShowMyTestSpeed = parcel.readString();
		isShowPackage = parcel.readString();
		isShowGiftCertificate = parcel.readString();
		
		discoveryURL = parcel.readString();
		informationURL = parcel.readString();
		activeURL = parcel.readString();
		southBaseURL = parcel.readString();
		giftCertificateURL = parcel.readString();
		appDownloadListURL = parcel.readString();
		
		isOpenSouthBase = parcel.readString();
		isShowApp = parcel.readString();
		isShowActive = parcel.readString();
		isShowSIM = parcel.readString();
		isShowAd = parcel.readString();
		adUrl = parcel.readString();
		adPicUrl = parcel.readString();
		isShowFineService = parcel.readString();
		isShowFineNews = parcel.readString();
		isShowSubscribe = parcel.readString();
		isShowNewExpenses = parcel.readString();
		headlineURL = parcel.readString();
		headlineTitleURL = parcel.readString();
		judgeRoaming = parcel.readString();
		editPasswordTips = parcel.readString();
		
		pref_check_version = parcel.readString();
		lastLatitudeE6 = parcel.readString();
		lastLongitudeE6 = parcel.readString();
		last_bizinfo = parcel.readString();
		last_bizinfo_free = parcel.readString();

		upload_log_time = parcel.readString();
		phonebook_update_time = parcel.readString();
		last_connected_wifi = parcel.readString();
		last_connected_wifi_security = parcel.readString();
		last_start_message = parcel.readString();

		net_type = parcel.readString();
		client_config_last_down_time = parcel.readString();
		business_last_down_time = parcel.readString();
		my_phone_number = parcel.readString();

		pref_wifi_info = parcel.readString();
		pref_login_info = parcel.readString();
		pref_logout_info = parcel.readString();
		pref_location_info = parcel.readString();

		apk_path = parcel.readString();
		is_enforce = parcel.readString();
		file_md5 = parcel.readString();
		version = parcel.readString();
		version_info = parcel.readString();

		last_imsi = parcel.readString();
		last_logined_ip = parcel.readString();
		last_logined_ip_free = parcel.readString();	
		last_logined_ip_web = parcel.readString();
		
		pref_app_launcher_package = parcel.readString();

		PkgListType = parcel.readString();
		ShareDesc = parcel.readString();
		checkinicon = parcel.readString();
		ssidCMCCFree = parcel.readString();
		// first_launch_time is read as a long right after ssidCMCCFree, breaking the run of
		// Strings.
		first_launch_time = parcel.readLong();

		ignore_update_version = parcel.readString();
		last_update_recommend_time_free = parcel.readString();
		last_update_recommend_time_cmcc = parcel.readString();
		last_offerwall_list_data = parcel.readString();

		lastReconiseProvince = parcel.readString();
		find_chinamobile_freewlan_title = parcel.readString();
		find_chinamobile_freewlan = parcel.readString();
		find_chinamobile_wlan_title = parcel.readString();
		find_chinamobile_wlan = parcel.readString();
		cache_package_info = parcel.readString();

		// One flag and two ints, then eight flags, then the final String. The two check values
		// come back as the exact ints written.
		is_realtime_protection_on = parcel.readInt() == 1 ? true : false;
		is_cmcc_arp_check_safe = parcel.readInt();
		is_cmcc_dns_check_safe = parcel.readInt();

		open_check = parcel.readInt()==1?true:false;
		ischeckin = parcel.readInt()==1?true:false;
		isgetdata = parcel.readInt()==1?true:false;
		isgetscore = parcel.readInt()==1?true:false;
		isscoreactivities = parcel.readInt()==1?true:false;
		isluckyturntable = parcel.readInt()==1?true:false;
		isShowHotMap = parcel.readInt()==1?true:false;
		isyellowpage = parcel.readInt()==1?true:false;
		
		// The final read. re_login_num must stay last on both sides, or be moved on both sides
		// together.
		re_login_num = parcel.readString();
	}
	
	/**
	 * Writes every parcelled field in the fixed order that cloneFromParcel reads back. The flags
	 * argument is not used, so the output is the same for every flag value. Nulls never reach the
	 * parcel: each String is replaced by "" (or "false" for two fields) before writing.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans go out as 1 or 0: true writes 1, which the read side's == 1 test turns back
		// into true.
		dest.writeInt(is_new_interface ? 1 : 0);
		dest.writeInt(pref_remind_reconnect ? 1 : 0);
		dest.writeInt(pref_auto_close_wlan ? 1 : 0);
		dest.writeInt(pref_exit_close_wlan ? 1 : 0);
		dest.writeInt(remeber_cmcc_pwd ? 1 : 0);
		dest.writeInt(remeber_cmccedu_pwd ? 1 : 0);
		dest.writeInt(remeber_cmccweb_pwd ? 1 : 0);
		dest.writeInt(auto_login_cmcc ? 1 : 0);
		dest.writeInt(auto_login_cmccedu ? 1 : 0);
		dest.writeInt(auto_login_cmccweb ? 1 : 0);
		dest.writeInt(is_logined_operate ? 1 : 0);
		dest.writeInt(is_show_mask ? 1 : 0);
		dest.writeInt(is_config_cmcc_auto ? 1 : 0);
		dest.writeInt(is_config_cmcc_peap ? 1 : 0);
		dest.writeInt(is_first_click_cmcc_auto ? 1 : 0);
		dest.writeInt(is_first_click_cmcc_peap ? 1 : 0);
		dest.writeInt(is_clicked_app ? 1 : 0);
		dest.writeInt(is_agree_with_permissions ? 1 : 0);
		dest.writeInt(is_show_business_mask? 1:0);
		dest.writeInt(is_download_recommend_app ? 1 : 0);
		dest.writeInt(is_market_info_switch_on ? 1 : 0);
		dest.writeInt(is_show_auto_offline_guide ? 1 : 0);
		dest.writeInt(is_keep_login ? 1 : 0);
		dest.writeInt(is_first_login_cmcc ? 1 : 0);
		dest.writeInt(is_remind_time_limit_on ? 1 : 0);
		dest.writeInt(is_remind_flow_limit_on ? 1 : 0);
		dest.writeInt(welcome_versioncode);
		dest.writeInt(db_updated_versioncode);
		dest.writeInt(cmccs_login_state);
		dest.writeInt(cmccs_login_state_free);
		dest.writeInt(cmccs_login_state_web);
		dest.writeInt(last_open_cmcc_login_type);
		dest.writeInt(remind_time_limit_min);
		dest.writeInt(remind_flow_limit_mb);
		dest.writeInt(connect_success_page_btn_state);
		dest.writeLong(biz_update_time);
		dest.writeLong(last_update_notify_message_time);
		dest.writeLong(file_size);
		dest.writeLong(last_logined_time_count);
		dest.writeLong(last_logined_time_count_free);
		dest.writeLong(last_logined_time_count_web);
		dest.writeLong(last_logined_netmeter_count);
		dest.writeLong(last_logined_netmeter_count_free);
		dest.writeLong(last_logined_netmeter_count_web);
		dest.writeLong(last_logined_time_free);
		dest.writeLong(last_logined_time_web);
		// Because of the null check before each writeString, readString on the other side never
		// yields null for these fields. Without it, a null would be written as a null string and
		// read back as null instead of "".
		dest.writeString(portal_url != null ? portal_url : "");
		dest.writeString(pkg_cache_account != null ? pkg_cache_account : "");
		// Position matters: this int sits between two groups of Strings, matching the read in
		// cloneFromParcel.
		dest.writeInt(is_show_lingxi_guide ? 1 : 0);
		
		dest.writeInt(offer_wall_heart_beat_time);
		dest.writeLong(offer_wall_card_time);
		dest.writeLong(offer_wall_card_login_time);
		dest.writeInt(offer_wall_welcome ? 1 : 0);
		
		dest.writeString(umc_token!=null?umc_token:"");
		dest.writeString(pass_id!=null?pass_id:"");
		dest.writeString(u_id!=null?u_id:"");
		dest.writeString(offer_wall_num!=null?offer_wall_num:"");
		
		dest.writeString(apply_account != null ? apply_account : "");
		dest.writeString(pref_hot_remind_mode != null ? pref_hot_remind_mode : "");
		dest.writeString(phone_num_cmcc != null ? phone_num_cmcc : "");
		dest.writeString(pref_cmcc_num != null ? pref_cmcc_num : "");
		// The two remember flags are written between pref_cmcc_num and password_cmcc.
		// is_remeber_cmccweb_pwd has no write here or anywhere in this method.
		dest.writeInt(is_remeber_cmccedu_pwd ? 1 : 0);
		dest.writeInt(pref_cmccroam_is_remeber_pwd ? 1 : 0);
		dest.writeString(password_cmcc != null ? password_cmcc : "");
		dest.writeString(phone_num_cmccedu != null ? phone_num_cmccedu : "");
		dest.writeString(password_cmccedu != null ? password_cmccedu : "");
		dest.writeString(phone_num_roam != null ? phone_num_roam : "");
		dest.writeString(password_roam != null ? password_roam : "");
		dest.writeString(phone_num_cmccweb != null ? phone_num_cmccweb : "");
		dest.writeString(password_cmccweb != null ? password_cmccweb : "");
		
		dest.writeString(CMCC_AUTO_USERNAME != null ? CMCC_AUTO_USERNAME : "");
		dest.writeString(CMCC_AUTO_PASS != null ? CMCC_AUTO_PASS : "");
		dest.writeString(CMCC_PEAP_USERNAME != null ? CMCC_PEAP_USERNAME : "");
		dest.writeString(CMCC_PEAP_PASS != null ? CMCC_PEAP_PASS : "");
		
		dest.writeString(encrypted_phone_num_cmcc != null ? encrypted_phone_num_cmcc : "");
		dest.writeString(encrypted_password_cmcc != null ? encrypted_password_cmcc : "");
		dest.writeString(encrypted_phone_num_cmccedu != null ? encrypted_phone_num_cmccedu : "");
		dest.writeString(encrypted_password_cmccedu != null ? encrypted_password_cmccedu : "");
		dest.writeString(encrypted_phone_num_roam != null ? encrypted_phone_num_roam : "");
		dest.writeString(encrypted_password_roam != null ? encrypted_password_roam : "");
		dest.writeString(encrypted_phone_num_cmccweb != null ? encrypted_phone_num_cmccweb : "");
		dest.writeString(encrypted_password_cmccweb != null ? encrypted_password_cmccweb : "");
		dest.writeString(encrypted_CMCC_AUTO_USERNAME != null ? encrypted_CMCC_AUTO_USERNAME : "");
		dest.writeString(encrypted_CMCC_AUTO_PASS != null ? encrypted_CMCC_AUTO_PASS : "");
		dest.writeString(encrypted_CMCC_PEAP_USERNAME != null ? encrypted_CMCC_PEAP_USERNAME : "");
		dest.writeString(encrypted_CMCC_PEAP_PASS != null ? encrypted_CMCC_PEAP_PASS : "");
		
		dest.writeString(encrypted_login_name != null ? encrypted_login_name : "");
		dest.writeString(encrypted_login_pwd != null ? encrypted_login_pwd : "");
		dest.writeString(last_login_account != null ? last_login_account : "");
		
		dest.writeString(encrypted_synchronous_phone_num != null ? encrypted_synchronous_phone_num : "");
		dest.writeString(encrypted_synchronous_phone_psd != null ? encrypted_synchronous_phone_psd : "");
		dest.writeString(encrypted_360_results != null ? encrypted_360_results : "");
		// Unlike every other String, a null here is written as "false", so the receiver gets that
		// text; the same holds for encrypted_360_update_data on the next line.
		dest.writeString(encrypted_360_results_notify != null ? encrypted_360_results_notify : "false");
		dest.writeString(encrypted_360_update_data != null ? encrypted_360_update_data : "false");
		
		dest.writeString(encrypted_free_phone_num != null ? encrypted_free_phone_num : "");
		dest.writeString(encrypted_free_password != null ? encrypted_free_password : "");
		dest.writeString(free_phone_num_input != null ? free_phone_num_input : "");
		dest.writeString(freeResouceInfo != null ? freeResouceInfo : "");
		
		dest.writeString(logout_param != null ? logout_param : "");
		dest.writeString(logout_param_free != null ? logout_param_free : "");
		dest.writeString(logout_param_web != null ? logout_param_web : "");
		dest.writeString(logout_cookie != null ? logout_cookie : "");
		dest.writeString(logout_cookie_free != null ? logout_cookie_free : "");
		dest.writeString(logout_cookie_web != null ? logout_cookie_web : "");
		
		dest.writeString(login_name != null ? login_name : "");
		dest.writeString(login_pwd != null ? login_pwd : "");
		dest.writeString(login_net != null ? login_net : "");
		dest.writeString(wlanservice_url != null ? wlanservice_url : "");
		
		dest.writeString(use_umeng != null ? use_umeng : "");
		dest.writeString(isOpen139Mail != null ? isOpen139Mail : "");
		dest.writeString(isOpenHeadline != null ? isOpenHeadline : "");
		dest.writeString(showBannerType != null ? showBannerType : "");
		dest.writeString(qualityService != null ? qualityService : "");
		dest.writeString(isUseGeekSDK != null ? isUseGeekSDK : "");
		dest.writeString(isShowMyExchangeRecord != null ? isShowMyExchangeRecord : "");
		dest.writeString(isShowMyTestSpeed != null ? isShowMyTestSpeed : "");
		dest.writeString(isShowPackage != null ? isShowPackage : "");
		dest.writeString(isShowGiftCertificate != null ? isShowGiftCertificate : "");
		dest.writeString(discoveryURL != null ? discoveryURL : "");
		dest.writeString(informationURL != null ? informationURL : "");
		dest.writeString(activeURL != null ? activeURL : "");
		dest.writeString(southBaseURL != null ? southBaseURL : "");
		dest.writeString(giftCertificateURL != null ? giftCertificateURL : "");
		dest.writeString(appDownloadListURL != null ? appDownloadListURL : "");
		
		dest.writeString(isOpenSouthBase != null ? isOpenSouthBase : "");
		dest.writeString(isShowApp != null ? isShowApp : "");
		dest.writeString(isShowActive != null ? isShowActive : "");
		dest.writeString(isShowSIM != null ? isShowSIM : "");
		dest.writeString(isShowAd != null ? isShowAd : "");
		dest.writeString(adUrl != null ? adUrl : "");
		dest.writeString(adPicUrl != null ? adPicUrl : "");
		dest.writeString(isShowFineService != null ? isShowFineService : "");
		dest.writeString(isShowFineNews != null ? isShowFineNews : "");
		dest.writeString(isShowSubscribe != null ? isShowSubscribe : "");
		dest.writeString(isShowNewExpenses != null ? isShowNewExpenses : "");
		dest.writeString(headlineURL != null ? headlineURL : "");
		dest.writeString(headlineTitleURL != null ? headlineTitleURL : "");
		dest.writeString(judgeRoaming != null ? judgeRoaming : "");
		dest.writeString(editPasswordTips != null ? editPasswordTips : "");
		
		dest.writeString(pref_check_version != null ? pref_check_version : "");
		dest.writeString(lastLatitudeE6 != null ? lastLatitudeE6 : "");
		dest.writeString(lastLongitudeE6 != null ? lastLongitudeE6 : "");
		dest.writeString(last_bizinfo != null ? last_bizinfo : "");
		dest.writeString(last_bizinfo_free != null ? last_bizinfo_free : "");

		dest.writeString(upload_log_time != null ? upload_log_time : "");
		dest.writeString(phonebook_update_time != null ? phonebook_update_time : "");
		dest.writeString(last_connected_wifi != null ? last_connected_wifi : "");
		dest.writeString(last_connected_wifi_security != null ? last_connected_wifi_security : "");
		dest.writeString(last_start_message != null ? last_start_message : "");

		dest.writeString(net_type != null ? net_type : "");
		dest.writeString(client_config_last_down_time != null ? client_config_last_down_time : "");
		dest.writeString(business_last_down_time != null ? business_last_down_time : "");
		dest.writeString(my_phone_number != null ? my_phone_number : "");

		dest.writeString(pref_wifi_info != null ? pref_wifi_info : "");
		dest.writeString(pref_login_info != null ? pref_login_info : "");
		dest.writeString(pref_logout_info != null ? pref_logout_info : "");
		dest.writeString(pref_location_info != null ? pref_location_info : "");

		dest.writeString(apk_path != null ? apk_path : "");
		dest.writeString(is_enforce != null ? is_enforce : "");
		dest.writeString(file_md5 != null ? file_md5 : "");
		dest.writeString(version != null ? version : "");
		dest.writeString(version_info != null ? version_info : "");

		dest.writeString(last_imsi != null ? last_imsi : "");
		dest.writeString(last_logined_ip != null ? last_logined_ip : "");
		dest.writeString(last_logined_ip_free != null ? last_logined_ip_free : "");
		dest.writeString(last_logined_ip_web != null ? last_logined_ip_web : "");
		
		dest.writeString(pref_app_launcher_package != null ? pref_app_launcher_package : "");

		dest.writeString(PkgListType != null ? PkgListType : "");
		dest.writeString(ShareDesc != null ? ShareDesc : "");
		dest.writeString(checkinicon != null ? checkinicon : "");
		dest.writeString(ssidCMCCFree != null ? ssidCMCCFree : "");
		// A long in the middle of the Strings; the read side expects readLong at this exact spot.
		dest.writeLong(first_launch_time);

		dest.writeString(ignore_update_version != null ? ignore_update_version : "");
		dest.writeString(last_update_recommend_time_free != null ? last_update_recommend_time_free : "");
		dest.writeString(last_update_recommend_time_cmcc != null ? last_update_recommend_time_cmcc : "");
		dest.writeString(last_offerwall_list_data != null ? last_offerwall_list_data : "");

		dest.writeString(lastReconiseProvince != null ? lastReconiseProvince : "");
		dest.writeString(find_chinamobile_freewlan_title != null ? find_chinamobile_freewlan_title : "");
		dest.writeString(find_chinamobile_freewlan != null ? find_chinamobile_freewlan : "");
		dest.writeString(find_chinamobile_wlan_title != null ? find_chinamobile_wlan_title : "");
		dest.writeString(find_chinamobile_wlan != null ? find_chinamobile_wlan : "");

		dest.writeString(cache_package_info != null ? cache_package_info : "");
		// The trailing block: one flag, two ints, eight flags, then re_login_num.
		dest.writeInt(is_realtime_protection_on ? 1 : 0);
		dest.writeInt(is_cmcc_arp_check_safe);
		dest.writeInt(is_cmcc_dns_check_safe);

		dest.writeInt(open_check?1:0);
		dest.writeInt(ischeckin?1:0);
		dest.writeInt(isgetdata?1:0);
		dest.writeInt(isgetscore?1:0);
		dest.writeInt(isscoreactivities?1:0);
		dest.writeInt(isluckyturntable?1:0);
		dest.writeInt(isShowHotMap?1:0);
		dest.writeInt(isyellowpage?1:0);
		// Last value of the stream; anything added after it must also be read after re_login_num
		// in cloneFromParcel.
		dest.writeString(re_login_num != null ? re_login_num : "");
	}

	/**
	 * 根据键值列表更新对应的配置字段
	 * 
	 * @param list
	 */
	public void updatePerferce(CMCCKeyValueList list) {
		// list and its update list are used without checks, so both must be non-null; an empty
		// update list leaves every field unchanged. getUpdateList() is called again for each
		// entry, so the loop relies on it returning the same list with a stable size throughout.
		int listsize = list.getUpdateList().size();
		for (int i = 0; i < listsize; i++) {
			CMCCEntity mUpdateEntity = list.getUpdateList()
					.get(i);
			String key = mUpdateEntity.getKey();
			// Each key is logged before it is resolved, so keys that fail to map still show up in
			// the log.
			LogUtil2.logInfo("PerferceConfiger",key);
			// Turns the incoming key into a field name of this class. A key missing from the map
			// gives null, which getDeclaredField in callField rejects with an exception. That
			// exception is caught and logged, so unknown keys are skipped without stopping the
			// loop.
			String method = PerferceKeyMap.mperferceKeyMethodMap.get(key);
			// Assigns the raw value object with no conversion. A key mapped to "portal_url" with a
			// String value replaces portal_url, but a String "true" aimed at a boolean field such
			// as is_keep_login makes Field.set throw, and the field keeps its old value. Entries
			// are applied in list order, so a later duplicate key overwrites an earlier one.
			this.callField(this, method, mUpdateEntity.getValue());
		}
	}
	
	
	public String toString() {
		// Builds a single line by appending label and value pairs with no separator between pairs,
		// and some labels lack the '=' sign, so the output suits reading in logs, not parsing.
		// Null Strings print as "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append("xml配置信息：");
		// Not every field is included: is_keep_login, is_first_login_cmcc,
		// last_open_cmcc_login_type, pkg_cache_account, the two hint_login fields and
		// last_connected_wifi_security, among others, are left out.
		buffer.append("is_new_interface");
		buffer.append(is_new_interface);
		buffer.append("pref_remind_reconnect=");
		buffer.append(pref_remind_reconnect);
		buffer.append("pref_auto_close_wlan=");
		buffer.append(pref_auto_close_wlan);
		buffer.append("pref_exit_close_wlan=");
		buffer.append(pref_exit_close_wlan);
		buffer.append("remeber_cmcc_pwd=");
		buffer.append(remeber_cmcc_pwd);
		buffer.append("remeber_cmccedu_pwd=");
		buffer.append(remeber_cmccedu_pwd);
		buffer.append("remeber_cmccweb_pwd=");
		buffer.append(remeber_cmccweb_pwd);
		buffer.append("auto_login_cmcc=");
		buffer.append(auto_login_cmcc);
		buffer.append("auto_login_cmccedu=");
		buffer.append(auto_login_cmccedu);
		buffer.append("auto_login_cmccweb=");
		buffer.append(auto_login_cmccweb);
		buffer.append("is_logined_operate=");
		buffer.append(is_logined_operate);
		buffer.append("is_show_mask=");
		buffer.append(is_show_mask);
		buffer.append("is_config_cmcc_auto=");
		buffer.append(is_config_cmcc_auto);
		buffer.append("is_config_cmcc_peap=");
		buffer.append(is_config_cmcc_peap);
		buffer.append("is_first_click_cmcc_auto=");
		buffer.append(this.is_first_click_cmcc_auto);
		buffer.append("is_first_click_cmcc_peap=");
		buffer.append(this.is_first_click_cmcc_peap);
		buffer.append("is_clicked_app=");
		buffer.append(this.is_clicked_app);
		buffer.append("is_agree_with_permissions=");
		buffer.append(this.is_agree_with_permissions);
		buffer.append("is_show_business_mask=");
		buffer.append(this.is_show_business_mask);
		buffer.append("is_download_recommend_app=");
		buffer.append(this.is_download_recommend_app);
		buffer.append("is_market_info_switch_on = ");
		buffer.append(this.is_market_info_switch_on);
		buffer.append("is_show_auto_offline_guide = ");
		buffer.append(this.is_show_auto_offline_guide);
		buffer.append("is_remind_time_limit_on=");
		buffer.append(this.is_remind_time_limit_on);
		buffer.append("is_remind_flow_limit_on=");
		buffer.append(this.is_remind_flow_limit_on);
		buffer.append("is_cmcc_arp_check_safe=");
		buffer.append(this.is_cmcc_arp_check_safe);
		buffer.append("is_cmcc_dns_check_safe=");
		buffer.append(this.is_cmcc_dns_check_safe);
		buffer.append("open_check=");
		buffer.append(this.open_check);
		buffer.append("ischeckin=");
		buffer.append(this.ischeckin);
		buffer.append("isShowHotMap=");
		buffer.append(this.isShowHotMap);
		buffer.append("isgetdata=");
		buffer.append(this.isgetdata);
		buffer.append("isgetscore=");
		buffer.append(this.isgetscore);
		buffer.append("isscoreactivities=");
		buffer.append(this.isscoreactivities);
		buffer.append("isluckyturntable=");
		buffer.append(this.isluckyturntable);
		buffer.append("isyellowpage=");
		buffer.append(this.isyellowpage);
		buffer.append("welcome_versioncode=");
		buffer.append(this.welcome_versioncode);
		buffer.append("db_updated_versioncode=");
		buffer.append(this.db_updated_versioncode);
		buffer.append("remind_time_limit_min = ");
		buffer.append(this.remind_time_limit_min);
		buffer.append("remind_flow_limit_mb = ");
		buffer.append(this.remind_flow_limit_mb);
		buffer.append("connect_success_page_btn_state= ");
		buffer.append(this.connect_success_page_btn_state);
		buffer.append("biz_update_time=");
		buffer.append(this.biz_update_time);
		buffer.append("last_update_notify_message_time=");
		buffer.append(this.last_update_notify_message_time);
		buffer.append("file_size=");
		buffer.append(this.file_size);
		buffer.append("last_logined_time_count");
		buffer.append(this.last_logined_time_count);
		buffer.append("last_logined_time_count_free");
		buffer.append(this.last_logined_time_count_free);
		buffer.append("last_logined_time_count_web");
		buffer.append(this.last_logined_time_count_web);
		buffer.append("last_logined_netmeter_count");
		buffer.append(this.last_logined_netmeter_count);
		buffer.append("last_logined_netmeter_count_free");
		buffer.append(this.last_logined_netmeter_count_free);
		buffer.append("last_logined_netmeter_count_web");
		buffer.append(this.last_logined_netmeter_count_web);
		buffer.append("last_logined_time_free");
		buffer.append(this.last_logined_time_free);
		buffer.append("last_logined_time_web");
		buffer.append(this.last_logined_time_web);
		buffer.append("portal_url");
		buffer.append(this.portal_url);
		buffer.append("is_show_lingxi_guide");
		buffer.append(this.is_show_lingxi_guide);
		
		buffer.append("offer_wall_heart_beat_time");
		buffer.append(this.offer_wall_heart_beat_time);
		buffer.append("offer_wall_card_time=");
		buffer.append(this.offer_wall_card_time);
		buffer.append("offer_wall_card_login_time=");
		buffer.append(this.offer_wall_card_login_time);
		buffer.append("offer_wall_welcome=");
		buffer.append(this.offer_wall_welcome);
		buffer.append("umc_token=");
		buffer.append(this.umc_token);
		buffer.append("pass_id=");
		buffer.append(this.pass_id);
		buffer.append("u_id=");
		buffer.append(this.u_id);
		buffer.append("offer_wall_num=");
		buffer.append(this.offer_wall_num);
		
		// is_remeber_cmccweb_pwd and last_logined_ip_edu appear here though neither travels
		// through the parcel, so on a copy rebuilt by CREATOR both print false.
		buffer.append("is_remeber_cmccweb_pwd=");
		buffer.append(this.is_remeber_cmccweb_pwd);
		buffer.append("last_logined_ip_edu=");
		buffer.append(this.last_logined_ip_edu);
		buffer.append("pref_cmcc_num");
		buffer.append(this.pref_cmcc_num);
		buffer.append("is_remeber_cmccedu_pwd=");
		buffer.append(this.is_remeber_cmccedu_pwd);
		buffer.append("pref_cmccroam_is_remeber_pwd=");
		buffer.append(this.pref_cmccroam_is_remeber_pwd);
		buffer.append("apply_account=");
		buffer.append(this.apply_account);
		buffer.append("pref_hot_remind_mode=");
		buffer.append(this.pref_hot_remind_mode);
		buffer.append("phone_num_cmcc=");
		buffer.append(this.phone_num_cmcc);
		buffer.append("password_cmcc=");
		buffer.append(this.password_cmcc);
		buffer.append("phone_num_cmccedu=");
		buffer.append(this.phone_num_cmccedu);
		buffer.append("password_cmccedu=");
		buffer.append(this.password_cmccedu);
		buffer.append("phone_num_roam=");
		buffer.append(this.phone_num_roam);
		buffer.append("password_roam=");
		buffer.append(this.password_roam);
		buffer.append("phone_num_cmccweb=");
		buffer.append(this.phone_num_cmccweb);
		buffer.append("password_cmccweb=");
		buffer.append(this.password_cmccweb);
		buffer.append("CMCC_AUTO_USERNAME=");
		buffer.append(this.CMCC_AUTO_USERNAME);
		buffer.append("CMCC_AUTO_PASS=");
		buffer.append(this.CMCC_AUTO_PASS);
		buffer.append("CMCC_PEAP_USERNAME=");
		buffer.append(this.CMCC_PEAP_USERNAME);
		buffer.append("CMCC_PEAP_PASS=");
		buffer.append(this.CMCC_PEAP_PASS);
		buffer.append("cache_package_info = ");
		buffer.append(this.cache_package_info);
		buffer.append("is_realtime_protection_on=");
		buffer.append(this.is_realtime_protection_on);
		
		buffer.append("encrypted_phone_num_cmcc=");
		buffer.append(this.encrypted_phone_num_cmcc);
		buffer.append("encrypted_password_cmcc=");
		buffer.append(this.encrypted_password_cmcc);
		buffer.append("encrypted_phone_num_cmccedu=");
		buffer.append(this.encrypted_phone_num_cmccedu);
		buffer.append("encrypted_password_cmccedu=");
		buffer.append(this.encrypted_password_cmccedu);
		buffer.append("encrypted_phone_num_roam=");
		buffer.append(this.encrypted_phone_num_roam);
		buffer.append("encrypted_password_roam=");
		buffer.append(this.encrypted_password_roam);
		buffer.append("encrypted_phone_num_cmccweb=");
		buffer.append(this.encrypted_phone_num_cmccweb);
		buffer.append("encrypted_password_cmccweb=");
		buffer.append(this.encrypted_password_cmccweb);
		buffer.append("encrypted_CMCC_AUTO_USERNAME=");
		buffer.append(this.encrypted_CMCC_AUTO_USERNAME);
		buffer.append("encrypted_CMCC_AUTO_PASS=");
		buffer.append(this.encrypted_CMCC_AUTO_PASS);
		buffer.append("encrypted_CMCC_PEAP_USERNAME=");
		buffer.append(this.encrypted_CMCC_PEAP_USERNAME);
		buffer.append("encrypted_CMCC_PEAP_PASS=");
		buffer.append(this.encrypted_CMCC_PEAP_PASS);
		
		buffer.append("encrypted_login_name=");
		buffer.append(this.encrypted_login_name);
		buffer.append("encrypted_login_pwd=");
		buffer.append(this.encrypted_login_pwd);
		buffer.append("encrypted_free_phone_num=");
		buffer.append(this.encrypted_free_phone_num);
		buffer.append("encrypted_free_password=");
		buffer.append(this.encrypted_free_password);
		buffer.append("free_phone_num_input=");
		buffer.append(this.free_phone_num_input);
		buffer.append("freeResouceInfo=");
		buffer.append(this.freeResouceInfo);
		
		buffer.append("logout_param= ");
		buffer.append(this.logout_param);
		buffer.append("logout_param_free= ");
		buffer.append(this.logout_param_free);
		buffer.append("logout_param_web=");
		buffer.append(this.logout_param_web);
		buffer.append("logout_cookie=");
		buffer.append(this.logout_cookie);
		buffer.append("logout_cookie_free=");
		buffer.append(this.logout_cookie_free);
		buffer.append("logout_cookie_web=");
		buffer.append(this.logout_cookie_web);
		buffer.append("login_name=");
		buffer.append(this.login_name);
		buffer.append("login_pwd=");
		buffer.append(this.login_pwd);
		buffer.append("login_net=");
		buffer.append(this.login_net);
		buffer.append("wlanservice_url=");
		buffer.append(this.wlanservice_url);
		
		buffer.append("use_umeng=");
		buffer.append(this.use_umeng);
		buffer.append("isOpen139Mail=");
		buffer.append(this.isOpen139Mail);
		buffer.append("isOpenHeadline=");
		buffer.append(this.isOpenHeadline);
		buffer.append("showBannerType=");
		buffer.append(this.showBannerType);
		buffer.append("qualityService=");
		buffer.append(this.qualityService);
		buffer.append("isUseGeekSDK=");
		buffer.append(this.isUseGeekSDK);
		buffer.append("isShowMyExchangeRecord=");
		buffer.append(this.isShowMyExchangeRecord);
		buffer.append("isShowMyTestSpeed=");
		buffer.append(this.isShowMyTestSpeed);
		buffer.append("isShowPackage=");
		buffer.append(this.isShowPackage);
		buffer.append("isShowGiftCertificate=");
		buffer.append(this.isShowGiftCertificate);
		buffer.append("discoveryURL=");
		buffer.append(this.discoveryURL);
		buffer.append("informationURL=");
		buffer.append(this.informationURL);
		buffer.append("activeURL=");
		buffer.append(this.activeURL);
		buffer.append("southBaseURL=");
		buffer.append(this.southBaseURL);
		buffer.append("giftCertificateURL=");
		buffer.append(this.giftCertificateURL);
		buffer.append("appDownloadListURL=");
		buffer.append(this.appDownloadListURL);
		
		buffer.append("isOpenSouthBase=");
		buffer.append(this.isOpenSouthBase);
		buffer.append("isShowApp=");
		buffer.append(this.isShowApp);
		buffer.append("isShowActive=");
		buffer.append(this.isShowActive);
		buffer.append("isShowSIM=");
		buffer.append(this.isShowSIM);
		buffer.append("isShowAd=");
		buffer.append(this.isShowAd);
		buffer.append("adUrl=");
		buffer.append(this.adUrl);
		buffer.append("adPicUrl=");
		buffer.append(this.adPicUrl);
		buffer.append("isShowFineService");
		buffer.append(this.isShowFineService);
		buffer.append("isShowFineNews=");
		buffer.append(this.isShowFineNews);
		buffer.append("isShowSubscribe=");
		buffer.append(this.isShowSubscribe);
		buffer.append("isShowNewExpenses=");
		buffer.append(this.isShowNewExpenses);
		buffer.append("headlineURL=");
		buffer.append(this.headlineURL);
		buffer.append("headlineTitleURL=");
		buffer.append(this.headlineTitleURL);
		buffer.append("judgeRoaming=");
		buffer.append(this.judgeRoaming);
		buffer.append("editPasswordTips=");
		buffer.append(this.editPasswordTips);
		
		buffer.append("pref_check_version=");
		buffer.append(this.pref_check_version);
		buffer.append("lastLatitudeE6=");
		buffer.append(this.lastLatitudeE6);
		buffer.append("lastLongitudeE6=");
		buffer.append(this.lastLongitudeE6);
		buffer.append("last_bizinfo=");
		buffer.append(this.last_bizinfo);
		buffer.append("last_bizinfo_free=");
		buffer.append(this.last_bizinfo_free);
		
		
		buffer.append("upload_log_time=");
		buffer.append(this.upload_log_time);
		buffer.append("phonebook_update_time=");
		buffer.append(this.phonebook_update_time);
		buffer.append("last_connected_wifi=");
		buffer.append(this.last_connected_wifi);
		buffer.append("last_start_message=");
		buffer.append(this.last_start_message);
		buffer.append("net_type=");
		buffer.append(this.net_type);
		buffer.append("client_config_last_down_time=");
		buffer.append(this.client_config_last_down_time);
		buffer.append("business_last_down_time=");
		buffer.append(this.business_last_down_time);
		buffer.append("my_phone_number=");
		buffer.append(this.my_phone_number);
		
		buffer.append("pref_wifi_info=");
		buffer.append(this.pref_wifi_info);
		buffer.append("pref_login_info=");
		buffer.append(this.pref_login_info);
		buffer.append("pref_logout_info=");
		buffer.append(this.pref_logout_info);
		buffer.append("pref_location_info=");
		buffer.append(this.pref_location_info);
		
		buffer.append("apk_path=");
		buffer.append(this.apk_path);
		buffer.append("is_enforce=");
		buffer.append(this.is_enforce);
		buffer.append("file_md5=");
		buffer.append(this.file_md5);
		buffer.append("version=");
		buffer.append(this.version);
		buffer.append("version_info=");
		buffer.append(this.version_info);
		
		buffer.append("last_imsi=");
		buffer.append(this.last_imsi);
		buffer.append("last_logined_ip=");
		buffer.append(this.last_logined_ip);
		buffer.append("last_logined_ip_free=");
		buffer.append(this.last_logined_ip_free);
		buffer.append("last_logined_ip_web=");
		buffer.append(this.last_logined_ip_web);
		buffer.append("cmccs_login_state=");
		buffer.append(this.cmccs_login_state);
		buffer.append("cmccs_login_state_free=");
		buffer.append(this.cmccs_login_state_free);
		buffer.append("cmccs_login_state_web=");
		buffer.append(this.cmccs_login_state_web);
		
		buffer.append("pref_app_launcher_package=");
		buffer.append(this.pref_app_launcher_package);
		buffer.append("PkgListType=");
		buffer.append(this.PkgListType);
		buffer.append("ShareDesc=");
		buffer.append(this.ShareDesc);
		buffer.append("checkinicon=");
		buffer.append(this.checkinicon);
		buffer.append("ssidCMCCFree=");
		buffer.append(this.ssidCMCCFree);
		buffer.append("first_launch_time=");
		buffer.append(this.first_launch_time);
		buffer.append("ignore_update_version=");
		buffer.append(this.ignore_update_version);
		buffer.append("last_update_recommend_time_free=");
		buffer.append(this.last_update_recommend_time_free);
		buffer.append("last_update_recommend_time_cmcc=");
		buffer.append(this.last_update_recommend_time_cmcc);
		buffer.append("last_offerwall_list_data");
		buffer.append(this.last_offerwall_list_data);
		buffer.append("last_login_account=");
		buffer.append(this.last_login_account);
		
		buffer.append("encrypted_synchronous_phone_num");
		buffer.append(this.encrypted_synchronous_phone_num);
		buffer.append("encrypted_synchronous_phone_psd");
		buffer.append(this.encrypted_synchronous_phone_psd);
		buffer.append("encrypted_360_results");
		buffer.append(this.encrypted_360_results);
		buffer.append("encrypted_360_results_notify");
		buffer.append(this.encrypted_360_results_notify);
		buffer.append("encrypted_360_update_data");
		buffer.append(this.encrypted_360_update_data);
		
		buffer.append("find_chinamobile_freewlan_title");
		buffer.append(this.find_chinamobile_freewlan_title);
		buffer.append("find_chinamobile_freewlan");
		buffer.append(this.find_chinamobile_freewlan);
		buffer.append("find_chinamobile_wlan_title");
		buffer.append(this.find_chinamobile_wlan_title);
		buffer.append("find_chinamobile_wlan");
		buffer.append(this.find_chinamobile_wlan);
		
		buffer.append("re_login_num");
		buffer.append(this.re_login_num);
		return buffer.toString();
	}
	
	/**
	 * 通过反射给指定字段赋值
	 * 
	 * @param obj
	 * @param methodName 字段名
	 * @param StrEntity 字段值
	 * @return 始终为null
	 */
	private Object callField(Object obj, String methodName, Object StrEntity) {

		// 返回对象
		Object objInstance = null;

		// getDeclaredField searches only the fields declared directly in the runtime class of obj,
		// not inherited ones. updatePerferce passes this, so the public fields declared in this
		// class are the ones found.
		Class mClass = obj.getClass();
		try {
			// A null name throws NullPointerException and an unknown name throws
			// NoSuchFieldException; both land in the catch below.
			Field f = mClass.getDeclaredField(methodName);
			// All target fields are public, so no setAccessible call is needed. For a primitive
			// field, Field.set unwraps a compatible wrapper, for example an Integer 5 into
			// welcome_versioncode. Any other type, including a String holding digits, makes it
			// throw IllegalArgumentException.
			f.set(obj, StrEntity);
		} catch (Exception e1) {
			// Failures are only logged, never rethrown, so the caller cannot tell whether the
			// assignment took effect.
			LogUtil2.logError(
					"PerferceConfiger",
					"getDeclaredField " + e1 + " " + e1.getMessage());
			objInstance = null;
		}
		// updatePerferce ignores this result.
		return objInstance;
	}
	
}
