package com.chinamobile.cmccwifi.define;

import com.chinamobile.cmccwifi.utils.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings and mutable state shared through static fields.
 */
public class Constant {

    public static interface MSG {

    }

    public static String freeSsid = "CMCC-FREE";
    public static String freeWlanTitle = "中国移动免费WLAN";
    /**
     * Read from the WLAN properties when the class loads, so the property must already be
     * available then.
     */
    public static final String scoreHost = PropertiesUtil.getWlanProperty("SCORE_HOST");

    public static boolean debugMode = false;

    public static final String wlanServiceUrl = PropertiesUtil.getWlanProperty("WLANSERVICE_URL") + "/wlan/WlanService";

    public static long lastCheckTime = 0;
    public static long startTime = 0;

    /**
     * Levels 13 to 18 map to 3500 down to 1000, falling by 500 per level.
     */
    private static Map<Integer, Integer> signalThresholds;

    static {
        signalThresholds = new HashMap<Integer, Integer>();
        signalThresholds.put(18, 1000);
        signalThresholds.put(17, 1500);
        signalThresholds.put(16, 2000);
        signalThresholds.put(15, 2500);
        signalThresholds.put(14, 3000);
        signalThresholds.put(13, 3500);
    }

    /**
     * 按信号等级取阈值，未登记的等级返回3500
     */
    public static int getThreshold(int signalLevel) {
        // For example, level 15 gives 2500, while level 12 or 19 is not listed and gets the
        // default.
        Integer threshold = signalThresholds.get(signalLevel);
        if (threshold == null)
            return 3500;
        return threshold;
    }

    public static String broadcastAction = "Geek_BROADCAST_ACTION";

    public static boolean isOnline = false;
    public static boolean isEnabled = true;
    public static String currentUser = "";
    public static boolean isReady = true;

    public static final String[] freePackageCodes = {"00001", "00002", "00003", "00004","00005","00006","00007"};
    public static final String[] timePackageCodes = {"00011", "00012", "00013"};
    public static final String[] flowPackageCodes = {"00015", "00016", "00017", "00018", "00019", "00020"};


    /** SSID of the free WLAN (the server's client config may replace it). */
    public static String CMCC_FREE = "CMCC-FREE";
    public static final String CMCC_FREE_NAME = "中国移动免费WLAN";
    /** Free SSID and its display name as the free-SSID config delivers them. */
    public static String CMCC_FREE_SSID = "CMCC-FREE";
    public static String CMCC_FREE_SSID_NAME = "中国移动免费WLAN";
    public static String FREE_SSID = "CMCC-FREE";
    public static String FREE_SSID_NAME = "中国移动免费WLAN";
    public static final String FREE_SSID_DESCRIPTION = "免费体验中国移动WLAN";
    public static final String FREE_SSID_HINT = "连接后可免费上网一段时间";
    /** SSID of the free WiFi whose settings are stored in their own rows. */
    public static final String FREE_WIFI_SSID = "FreeWiFi-CMCC";
    /** The SSID the client logs in to by default. */
    public static final String LOGIN_SSID = "CMCC";
    /** Remaining free time in ms, as the server last reported it; 0 for unknown. */
    public static long FREE_TIME = 0;
    public static long FREE_TIME_LIMIT = 0;
    public static long FREE_ONLINE_TIMEOUT = 0;
    /** Time in ms an organisation SSID may stay online; 0 for no limit. */
    public static long ORG_TIME = 0;
    public static final String DEFAULT_WLANSERVICE_URL = PropertiesUtil.getWlanProperty("WLANSERVICE_URL");
    public static final String DEFAULT_WLAN_SERVICE_URL = DEFAULT_WLANSERVICE_URL;
    /** Set once the stored values were re-encrypted by a database upgrade. */
    public static boolean ENCRIPT_IN_VERSIONCODE = false;
    /** Set when the SSID list must be downloaded again. */
    public static boolean IS_UPDATE_SSID = false;
}
