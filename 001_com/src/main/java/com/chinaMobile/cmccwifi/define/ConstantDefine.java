package com.chinamobile.cmccwifi.define;

import java.util.HashMap;
import java.util.Map;

/**
 * Static defaults, state codes, preference keys and broadcast action names shared across the app.
 */
public class ConstantDefine {

    public static int defaultType = 2;

    public static int typeOne = 1;
    public static int typeTwo = 2;
    public static int typeThree = 3;

    public static int lastType = 0;

    public static int defaultLevel = 1;
    public static int defaultStatus;
    public static String defaultZeroCode = "000000";

    public static String defaultCityCode = "000";

    public static String currentAccount = "";

    public static String notifySimKey = "isNotifySim";
    public static String notifyKey = "isNotify";
    public static String simAuthNotifyKey = "isSimAuthonNotyfy";
    public static String showExpensesKey = "isShowExpenses";
    public static String firstKey = "isFirst";
    /**
     * The state codes overlap: statePending and stateOnline are both 2, so a value of 2 alone
     * cannot tell these two states apart.
     */
    public static int stateOffline = 4;
    public static int statePending = 2;
    public static int stateLoggedIn = 3;
    public static int stateIdle = 1;
    public static int stateOnline = 2;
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
     * The three check-wifi actions share a prefix, so they must be compared exactly rather than
     * with startsWith.
     */
    public static String actionCheckWifi = "com.chinamobile.check.wifi";
    public static String actionCheckWifiNotification = "com.chinamobile.check.wifi.notification";
    public static String actionCheckWifiFront = "com.chinamobile.check.wifi.front";
    //更新wlan可用列表
    public static String actionRefreshWifiList = "com.chinamobile.refresh_wifi_list";
    //更新界面可用列表
    public static String actionUpdateList = "com.chinamobile.update_list";

    /**
     * Maps a short screen name to a fully qualified activity class name; only "Feedback" is
     * registered here.
     */
    public static Map<String, String> activityByName = new HashMap<String, String>();

    static {
        activityByName.put("Feedback", "com.chinamobile.cmccwifi.activity.FeedbackActivity");
    }

    public static boolean loggedIn = false;

    public static String noNetworkMessage = "无网络连接";

    /**
     * Starts at 2, which is the same value as stateOnline and statePending.
     */
    public static int netState = 2;

    public static String pendingData = "";
}
