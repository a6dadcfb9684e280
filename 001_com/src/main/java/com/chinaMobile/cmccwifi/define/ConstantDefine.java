/*
 * Holds values shared across the client. Mutable public static fields act as process-wide state,
 * such as the current account, the login flag, the network state and the last type. Alongside them
 * sit key strings, broadcast action strings, and int codes for password modes, login types, run
 * states and pages. Only the one-entry activity map is filled at load time, in the static block.
 * Many names are aliases for the same value, so code comparing by value cannot tell them apart.
 * Each int group is numbered on its own, and numbers from different groups overlap.
 */
package com.chinamobile.cmccwifi.define;

import java.util.HashMap;
import java.util.Map;

public class ConstantDefine {

    /**
     * Starts equal to typeTwo, 2; it is not final, so any write changes the default every later
     * reader in the process sees.
     */
    public static int defaultType = 2;

    public static int typeOne = 1;
    public static int typeTwo = 2;
    public static int typeThree = 3;

    /**
     * Starts at 0, which matches none of typeOne, typeTwo or typeThree.
     */
    public static int lastType = 0;

    public static int defaultLevel = 1;
    /**
     * Has no initializer, so it starts at 0 like any int field.
     */
    public static int defaultStatus;
    public static String defaultZeroCode = "000000";

    public static String defaultCityCode = "000";

    public static String currentAccount = "";

    /**
     * Lookups match these string values, not the field names, so renaming a field is harmless but
     * editing a value stops it matching anything kept under the old text.
     */
    public static String notifySimKey = "isNotifySim";
    public static String notifyKey = "isNotify";
    public static String simAuthNotifyKey = "isSimAuthonNotyfy";
    public static String showExpensesKey = "isShowExpenses";
    public static String firstKey = "isFirst";
    /**
     * stateOnline and statePending are both 2, so comparing a state with either gives the same
     * result; stateIdle, stateLoggedIn and stateOffline take 1, 3 and 4.
     */
    public static int stateOffline = 4;
    public static int statePending = 2;
    public static int stateLoggedIn = 3;
    public static int stateIdle = 1;
    public static int stateOnline = 2;
    /**
     * These strings, and the login start and false strings below, have the same values as the
     * matching upper-case ACTION_ constants, so a broadcast sent under one name reaches a receiver
     * registered under the other.
     */
    public static String actionLoginFinish = "com.chinamobile.perloginfinish";
    public static String actionDetectOnline = "com.chinamobile.detectonline";
    public static String actionDetectOffline = "com.chinamobile.detectoffline";
    public static String actionDetectOnlineLogin = "com.chinamobile.detectonline.onlogin";
    public static String actionProvinceUpdate = "com.chinamobile.province_update";
    public static String actionIniorgUpdate = "com.chinamobile.iniorg_update";
    //登录失败
    public static String actionLoginFalse = "com.chinamobile.loginfalse.onservice";
    //登录开始
    public static String actionLoginStart = "com.chinamobile.loginstar.onservice";
    /**
     * Same values as ACTION_360_CHECK_WIFI, ACTION_360_CHECK_NOTIFACTION and
     * ACTION_360_CHECK_FRONT.
     */
    public static String actionCheckWifi = "com.chinamobile.check.wifi";
    public static String actionCheckWifiNotification = "com.chinamobile.check.wifi.notification";
    public static String actionCheckWifiFront = "com.chinamobile.check.wifi.front";
    //更新wlan可用列表
    public static String actionRefreshWifiList = "com.chinamobile.refresh_wifi_list";
    //更新界面可用列表
    public static String actionUpdateList = "com.chinamobile.update_list";

    /**
     * Maps a short name to a fully qualified activity class name; the static block adds only the
     * Feedback entry, so get with any other name returns null.
     */
    public static Map<String, String> activityByName = new HashMap<String, String>();

    static {
        activityByName.put("Feedback", "com.chinamobile.cmccwifi.activity.FeedbackActivity");
    }

    /**
     * Mutable process-wide flag, false until some code sets it.
     */
    public static boolean loggedIn = false;

    public static String noNetworkMessage = "无网络连接";

    public static int netState = 2;

    public static String pendingData = "";

    // Broadcast actions.
    public static final String ACTION_PRELOGIN_FINISH = "com.chinamobile.perloginfinish";
    public static final String ACTION_DETECONLINE = "com.chinamobile.detectonline";
    public static final String ACTION_DETECOFFLINE = "com.chinamobile.detectoffline";
    public static final String ACTION_DETECONLINE_ONLOGIN = "com.chinamobile.detectonline.onlogin";
    public static final String ACTION_PROVINCE_UPDATE = "com.chinamobile.province_update";
    /**
     * Differs from ACTION_PROVINCE_UPDATE, so receivers of one do not get the other.
     */
    public static final String ACTION_PROVINCE_CHANGED = "com.chinamobile.province_changed";
    public static final String ACTION_INITORGDB_UPDATE = "com.chinamobile.iniorg_update";
    /**
     * ACTION_ORG_SSID_INITED and ACTION_SSID_INFO_UPDATED carry the same string as
     * ACTION_INITORGDB_UPDATE, so a receiver registered for any of the three gets all three
     * broadcasts and cannot tell them apart by action.
     */
    public static final String ACTION_ORG_SSID_INITED = "com.chinamobile.iniorg_update";
    public static final String ACTION_SSID_INFO_UPDATED = "com.chinamobile.iniorg_update";
    public static final String ACTION_LOGIN_FALSE_ONSERVICE = "com.chinamobile.loginfalse.onservice";
    public static final String ACTION_LOGIN_STAR_ONSERVICE = "com.chinamobile.loginstar.onservice";
    public static final String ACTION_LOGIN_IN_SERVICE = "com.chinamobile.loginstar.onservice";
    public static final String ACTION_LOGIN_STATE_CHANGED = "com.chinamobile.login_state_changed";
    public static final String ACTION_ONLINE_STATE_CHANGED = "com.chinamobile.online_state_changed";
    public static final String ACTION_AUTO_LOGIN = "com.chinamobile.auto_login";
    public static final String ACTION_LOGOUT = "com.chinamobile.logout";
    public static final String ACTION_360_CHECK_WIFI = "com.chinamobile.check.wifi";
    public static final String ACTION_360_CHECK_NOTIFACTION = "com.chinamobile.check.wifi.notification";
    public static final String ACTION_360_CHECK_FRONT = "com.chinamobile.check.wifi.front";
    public static final String ACTION_WIFI_CHECK_RESULT = "com.chinamobile.check.wifi.result";
    public static final String ACTION_REFRESH_WLAN_LIST = "com.chinamobile.refresh_wifi_list";
    public static final String ACTION_SHOW_NETWORK = "com.chinamobile.show_network";
    public static final String ACTION_NETWORK_STATE = "com.chinamobile.network_state";
    public static final String ACTION_SWITCH_CLICK = "com.chinamobile.switch_click";
    public static final String ACTION_WLAN_STATE_CHANGED = "com.chinamobile.wlan_state_changed";
    public static final String CMCC_ARP_TRIGGER_ALARM_ACTION = "com.chinamobile.arp_trigger_alarm";
    public static final String KEY_ENCRYPTED_360_RESULTS = "encrypted_360_results";

    // Message code of the carrier info upgrade.
    public static final int CARRIER_INFO_UPGRADE = 1001;

    // Password modes (same numbers as typeOne..typeThree).
    public static final int MODE_STATIC_PWD = 1;
    public static final int MODE_RANDOM_PWD = 2;
    public static final int MODE_FREE_ORG_LOGIN = 3;
    /**
     * PASSWORD_MODE_*, mode*Password, LOGIN_TYPE and LOGIN_MODE_DEFAULT/DYNAMIC/FREE all resolve
     * to 1, 2 or 3 from the MODE_* values, so a switch may list only one name per value or it will
     * not compile.
     */
    public static final int PASSWORD_MODE_STATIC = MODE_STATIC_PWD;
    public static final int PASSWORD_MODE_DYNAMIC = MODE_RANDOM_PWD;
    public static final int modeStaticPassword = MODE_STATIC_PWD;
    public static final int modeDynamicPassword = MODE_RANDOM_PWD;
    public static final int LOGIN_TYPE = MODE_STATIC_PWD;
    public static final int LOGIN_MODE_DEFAULT = MODE_STATIC_PWD;
    public static final int LOGIN_MODE_DYNAMIC = MODE_RANDOM_PWD;
    public static final int LOGIN_MODE_FREE = MODE_FREE_ORG_LOGIN;
    /**
     * 4 lies outside the MODE_* range of 1 to 3.
     */
    public static final int LOGIN_MODE_OFFER_WALL = 4;

    // last_open_cmcc_login_type values (the free open-CMCC login is defaultLevel, 1).
    public static final int LOGIN_TYPE_NONE = 0;
    public static final int LAST_OPEN_CMCC_LOGIN_TYPE_FREE = 1;
    public static final int LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE = 2;
    /**
     * OPEN_CMCC_LOGIN_TYPE, LOGIN_TYPE_OPEN_CMCC and LOGIN_TYPE_FREE all equal 1, and
     * LOGIN_TYPE_CMCC equals 2.
     */
    public static final int OPEN_CMCC_LOGIN_TYPE = LAST_OPEN_CMCC_LOGIN_TYPE_FREE;
    public static final int LOGIN_TYPE_OPEN_CMCC = LAST_OPEN_CMCC_LOGIN_TYPE_FREE;
    public static final int LOGIN_TYPE_FREE = LAST_OPEN_CMCC_LOGIN_TYPE_FREE;
    public static final int LOGIN_TYPE_CMCC = LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE;
    /**
     * Offer wall is 3 in this group while LOGIN_MODE_OFFER_WALL above is 4, so a value must be
     * compared only within its own group.
     */
    public static final int LOGIN_TYPE_OFFER_WALL = 3;
    public static final int LOGIN_TYPE_ACCOUNT = 4;

    // Login / logout state of the client.
    public static final int LOGIN_CMCC = 1;
    public static final int LOGIN_CMCC_EDU = 2;
    public static final int LOGIN_EXPENSE = 3;
    public static final int LOGOUT_CMCC = 4;
    public static final int LOGOUT_CMCC_EDU = 5;
    /**
     * AUTH_TYPE_* and AUTO_SWITCH_* reuse 1 to 3, overlapping the login states, so only the field
     * a value came from tells which group it belongs to.
     */
    public static final int AUTH_TYPE_CMCC = 1;
    public static final int AUTH_TYPE_CMCC_EDU = 2;
    public static final int AUTH_TYPE_ROAM = 3;
    public static final int AUTO_SWITCH_CMCC = 1;
    public static final int AUTO_SWITCH_EDU = 2;
    public static final int AUTO_SWITCH_ALL = 3;

    // Run state of the client.
    public static final int RUN_STATE_FOREGROUND = 1;
    public static final int RUN_STATE_BACKGROUND = 2;
    public static final int RUN_STATE_PAUSE = 3;
    public static final int RUN_STATE_RESUME = 4;
    public static final int RUN_STATE_SETUP = 5;
    public static final int RUN_STATE_WELCOME = 6;
    /**
     * RUN_IN_FOREGROUND, RUN_IN_BACKGROUND and WELCOME_STATE alias the RUN_STATE_* values 1, 2 and
     * 6.
     */
    public static final int RUN_IN_FOREGROUND = RUN_STATE_FOREGROUND;
    public static final int RUN_IN_BACKGROUND = RUN_STATE_BACKGROUND;
    public static final int WELCOME_STATE = RUN_STATE_WELCOME;

    // Last page shown.
    public static final int LAST_PAGE_NONE = 0;
    /**
     * Last-page values run from 0 to 7; LAST_PAGE_LOGIN is SHOW_LOGIN_PAGE, 5.
     */
    public static final int SHOW_AP_PAGE = 1;
    public static final int STATE_PAGE = 2;
    public static final int STATE_PAGE3 = 3;
    public static final int SHOW_CONN_PAGE = 4;
    public static final int SHOW_LOGIN_PAGE = 5;
    public static final int LAST_PAGE_LOGIN = SHOW_LOGIN_PAGE;
    public static final int LAST_PAGE_REDIRECT = 6;
    public static final int PAGE_WLAN_SELECTOR = 7;

    // Current page / tab / activity.
    public static final int PAGE_AP_LIST = 1;
    /**
     * These current-page numbers differ from the last-page group above: the login page is 4 here
     * but 5 there.
     */
    public static final int PAGE_CONN_STATE = 2;
    public static final int PAGE_HOT_LIST = 3;
    public static final int PAGE_LOGIN = 4;
    public static final int PAGE_STATUS = 5;
    /**
     * TAB_AP_LIST starts at 0, while the PAGE_* values start at 1.
     */
    public static final int TAB_AP_LIST = 0;
    public static final int ACTIVITY_CONN_STATE = 1;
}
