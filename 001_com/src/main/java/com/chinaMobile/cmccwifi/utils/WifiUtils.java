/*
 * Static helpers over WifiManager and ConnectivityManager that read the current Wi-Fi state,
 * classify networks by security, build and edit saved network configurations, and start
 * connections. Security is reduced to one of four labels, WEP, PSK, EAP or Open, taken from a scan
 * result's capabilities string. applySecurity turns a label into key-management bits and keys, and
 * matchesSecurity tests a saved configuration against a label. The connect methods find a scan
 * entry, reuse a saved configuration whose SSID and security match or add one built from the scan
 * entry, then enable it and request a reconnect. SSIDs are mostly compared unquoted, so saved
 * SSIDs go through stripQuotes first, and the hotspot helpers reach hidden WifiManager methods
 * through reflection, falling back to null, false or no change when a call fails.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class WifiUtils {
    public static int retryLimit = 11;
    /**
     * Bytes per second from the last finished measureDownloadSpeed download; only its callback
     * writes it, and later calls return it.
     */
    private static long downloadSpeed;

    private static String downloadUrl = "http://apps.wandoujia.com/apps/com.google.android.apps.hangoutsdialer/download";

    /**
     * Turns the Wi-Fi radio on. If the hidden getWifiApState method exists and reports the
     * enabling or enabled hotspot state, setWifiApEnabled(null, false) is invoked first. The three
     * caught reflection failures are printed and the radio is still switched on; the result is
     * setWifiEnabled(true)'s.
     */
    public static boolean enableWifi(WifiManager wm)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            RunLogCat.e("WLANUtils", "SDK target 8");
            Method method = findDeclaredMethod(wm, "getWifiApState");
            if (method != null)
            {
                try {
                    RunLogCat.e("WLANUtils", "getWifiApState");
                    Object state = method.invoke(wm, new Object[0]);
                    if (state != null) {
                        // The hotspot state codes are read from WifiManager's own fields by name,
                        // and the second argument is used only when that read fails.
                        int enablingVal = getWifiConstant("WIFI_AP_STATE_ENABLING",2);
                        int enabledVal = getWifiConstant("WIFI_AP_STATE_ENABLED", 3);
                        int current = ((Integer)state).intValue();
                        RunLogCat.e("WLANUtils", "WifiApState is " + current);
                        if ((current == enablingVal) || (current == enabledVal)) {
                            // findDeclaredMethod returns the first method of this name whatever
                            // its parameters, so the two-argument form must be the one found; a
                            // mismatch throws IllegalArgumentException, which is caught below.
                            Method imethod = findDeclaredMethod(wm,"setWifiApEnabled");
                            if (imethod != null) {
                                RunLogCat.e("WLANUtils", "setWifiApEnabled false");
                                imethod.invoke(wm, new Object[] { null, Boolean.valueOf(false) });
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return wm.setWifiEnabled(true);
    }

    public static boolean disableWifi(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return wm.setWifiEnabled(false);
    }

    /**
     * Linear search over the methods declared by the manager's runtime class itself, so inherited
     * methods are not found; returns the first with the name, or null.
     */
    private static Method findDeclaredMethod(WifiManager mgr, String methodName)
    {
        Method[] methods = mgr.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Value of a static int field of WifiManager looked up by name through reflection, or
     * defaultVal when the lookup or read throws any of the four caught exceptions.
     */
    private static int getWifiConstant(String name, int defaultVal)
    {
        try {
            Field field = WifiManager.class.getDeclaredField(name);
            if (field != null) {
                return field.getInt(null);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    /**
     * Removes one pair of enclosing double quotes, the form WifiConfiguration and WifiInfo use for
     * SSIDs; null or empty gives "". Example: a value with quotes at both ends around Home becomes
     * Home, plain Home stays Home, and a value with a quote only at the front is returned
     * unchanged, since both ends must be quotes.
     */
    public static String stripQuotes(String text)
    {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        int last = text.length() - 1;
        if ((text.charAt(0) == '"') && (text.charAt(last) == '"')) {
            return text.substring(1, last);
        }

        return text;
    }

    /** An SSID that names no network: empty, or the placeholders Android reports while none is known. */
    public static boolean isInvalidSsid(String ssid) {
        return TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid) || "0x".equals(ssid);
    }

    /** Name of the area (province) the phone was last recognised in, "" while none is known. */
    public static String getAreaName(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        if (!(app instanceof com.chinamobile.cmccwifi.manager.CMCCApplication)) {
            return "";
        }
        CMCCManager manager = ((com.chinamobile.cmccwifi.manager.CMCCApplication) app).getCMCCManager();
        // A missing manager or a missing preference object leaves province null, which the next
        // line turns into "".
        String province = manager != null && manager.getMperferce() != null ? manager.getMperferce().lastReconiseProvince : null;
        return province != null ? province : "";
    }

    /**
     * A screen opened straight from outside may come up before the background service has handed
     * the manager over: with no manager yet, the application binds the service again.
     */
    public static void initManager(Context context, CMCCManager manager) {
        if (manager == null && context != null && context.getApplicationContext() instanceof CMCCApplication) {
            ((CMCCApplication) context.getApplicationContext()).restartService(context);
        }
    }

    /**
     * Exact, case-sensitive comparison against three literals and Constant.freeSsid; pass the
     * unquoted SSID, since a quoted one matches none of them.
     */
    public static boolean isCmccSsid(String ssid) {
        return ("CMCC".equals(ssid)) || ("CMCC-EDU".equals(ssid)) || (Constant.freeSsid.equals(ssid)) || ("CMCC-WEB".equals(ssid));
    }

    /**
     * First saved configuration whose unquoted SSID equals ssid and whose key management matches
     * the label derived from security. security may be a label or a full capabilities string: both
     * "[WPA2-PSK-CCMP][ESS]" and "PSK" reduce to PSK. ssid must be non-null; null is returned when
     * nothing matches or the platform returns no list.
     */
    public static WifiConfiguration findConfigBySsidAndSecurity(WifiManager wm, String ssid, String security)
    {
        List<WifiConfiguration> list = wm.getConfiguredNetworks();

        if (list != null) {
            for (WifiConfiguration config : list) {
                String strippedSsid = stripQuotes(config.SSID);
                if ((ssid.equals(strippedSsid)) && (matchesSecurityType(config, security))) return config;
            }
        }
        return null;
    }

    /**
     * Same search as findConfigBySsidAndSecurity, but a null ssid matches nothing instead of
     * throwing, and security goes straight to matchesSecurity, so it must already be WEP, PSK, EAP
     * or Open; any other text matches no configuration.
     */
    public static WifiConfiguration findConfigBySsidNullSafe(WifiManager wm, String ssid,String security)
    {
        List<WifiConfiguration> list = wm.getConfiguredNetworks();

        if (list != null) {
            Iterator<WifiConfiguration> i = list.iterator();
            while (i.hasNext()) {
                WifiConfiguration config = i.next();
                String strippedSsid = stripQuotes(config.SSID);
                if (((ssid != null) && (ssid.equals(strippedSsid))) && (matchesSecurity(config, security))) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * First saved configuration whose unquoted SSID equals ssid, whatever its security; when
     * several share the SSID, the platform's list order decides which one is returned.
     */
    public static WifiConfiguration findConfigBySsid(WifiManager wm, String ssid)
    {
        List<WifiConfiguration> list = wm.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration config : list) {
                if (ssid.equals(stripQuotes(config.SSID))) {
                    return config;
                }
            }

        }

        return null;
    }

    /**
     * Disables every saved configuration with this unquoted SSID, not just the first; the entries
     * stay saved.
     */
    public static void disableNetworkBySsid(WifiManager wm, String ssid)
    {
        List<WifiConfiguration> list = wm.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration config : list) {
                if (ssid.equals(stripQuotes(config.SSID))) {
                    wm.disableNetwork(config.networkId);
                }
            }
        }
    }

    /**
     * Persists the configuration list, then remaps status flags through resetConfigStatus;
     * enableAndReconnect calls this after updating priorities and before enabling the network.
     */
    public static void saveConfigAndResetStatus(WifiManager wm)
    {
        wm.saveConfiguration();
        resetConfigStatus(wm);
    }

    /**
     * Remaps status on each listed configuration: CURRENT becomes ENABLED and DISABLED becomes
     * CURRENT. The else-if moves each entry by one step at most, so an entry that was DISABLED
     * ends as CURRENT, not ENABLED. The edits touch the objects in the returned list, and no
     * updateNetwork call follows.
     */
    public static void resetConfigStatus(WifiManager wm) {
        List<WifiConfiguration> list = wm.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration config : list) {
                if (config.status == WifiConfiguration.Status.CURRENT) {
                    config.status = WifiConfiguration.Status.ENABLED;
                }
                else if (config.status == WifiConfiguration.Status.DISABLED)
                    config.status = WifiConfiguration.Status.CURRENT;
            }
        }
    }

    /**
     * Highest priority among saved configurations, starting from 0 so negative priorities never
     * win, skipping entries whose stored SSID equals excludeSsid; null excludes nothing. Example:
     * priorities 3, 7 and 5 with the 7 excluded give 5. The loop also applies the same status
     * remap as resetConfigStatus to each entry.
     */
    public static int getMaxPriority(WifiManager wm, String excludeSsid)
    {
        int maxPriority = 0;
        List<WifiConfiguration> list = wm.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration config : list) {
                if (config.status == WifiConfiguration.Status.CURRENT) {
                    config.status = WifiConfiguration.Status.ENABLED;
                }
                else if (config.status == WifiConfiguration.Status.DISABLED) {
                    config.status = WifiConfiguration.Status.CURRENT;
                }

                // excludeSsid is compared with the raw, quoted config.SSID; enableAndReconnect
                // passes a configuration's own SSID, which already has that form.
                if (((excludeSsid == null) || (!excludeSsid.equals(config.SSID))) &&
                        (maxPriority < config.priority)) {
                    maxPriority = config.priority;
                }
            }
        }

        return maxPriority;
    }

    /**
     * Removes only the first saved match that findConfigBySsid finds, then saves; a networkId of
     * -1 marks an entry the platform does not hold, and such an entry is skipped.
     */
    public static void removeNetworkBySsid(WifiManager wm, String ssid)
    {
        WifiConfiguration config = findConfigBySsid(wm, ssid);
        if ((config != null) && (config.networkId != -1)) {
            wm.removeNetwork(config.networkId);
            wm.saveConfiguration();
        }
    }

    /**
     * As removeNetworkBySsid, but the match must also pass matchesSecurity for the given label.
     */
    public static void removeNetworkBySsidAndSecurity(WifiManager wifiManager, String ssid, String security)
    {
        WifiConfiguration config = findConfigBySsidNullSafe(wifiManager, ssid,security);
        if ((config != null) && (config.networkId != -1)) {
            wifiManager.removeNetwork(config.networkId);
            wifiManager.saveConfiguration();
        }
    }

    /**
     * True when the scan entry of the joined access point has exactly this SSID and its
     * capabilities contain security as a substring, so "PSK" matches "[WPA2-PSK-CCMP]".
     * getCurrentScanResult compares unquoted SSIDs, so ssid is expected unquoted.
     */
    public static boolean isCurrentScanResultMatch(Context context, String ssid, String security)
    {
        ScanResult result = getCurrentScanResult(context);
        return (result != null) &&
                (result.SSID.equals(ssid)) &&
                (result.capabilities.contains(security));
    }

    /**
     * Both sides are compared unquoted: the connected SSID already is, and ssid is stripped here,
     * so quoted or plain input both work; false while Wi-Fi is not connected.
     */
    public static boolean isConnectedToSsid(Context context, String ssid)
    {
        String currentSSID = getConnectedSsid(context);
        return (currentSSID != null) && (currentSSID.equals(stripQuotes(ssid)));
    }

    /**
     * Same result as getConnectedSsid.
     */
    public static String getCurrentSsid(Context context)
    {
        return getConnectedSsid(context);
    }

    /**
     * Unquoted SSID of the current Wi-Fi connection. Returns null when context is null, when the
     * Wi-Fi network's state is not CONNECTED, or when no connection info or SSID is reported. The
     * value may be one of the placeholders that isInvalidSsid tests for.
     */
    public static String getConnectedSsid(Context context)
    {
        if (context != null) {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifiState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            connManager.getActiveNetworkInfo();
            if (wifiState == NetworkInfo.State.CONNECTED) {
                WifiInfo info = wm.getConnectionInfo();

                if ((info != null) && (info.getSSID() != null)) {
                    return stripQuotes(info.getSSID());
                }
            }
        }
        return null;
    }

    /**
     * True only when an active network exists and its type is TYPE_MOBILE; no active network,
     * Wi-Fi or any other type gives false.
     */
    public static boolean isMobileDataActive(Context context)
    {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }

        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }

        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }

        return false;
    }

    /**
     * Connection info only while the Wi-Fi network is CONNECTED and an SSID is reported; the SSID
     * inside stays in the platform's form, possibly quoted.
     */
    public static WifiInfo getConnectedWifiInfo(Context ctx)
    {
        WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if ((wifiState != null) && (wifiState == NetworkInfo.State.CONNECTED)) {
            WifiInfo info = wm.getConnectionInfo();
            if ((info != null) && (info.getSSID() != null)) {
                return info;
            }
        }
        return null;
    }

    /**
     * ssidOrg must be unquoted and non-null; the reported SSID is stripped before the comparison.
     */
    public static boolean isWifiConnectedTo(WifiManager wm, ConnectivityManager connManager, String ssidOrg)
    {
        NetworkInfo.State wifiState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (wifiState == NetworkInfo.State.CONNECTED) {
            WifiInfo info = wm.getConnectionInfo();
            if ((info != null) && (info.getSSID() != null)) {
                String ssid = info.getSSID();

                if (ssidOrg.equals(stripQuotes(ssid))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * May return null when no network is active.
     */
    public static NetworkInfo getActiveNetworkInfo(Context ctx)
    {
        ConnectivityManager cm =
                (ConnectivityManager)ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo();
    }

    /**
     * Disables the first configuration with this SSID; when that entry's SSID equals the literal
     * tested below, every saved entry of that SSID is disabled as well.
     */
    public static void disableSsidNetwork(WifiManager wm, String ssid)
    {
        WifiConfiguration wifiConfig = findConfigBySsid(wm, ssid);
        if ((wifiConfig != null) && (wifiConfig.networkId != -1)) {
            wm.disableNetwork(wifiConfig.networkId);
            if ("CMCC-AUTO".equals(stripQuotes(wifiConfig.SSID))) {
                disableNetworkBySsid(wm, "CMCC-AUTO");
            }
        }
    }

    /**
     * New configuration for a scanned network: SSID quoted and security taken from the scan
     * capabilities, with no key. Priority and networkId keep their defaults; the connect methods
     * set the priority and add the configuration with addNetwork.
     */
    public static WifiConfiguration buildConfigFromScanResult(ScanResult scanResult)
    {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = quoteSsid(scanResult.SSID);

        applySecurity(wifiConfig, getSecurityType(scanResult), WLANUtils.WEP_PASSWORD_AUTO, null);

        return wifiConfig;
    }

    /**
     * Like buildConfigFromScanResult, but built from the app's scan module and given a password.
     * applySecurity stores the password as the WEP key or PSK, quoted or raw as described there;
     * for EAP and Open the password is not stored.
     */
    public static WifiConfiguration buildConfigFromModule(MScanResultModule scanResult, String password)
    {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = quoteSsid(scanResult.SSID);

        applySecurity(wifiConfig, getModuleSecurityType(scanResult), WLANUtils.WEP_PASSWORD_AUTO, password);

        return wifiConfig;
    }

    /**
     * PEAP configuration: key management from applySecurity, then the EAP fields by API level.
     * Before FROYO the reflective fields get PEAP, quoted identity and password, and MSCHAPV2
     * phase 2. From JELLY_BEAN_MR2 the enterpriseConfig object is filled. Between them only PEAP
     * and the unquoted identity and password are set. The field branches skip an empty userName or
     * password, but enterpriseConfig receives them as given.
     */
    public static WifiConfiguration buildEapConfig(String ssid, String userName, String password)
    {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = quoteSsid(ssid);

        applySecurity(wifiConfig, "EAP", WLANUtils.WEP_PASSWORD_AUTO, null);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            setEapField(wifiConfig, "eap", "PEAP");
            if (!TextUtils.isEmpty(userName)) {
                setEapField(wifiConfig,"identity", quoteSsid(userName));
            }
            if (!TextUtils.isEmpty(password)) {
                setEapField(wifiConfig, "password", quoteSsid(password));
            }
            setEapField(wifiConfig, "phase2", "auth=MSCHAPV2");
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Object enterpriseConfig = CmccWifiUtils.getFieldValue(wifiConfig, "enterpriseConfig");
            if (enterpriseConfig != null) {
                CmccWifiUtils.callPublicMethod(enterpriseConfig, "setEapMethod", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(WifiEnterpriseConfig.Eap.PEAP) });
                CmccWifiUtils.callPublicMethod(enterpriseConfig, "setIdentity", new Class[] { String.class }, new Object[] { userName });
                CmccWifiUtils.callPublicMethod(enterpriseConfig, "setPassword", new Class[] { String.class }, new Object[] { password });
                // The method name contains a trailing space and is passed unchanged to
                // CmccWifiUtils.callPublicMethod.
                CmccWifiUtils.callPublicMethod(enterpriseConfig, "setPhase2Method ", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(WifiEnterpriseConfig.Phase2.MSCHAPV2) });
            }
        }
        else
        {
            setEapField(wifiConfig, "eap", "PEAP");
            if (!TextUtils.isEmpty(userName)) {
                setEapField(wifiConfig,"identity", userName);
            }
            if (!TextUtils.isEmpty(password)) {
                setEapField(wifiConfig, "password", password);
            }
        }

        return wifiConfig;
    }

    /**
     * Clears every allowed-bitset and marks the configuration WPA_EAP plus IEEE8021X, then sets
     * PEAP through the storage of the running API level, with MSCHAPV2 phase 2 in the first two
     * branches. Identity and password are left as they were; setEapIdentity and setEapPassword set
     * them.
     */
    public static void resetToEapSecurity(WifiConfiguration config)
    {
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
        config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            Object eapConfig = CmccWifiUtils.getFieldValue(config, "eap");
            if (eapConfig != null) {
                CmccWifiUtils.callPublicMethod(eapConfig, "setValue", new Class[] { String.class }, new Object[] { "PEAP" });
            }

            Object phase2Config = CmccWifiUtils.getFieldValue(config, "phase2");
            if (phase2Config != null) {
                CmccWifiUtils.callPublicMethod(phase2Config, "setValue", new Class[] { String.class }, new Object[] { quoteSsid("auth=MSCHAPV2") });
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Object enterpriseConfig = CmccWifiUtils.getFieldValue(config, "enterpriseConfig");
            if (enterpriseConfig != null) {
                CmccWifiUtils.callPublicMethod(enterpriseConfig, "setEapMethod", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(WifiEnterpriseConfig.Eap.PEAP) });
                CmccWifiUtils.callPublicMethod(enterpriseConfig, "setPhase2Method ", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(WifiEnterpriseConfig.Phase2.MSCHAPV2) });
            }
        }
        else
        {
            Object eapConfig = CmccWifiUtils.getFieldValue(config, "eap");
            if (eapConfig != null)
                CmccWifiUtils.callPublicMethod(eapConfig, "setValue", new Class[] { String.class }, new Object[] { "PEAP" });
        }
    }

    /**
     * Stores the EAP identity for the API level in use. The reflective branches skip an empty
     * identity and write it quoted; from JELLY_BEAN_MR2 it goes unquoted to
     * enterpriseConfig.setIdentity, even when empty.
     */
    public static void setEapIdentity(WifiConfiguration config, String identity)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            if (!TextUtils.isEmpty(identity)) {
                Object identityConfig = CmccWifiUtils.getFieldValue(config, "identity");
                if (identityConfig != null)
                    CmccWifiUtils.callPublicMethod(identityConfig, "setValue", new Class[] { String.class }, new Object[] { quoteSsid(identity) });
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Object enterpriseConfig = CmccWifiUtils.getFieldValue(config, "enterpriseConfig");
            if (enterpriseConfig != null) {
                CmccWifiUtils.callPublicMethod(enterpriseConfig, "setIdentity", new Class[] { String.class }, new Object[] { identity });
            }
        }
        else if (!TextUtils.isEmpty(identity)) {
            Object identityConfig = CmccWifiUtils.getFieldValue(config, "identity");
            if (identityConfig != null)
                CmccWifiUtils.callPublicMethod(identityConfig, "setValue", new Class[] { String.class }, new Object[] { quoteSsid(identity) });
        }
    }

    /**
     * Stores the EAP password the same way as setEapIdentity stores the identity: quoted and
     * skipped when empty in the reflective branches, and passed as is to
     * enterpriseConfig.setPassword from JELLY_BEAN_MR2.
     */
    public static void setEapPassword(WifiConfiguration config, String password)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            if (!TextUtils.isEmpty(password)) {
                Object passwordConfig = CmccWifiUtils.getFieldValue(config, "password");
                if (passwordConfig != null)
                    CmccWifiUtils.callPublicMethod(passwordConfig, "setValue", new Class[] { String.class }, new Object[] { quoteSsid(password) });
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Object enterpriseConfig = CmccWifiUtils.getFieldValue(config, "enterpriseConfig");
            if (enterpriseConfig != null) {
                CmccWifiUtils.callPublicMethod(enterpriseConfig, "setPassword", new Class[] { String.class }, new Object[] { password });
            }
        }
        else if (!TextUtils.isEmpty(password)) {
            Object passwordConfig = CmccWifiUtils.getFieldValue(config, "password");
            if (passwordConfig != null)
                CmccWifiUtils.callPublicMethod(passwordConfig, "setValue", new Class[] { String.class }, new Object[] { quoteSsid(password) });
        }
    }

    /**
     * Names the EAP method of a saved configuration. From JELLY_BEAN_MR2 the value from
     * enterpriseConfig.getEapMethod is turned into trimmed text and mapped: "0" gives PEAP, "4"
     * gives SIM and anything else gives Other, while a missing object or value gives null. Older
     * builds return the raw text of the reflective eap field.
     */
    public static String getEapMethod(WifiConfiguration config)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Object enterpriseConfig = CmccWifiUtils.getFieldValue(config, "enterpriseConfig");
            if (enterpriseConfig != null) {
                Object value = CmccWifiUtils.callPublicMethod(enterpriseConfig, "getEapMethod", null, null);
                if (value != null) {
                    RunLogCat.e("WLANUtils", "eapMethod= " + value);
                    if ("0".equals(value.toString().trim())) {
                        return "PEAP";
                    }
                    if ("4".equals(value.toString().trim())) {
                        return "SIM";
                    }
                    return "Other";
                }
            }
            return null;
        }
        return getEapField(config,"eap");
    }

    public static String getValidIdentity(WifiConfiguration config)
    {
        String identity = readEapIdentity(config);
        if (identity != null) {
            int n = identity.length();
            if ((n <= 0) || (n <= 20) || (!identity.contains("@"))) {
                return identity;
            }
        }
        return null;
    }

    /**
     * Identity from enterpriseConfig.getIdentity on JELLY_BEAN_MR2 and later, else the text of the
     * reflective identity field; null when neither can be read.
     */
    private static String readEapIdentity(WifiConfiguration config)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Object enterpriseConfig = CmccWifiUtils.getFieldValue(config, "enterpriseConfig");
            if (enterpriseConfig != null) {
                Object value = CmccWifiUtils.callPublicMethod(enterpriseConfig, "getIdentity", null, null);
                if (value != null) {
                    RunLogCat.e("WLANUtils", "identity= " + value);
                    return value.toString();
                }
            }
            return null;
        }
        return getEapField(config, "identity");
    }

    /**
     * Maps capabilities to a label by walking the array from its end, so EAP is tested first, then
     * PSK, then WEP, and anything else is Open; a null scan result gives "". Example:
     * "[WPA-EAP-TKIP][WPA2-PSK-CCMP]" gives EAP, "[WEP][ESS]" gives WEP and "[ESS]" gives Open.
     */
    public static String getSecurityType(ScanResult scanResult)
    {
        if (scanResult == null) {
            return "";
        }

        String caps = scanResult.capabilities;

        String[] securityModes = { "WEP", "PSK", "EAP" };
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (caps.contains(securityModes[i])) {
                return securityModes[i];
            }
        }

        return "Open";
    }

    /**
     * Same mapping applied to a raw string, which must be non-null. A label maps to itself, e.g.
     * "PSK" stays PSK, and "Open" contains none of the three and so also gives Open.
     */
    public static String getSecurityTypeFromCapabilities(String skuCapabilities)
    {
        String caps = skuCapabilities;

        String[] securityModes = { "WEP", "PSK", "EAP" };
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (caps.contains(securityModes[i])) {
                return securityModes[i];
            }
        }

        return "Open";
    }

    /**
     * Same mapping for the app's scan module; unlike getSecurityType, it has no null guard for the
     * module or its capabilities.
     */
    public static String getModuleSecurityType(MScanResultModule scanResult)
    {
        String caps = scanResult.capabilities;

        String[] securityModes = { "WEP", "PSK", "EAP" };
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (caps.contains(securityModes[i])) {
                return securityModes[i];
            }
        }

        return "Open";
    }

    /**
     * Resets the five allowed-bitsets, then sets key management, plus the key for WEP and PSK,
     * from a security label; a null or empty label counts as Open. wepPasswordType selects how a
     * WEP key is encoded. A null or empty password leaves wepKeys and preSharedKey untouched,
     * which is how the scan-based builders produce configurations with no key.
     */
    private static void applySecurity(WifiConfiguration wifiConfig, String security, int wepPasswordType, String password)
    {
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();

        if (TextUtils.isEmpty(security)) {
            security = "Open";
        }
        byte securityIndex = -1;
        // Dispatches on the security label through its hashCode, each case confirming with equals,
        // so securityIndex ends as 0 for WEP, 1 for PSK, 2 for EAP and 3 for Open. Any other label
        // leaves securityIndex at -1 and only the cleared bitsets remain.
        switch(security.hashCode()) {
            case 68404 :
                if(security.equals("EAP")) {
                    securityIndex = 2;
                }
                break;
            case 79528 :
                if(security.equals("PSK")) {
                    securityIndex = 1;
                }
                break;
            case 2464362 :
                if(security.equals("Open")) {
                    securityIndex = 3;
                }
                break;
            case 85826 :
                if(security.equals("WEP")) {
                    securityIndex = 0;
                }
                break;
        }
        switch(securityIndex) {
            case 0 :
                if (!TextUtils.isEmpty(password)) {
                    // wepPasswordType 0 auto-detects: a 10, 26 or 58 character hex key is stored
                    // raw and anything else is quoted as ASCII. wepPasswordType 1 forces quoting
                    // and any other value stores the password unchanged.
                    if (wepPasswordType == WLANUtils.WEP_PASSWORD_AUTO) {
                        if (isHexWepKey(password))
                            wifiConfig.wepKeys[0] = password;
                        else {
                            wifiConfig.wepKeys[0] = quoteSsid(password);
                        }
                    }
                    else if (wepPasswordType == WLANUtils.WEP_PASSWORD_ASCII) {
                        wifiConfig.wepKeys[0] = quoteSsid(password);
                    } else
                        wifiConfig.wepKeys[0] = password;
                }
                // WEP allows open and shared-key authentication, uses no WPA key management, and
                // sends with key 0.
                wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
                wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
                wifiConfig.wepTxKeyIndex = 0;

                break;
            case 1 :
                if (!TextUtils.isEmpty(password)) {
                    // A 64-character hex PSK is stored raw; anything else, such as an 8-character
                    // passphrase or a 64-character string with a non-hex character, is quoted.
                    if ((password.length() == 64) && (isHexString(password)))
                        wifiConfig.preSharedKey = password;
                    else {
                        wifiConfig.preSharedKey = quoteSsid(password);
                    }
                }
                wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                break;
            case 2 :
                // EAP configurations carry both WPA_EAP and IEEE8021X, the pair that
                // matchesSecurity requires for EAP.
                wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
                wifiConfig.allowedKeyManagement.set(KeyMgmt.IEEE8021X);

                break;
            case 3 : wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
        }
    }

    /**
     * Compares a saved configuration with a scan entry by security label only; the callers check
     * the SSID.
     */
    public static boolean matchesScanResult(WifiConfiguration config, ScanResult result)
    {
        return matchesSecurityType(config, getSecurityType(result));
    }

    /**
     * Tests key-management bits, and keys, against a label. Open and WEP share one bit test: NONE
     * set, and WPA_PSK, WPA_EAP and IEEE8021X clear. WEP additionally needs a non-empty
     * wepKeys[0], so a WEP configuration also satisfies Open. PSK needs WPA_PSK without NONE or
     * IEEE8021X, plus a non-empty preSharedKey. EAP needs WPA_EAP and IEEE8021X without NONE or
     * WPA_PSK. Any other label, "" included, gives false.
     */
    public static boolean matchesSecurity(WifiConfiguration config, String security)
    {

        if ("Open".equals(security)) {
            if ((config.allowedKeyManagement.get(KeyMgmt.NONE))&& (!config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) &&
                    (!config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) && (!config.allowedKeyManagement.get(KeyMgmt.IEEE8021X))) {
                return true;
            }

            return false;
        }

        if ("WEP".equals(security)) {
            if ((config.allowedKeyManagement.get(KeyMgmt.NONE)) && (!config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) &&
                    (!config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) && (!config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) &&
                    (config.wepKeys != null) && (config.wepKeys.length > 0) &&
                    (config.wepKeys[0] != null) && (config.wepKeys[0].length() > 0)) {
                return true;
            }

            return false;
        }

        if ("PSK".equals(security)) {
            if ((!config.allowedKeyManagement.get(KeyMgmt.NONE)) && (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) &&
                    (!config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) && (config.preSharedKey != null) &&
                    (config.preSharedKey.length() > 0)) {
                return true;
            }

            return false;
        }

        if ("EAP".equals(security)) {
            if ((!config.allowedKeyManagement.get(KeyMgmt.NONE)) && (!config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) &&
                    (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) && (config.allowedKeyManagement.get(KeyMgmt.IEEE8021X))) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * skuCapabilities may be a capabilities string or a label; it is reduced to a label before
     * matching.
     */
    public static boolean matchesSecurityType(WifiConfiguration config, String skuCapabilities)
    {
        return matchesSecurity(config, getSecurityTypeFromCapabilities(skuCapabilities));
    }

    /**
     * Wraps a value in double quotes unless both ends already are quotes, the form
     * WifiConfiguration uses for SSIDs and quoted keys; also applied here to EAP identity,
     * password and phase-2 text. Example: Home becomes Home in quotes, an already quoted value is
     * returned unchanged, and null or empty gives "".
     */
    private static String quoteSsid(String ssid)
    {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }

        int last = ssid.length() - 1;
        if ((last >= 0) && ((ssid.charAt(0) != '"') || (ssid.charAt(last) != '"'))) {
            return "\"" + ssid + "\"";
        }

        return ssid;
    }

    /**
     * True for 10, 26 or 58 hex digits; any other length, or any non-hex character, sends the WEP
     * key down the quoted path instead.
     */
    private static boolean isHexWepKey(String key)
    {
        int len = key.length();
        if (((len == 10) || (len == 26) || (len == 58)) && (isHexString(key))) return true;
        return false;
    }

    /**
     * Accepts 0-9, A-F and a-f, walking from the end and stopping at the first other character. An
     * empty string gives true, but both callers check the length first.
     */
    private static boolean isHexString(String s)
    {
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'F')) || ((c >= 'a') && (c <= 'f'))) continue;
            return false;
        }

        return true;
    }

    /**
     * First scan entry whose SSID equals ssid exactly; scan SSIDs are not stripped of quotes here.
     * ssid must be non-null.
     */
    public static ScanResult findScanResultBySsid(List<ScanResult> list, String ssid)
    {
        if (list != null) {
            Iterator<ScanResult> i = list.iterator();
            while (i.hasNext()) {
                ScanResult scanResult = i.next();
                if (ssid.equals(scanResult.SSID)) {
                    return scanResult;
                }
            }
        }

        return null;
    }

    /**
     * True when any scanned SSID is a key of the manager's getOrgSsidCache map. The application
     * context is cast to CMCCApplication without a check, so it must be one. A null list, manager
     * or cache gives false.
     */
    public static boolean containsOrgSsid(Context context,List<ScanResult> list)
    {
        CMCCManager CMCCManager = ((CMCCApplication)context.getApplicationContext()).getCmccManager();
        if ((list != null) && (CMCCManager != null) && (CMCCManager.getOrgSsidCache() != null)) {
            Iterator<ScanResult> i = list.iterator();
            while (i.hasNext()) {
                ScanResult scanResult = i.next();
                if (CMCCManager.getOrgSsidCache().containsKey(scanResult.SSID)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Scan SSIDs are stripped of quotes before comparing, so ssid should be unquoted and non-null.
     */
    public static boolean containsSsid(List<ScanResult> list, String ssid)
    {
        if (list != null) {
            Iterator<ScanResult> i = list.iterator();
            while (i.hasNext()) {
                ScanResult scanResult = i.next();
                if (ssid.equals(stripQuotes(scanResult.SSID))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Every scan entry with this unquoted SSID is checked, so an SSID offered both Open and EAP
     * matches either label; security must be one of the four labels.
     */
    public static boolean containsSsidWithSecurity(List<ScanResult> list, String ssid, String security)
    {
        if (list != null) {
            for (ScanResult scanResult : list) {
                if (ssid.equals(stripQuotes(scanResult.SSID))) {
                    String caps = getSecurityTypeFromCapabilities(scanResult.capabilities);

                    if (security.equals(caps)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Connects to a network from the app's scan module. When the network is not Open and no saved
     * configuration matches its SSID and security, it returns -2 at once; otherwise connectToSsid
     * would build a new configuration, which for such a network carries no key. All other cases
     * return connectToSsid's code.
     */
    public static int reconnectInList(Context context, MScanResultModule scanResult)
    {
        Log.i("WLANUtils", "reconnectInList ssid=" + scanResult.SSID);

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        String security = getSecurityTypeFromCapabilities(scanResult.capabilities);
        WifiConfiguration config = findConfigBySsidNullSafe(wifiManager, scanResult.SSID,security);
        if ((getModuleSecurityType(scanResult) != "Open") && (config == null)) {
            return -2;
        }
        return connectToSsid(context, scanResult.SSID, getModuleSecurityType(scanResult));
    }

    /**
     * Connects to one access point by SSID and BSSID. Returns 1 when already connected with this
     * networkId; 2 once a saved or newly added configuration has been enabled and a reconnect
     * requested; -1 when the scan list has no entry with both SSID and BSSID; -2 when the platform
     * returns no scan list. A 2 means only that the requests were issued, not that the link is up.
     */
    public static int connectToNetwork(Context context, int networkId, String ssid, String bssid)
    {
        Log.i("WLANUtils", "connect  ssid=" + ssid);

        String current = getConnectedSsid(context);
        WifiInfo info = getConnectedWifiInfo(context);

        // networkId is compared with the current connection only here; on the add path below, it
        // is overwritten with addNetwork's id.
        if ((current != null) && (info != null) && (info.getNetworkId() == networkId)) {
            return 1;
        }

        WifiConfiguration wifiConfig = null;
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        ScanResult scanResult = null;
        List<ScanResult> list = wifiManager.getScanResults();
        if (list != null) {
            // Walks the scan list from the end and stops at the first hit, which is the last
            // matching entry in platform order.
            for (int i = list.size() - 1; i >= 0; i--) {
                ScanResult candidate = list.get(i);
                if ((!TextUtils.isEmpty(candidate.SSID)) && (ssid.equals(candidate.SSID)) && (candidate.BSSID.equals(bssid))) {
                    scanResult = candidate;
                    break;
                }
            }

            if (scanResult != null) {
                List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
                if (configList != null) {
                    Iterator<WifiConfiguration> iWifiConfig = configList.iterator();
                    while (iWifiConfig.hasNext()) {
                        WifiConfiguration iterConfig = iWifiConfig.next();
                        // A saved configuration is reused only when its security bits match the
                        // scan entry's label; otherwise a new one is added beside it.
                        if ((ssid.equals(stripQuotes(iterConfig.SSID)))&& (matchesScanResult(iterConfig, scanResult))) {
                            wifiConfig = iterConfig;

                            break;
                        }
                    }
                }

                if (wifiConfig != null) {
                    RunLogCat.e("WLANUtils", "enableNetwork " + ssid);
                    enableAndReconnect(wifiManager, wifiConfig);
                }
                else {
                    WifiConfiguration newConfig = buildConfigFromScanResult(scanResult);
                    // The new configuration gets one more than the highest saved priority; e.g.
                    // with saved priorities 2 and 5 it gets 6.
                    newConfig.priority = (getMaxPriority(wifiManager, null) + 1);
                    networkId = wifiManager.addNetwork(newConfig);
                    RunLogCat.e("WLANUtils", "addNetwork " + ssid);
                    if (networkId != -1)
                    {
                        // enableNetwork with disableOthers true is called again when the first
                        // call reports false, and the second result is ignored; reconnect follows
                        // the same retry-once pattern.
                        if (!wifiManager.enableNetwork(networkId, true)) {
                            wifiManager.enableNetwork(networkId, true);
                        }
                        // On GINGERBREAD_MR1 a hidden reconnectAP method is invoked instead of
                        // reconnect when the manager has one.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
                            if (CmccWifiUtils.hasMethod(wifiManager.getClass().getName(), "reconnectAP", (Class[])null)) {
                                CmccWifiUtils.invokeInstanceMethod(wifiManager, "reconnectAP", null, null);
                            }
                            else if (!wifiManager.reconnect())
                                wifiManager.reconnect();
                        }
                        else if (!wifiManager.reconnect()) {
                            wifiManager.reconnect();
                        }
                        // Saved only after addNetwork gave an id; an id of -1 skips enabling and
                        // saving, but the method still returns 2.
                        wifiManager.saveConfiguration();
                    }
                }
                return 2;
            }

            return -1;
        }

        return -2;
    }

    /**
     * Connects to an SSID with a given security label, expected unquoted and as WEP, PSK, EAP or
     * Open. Returns 1 when already connected to that SSID and the joined access point's scan entry
     * has the same label. Otherwise it returns 2, -1 or -2 as connectToNetwork does, except that
     * scan entries are matched by SSID and label instead of BSSID.
     */
    public static int connectToSsid(Context context, String ssid, String security)
    {
        String current = getConnectedSsid(context);
        ScanResult currentScan = getCurrentScanResult(context);
        if ((current != null) && (current.equals(ssid)) && (currentScan != null) &&
                (getSecurityType(currentScan).equals(security))) {
            return 1;
        }

        ScanResult scanResult = null;
        WifiConfiguration wifiConfig = null;

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> list = wifiManager.getScanResults();
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                ScanResult candidate = list.get(i);
                if ((!TextUtils.isEmpty(candidate.SSID)) && (ssid.equals(candidate.SSID)) &&
                        (getSecurityType(candidate).equals(security))) {
                    scanResult = candidate;

                    break;
                }
            }
            if (scanResult != null) {
                List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
                if (configList != null) {
                    Iterator<WifiConfiguration> iWifiConfig = configList.iterator();
                    while (iWifiConfig.hasNext()) {
                        WifiConfiguration iterConfig = iWifiConfig.next();
                        if ((ssid.equals(stripQuotes(iterConfig.SSID))) && (matchesScanResult(iterConfig, scanResult))) {
                            wifiConfig = iterConfig;
                            break;
                        }
                    }
                }

                if (wifiConfig != null) {
                    RunLogCat.e("WLANUtils", "enableNetwork " + ssid);
                    enableAndReconnect(wifiManager, wifiConfig);
                }
                else {
                    WifiConfiguration newConfig = buildConfigFromScanResult(scanResult);
                    newConfig.priority = (getMaxPriority(wifiManager, null) + 1);
                    int networkId = wifiManager.addNetwork(newConfig);
                    RunLogCat.e("WLANUtils", "addNetwork " + ssid);
                    if (networkId != -1) {
                        if (!wifiManager.enableNetwork(networkId, true)){
                            wifiManager.enableNetwork(networkId, true);
                        }
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1){
                            if (CmccWifiUtils.hasMethod(wifiManager.getClass().getName(), "reconnectAP", (Class[])null))
                                CmccWifiUtils.invokeInstanceMethod(wifiManager, "reconnectAP", null, null);
                            else if (!wifiManager.reconnect())
                                wifiManager.reconnect();
                        }
                        else if (!wifiManager.reconnect()) {
                            wifiManager.reconnect();
                        }
                        wifiManager.saveConfiguration();
                    }
                }
                return 2;
            }

            return -1;
        }

        return -2;
    }

    /**
     * Raises a saved configuration above the others and connects to it. If the highest other
     * priority exceeds 1,000,000, every saved entry is first set to priority 0 and the maximum
     * taken as 0. The target then gets max+1 unless its own priority already exceeds max. Example:
     * others up to 5 with the target at 3 gives 6, and a target at 9 keeps 9. The update is saved
     * and the status flags remapped before enableNetwork runs.
     */
    public static void enableAndReconnect(WifiManager wifiManager, WifiConfiguration wifiConfig)
    {
        int maxPriority = getMaxPriority(wifiManager, wifiConfig.SSID);

        if (maxPriority > 1000000) {
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            if (list != null) {
                Iterator<WifiConfiguration> i = list.iterator();
                while (i.hasNext()) {
                    WifiConfiguration savedConfig = i.next();
                    if (savedConfig.networkId != -1) {
                        // A fresh WifiConfiguration that sets only networkId and priority is sent,
                        // leaving its other fields at their defaults.
                        WifiConfiguration tempConfig = new WifiConfiguration();
                        tempConfig.networkId = savedConfig.networkId;
                        tempConfig.priority = 0;
                        wifiManager.updateNetwork(tempConfig);
                    }
                }
            }
            maxPriority = 0;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.networkId = wifiConfig.networkId;

        // Compared with the priority held by the caller's object; after a reset, that is the value
        // before the reset. Example: others at 1,000,001 with the target at 4: all are reset, max
        // becomes 0, and the target keeps 4 because 4 > 0.
        if (wifiConfig.priority <= maxPriority)
            config.priority = (maxPriority + 1);
        else {
            config.priority = wifiConfig.priority;
        }
        wifiManager.updateNetwork(config);
        saveConfigAndResetStatus(wifiManager);
        if (!wifiManager.enableNetwork(config.networkId, true))
            wifiManager.enableNetwork(config.networkId, true);
        // On GINGERBREAD_MR1, when reconnectAP exists, the method returns after that call and
        // skips reconnect.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (CmccWifiUtils.hasMethod(wifiManager.getClass().getName(), "reconnectAP", (Class[])null)) {
                CmccWifiUtils.invokeInstanceMethod(wifiManager, "reconnectAP", null, null);

                return;
            }
        }
        if (!wifiManager.reconnect())
            wifiManager.reconnect();
    }

    /**
     * Classifies connectivity as 1 (connected), -1 or 0 (no ConnectivityManager, no network list,
     * or nothing connected). The checks run in order. The SSID literal tested first gives 1 when
     * its access point is EAP, or when it is Open and withPortal is set. The fixed SSIDs and any
     * SSID accepted by OrgSsidUtils.isOrgSsid give 1 with withPortal and -1 without it. Other
     * SSIDs fall through to the loop.
     */
    public static int getConnectionStatus(Context context, boolean withPortal)
    {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return 0;
        }

        NetworkInfo[] allNet = connManager.getAllNetworkInfo();
        if (allNet == null) {
            return 0;
        }
        String curSsid = getConnectedSsid(context);
        if (curSsid != null) {
            // getConnectionScanResult supplies the entry; when there is none, getSecurityType
            // gives "", which is neither Open nor EAP.
            if ((curSsid.equals("CMCC")) && ("Open".equals(getSecurityType(getConnectionScanResult(context)))) && (withPortal)) {
                return 1;
            }

            if ((curSsid.equals("CMCC")) && ("EAP".equals(getSecurityType(getConnectionScanResult(context))))) {
                return 1;
            }

            // This SSID gives 1 only with withPortal; without it, the SSID is not in the -1 list
            // below and reaches the loop over all networks.
            if (curSsid.equals("CMCC-AUTO") && (withPortal)){
                return 1;
            }

            if (((curSsid.equals("CMCC")) || (curSsid.equals(Constant.freeSsid))
                    || (curSsid.equals("CMCC-WEB")) || (curSsid.equals("CMCC-EDU")) || (OrgSsidUtils.isOrgSsid(context, curSsid)))
                    && (withPortal)) {
                return 1;
            }

            if ((curSsid.equals("CMCC")) ||(curSsid.equals(Constant.freeSsid))
                    || (curSsid.equals("CMCC-WEB")) || (curSsid.equals("CMCC-EDU")) || (OrgSsidUtils.isOrgSsid(context, curSsid))) {
                RunLogCat.e("WLANUtils", "cmcc connect not login");
                return -1;
            }

        }

        // Any network in getAllNetworkInfo that reports connected, Wi-Fi or otherwise, gives 1.
        for (NetworkInfo info : allNet) {
            if (info.isConnected()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Sets a reflective EAP field object through its setValue(String); a missing field is skipped
     * without notice.
     */
    private static void setEapField(WifiConfiguration config, String fieldName, String value) {
        Object field = CmccWifiUtils.getFieldValue(config, fieldName);
        if (field != null)
            CmccWifiUtils.callPublicMethod(field, "setValue", new Class[] { String.class }, new Object[] { value });
    }

    /**
     * Reads such a field through its value() method; null when the field or its value is missing.
     */
    private static String getEapField(WifiConfiguration config, String fieldName)
    {
        String value = null;
        Object field = CmccWifiUtils.getFieldValue(config, fieldName);
        if (field != null) {
            Object valObj = CmccWifiUtils.callPublicMethod(field, "value", null, null);
            if (valObj != null) {
                value = valObj.toString();
            }
        }
        return value;
    }

    /**
     * False for null; otherwise true only when the capabilities contain none of EAP, PSK or WEP.
     */
    public static boolean isOpenNetwork(ScanResult scanResult) {
        if (scanResult == null) {
            return false;
        }

        return "Open".equals(getSecurityType(scanResult));
    }

    public static ScanResult getCurrentScanResult(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<ScanResult> scanList = wifiManager.getScanResults();
        NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // Returns null early only when the scan list is null or empty and Wi-Fi is not connected;
        // while connected, the search below still runs.
        if (((scanList == null) || (scanList.size() <= 0)) && ((wifiState == null) || (wifiState != NetworkInfo.State.CONNECTED))) {
            return null;
        }

        ScanResult returnResult = null;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            try {
                String connectedSsid = stripQuotes(wifiInfo.getSSID());
                String bssid = wifiInfo.getBSSID();

                // The entry of the access point joined: its SSID (scan SSIDs are compared
                // unquoted) and BSSID, as networks of one SSID and other security stand side by side.
                for (ScanResult result : scanList) {
                    if (connectedSsid.equals(result.SSID) && bssid.equals(result.BSSID)) {
                        // There is no break, so when several entries match, the last one in the
                        // list is kept.
                        returnResult = result;

                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnResult;
    }

    /**
     * Like getCurrentScanResult, but with no early exit on connection state, and with scan SSIDs
     * also unquoted before comparing. Returns the last entry matching both SSID and BSSID, or
     * null. An exception raised in the try block, such as from a missing scan list or BSSID, is
     * printed and yields null.
     */
    public static ScanResult getConnectionScanResult(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifiManager.getConnectionInfo();
        ScanResult returnResult = null;
        if (info != null) {
            try {
                List<ScanResult> list = wifiManager.getScanResults();
                String connectedSsid = stripQuotes(info.getSSID());
                String connectedBssid = info.getBSSID();

                for (ScanResult result : list) {
                    String resultSSID = stripQuotes(result.SSID);
                    if (connectedSsid.equals(resultSSID)) {
                        if (connectedBssid.equals(result.BSSID)) {
                            returnResult = result;
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnResult;
    }

    /**
     * True while the radio is enabling or enabled; the disabling, disabled and unknown states give
     * false.
     */
    public static boolean isWifiEnabledOrEnabling(Context context) {
        WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = manager.getWifiState();
        if ((WifiManager.WIFI_STATE_ENABLING == wifiState) || (WifiManager.WIFI_STATE_ENABLED == wifiState)) {
            return true;
        }
        return false;
    }

    /**
     * Requests Wi-Fi only when it is not already enabled or enabling; returns true in that case,
     * otherwise setWifiEnabled's result.
     */
    public static boolean ensureWifiEnabled(Context ctx, WifiManager wm)
    {
        return (isWifiEnabledOrEnabling(ctx)) || (wm.setWifiEnabled(true));
    }

    /**
     * True when the joined access point's scan entry has exactly the SSID literal used here and an
     * EAP label; the entry's SSID is compared unstripped.
     */
    public static boolean isCmccEapConnected(Context context)
    {
        ScanResult scanResult = getConnectionScanResult(context);
        return (scanResult != null) && ("CMCC".equals(scanResult.SSID)) && ("EAP".equals(getSecurityType(scanResult)));
    }

    /**
     * True when the joined access point's scan entry has either of the two SSID literals here and
     * an Open label.
     */
    public static boolean isCmccOpenConnected(Context context)
    {
        ScanResult scanResult = getConnectionScanResult(context);
        return (scanResult != null) && (("CMCC".equals(scanResult.SSID)) || ("CMCC-WEB".equals(scanResult.SSID))) && ("Open".equals(getSecurityType(scanResult)));
    }

    /**
     * Same test as isCmccOpenConnected, but the SSID comes from the live connection, the entry
     * from getCurrentScanResult, and the label from the capabilities string directly.
     */
    public static boolean isCmccOpenPortal(Context context)
    {
        String ssid = getConnectedSsid(context);
        ScanResult scanResult = getCurrentScanResult(context);
        boolean isCmccOpenConnected = ("CMCC".equals(ssid)) && (scanResult != null) && ("Open".equals(getSecurityTypeFromCapabilities(scanResult.capabilities)));

        boolean isWebOpenConnected = ("CMCC-WEB".equals(ssid)) && (scanResult != null) && ("Open".equals(getSecurityTypeFromCapabilities(scanResult.capabilities)));

        return (isCmccOpenConnected) || (isWebOpenConnected);
    }

    /**
     * ssid is compared with the scan entry's SSID as is, so pass it unquoted; a null ssid gives
     * false.
     */
    public static boolean isOpenConnectedTo(Context context, String ssid)
    {
        ScanResult scanResult = getConnectionScanResult(context);
        return (scanResult != null) && (ssid != null) && (ssid.equals(scanResult.SSID)) && ("Open".equals(getSecurityType(scanResult)));
    }

    /**
     * Asks the manager's connection-state object about each of two SSIDs and returns true when
     * either reports connected; the manager and its state object must be non-null.
     */
    public static boolean isCmccConnected(Context context, CMCCManager CMCCManager)
    {
        boolean isCmccConnected = CMCCManager.getCmccState().getmConnState().isConnected(context, "CMCC");
        boolean isWebConnected = CMCCManager.getCmccState().getmConnState().isConnected(context, "CMCC-WEB");

        return (isCmccConnected) || (isWebConnected);
    }

    /**
     * Same pattern as isCmccConnected for two other SSIDs; both queries run before the result is
     * combined.
     */
    public static boolean isCmccEduOrWebConnected(Context context, CMCCManager CMCCManager)
    {
        boolean isWebConnected = CMCCManager.getCmccState().getmConnState().isConnected(context, "CMCC-WEB");
        return (CMCCManager.getCmccState().getmConnState().isConnected(context, "CMCC-EDU")) || (isWebConnected);
    }

    /**
     * Label for the current link: "GPRS" when a mobile network is active, otherwise the unquoted
     * Wi-Fi SSID, or null when Wi-Fi is not connected.
     */
    public static String getNetworkType(Context context) {
        if (isMobileDataActive(context)) {
            return "GPRS";
        }

        return getConnectedSsid(context);
    }

    /**
     * DHCP DNS servers as dotted text. Each int holds the address low byte first, so the octets
     * come from shifting by 0, 8, 16 and 24 bits and masking with 0xFF; the mask also removes sign
     * extension when the top byte is 128 or more. Example: 0x0101A8C0 gives 192.168.1.1. An unset
     * server reads 0 and gives 0.0.0.0.
     */
    public static String[] getDnsAddresses(Context context)
    {
        WifiManager wifi = (WifiManager)context.getSystemService(context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi.getDhcpInfo();
        int dns1Int = dhcpInfo.dns1;
        int dns2Int = dhcpInfo.dns2;

        String dns1 = String.format("%d.%d.%d.%d"
                , new Object[] { Integer.valueOf(dns1Int & 0xFF)
                        , Integer.valueOf(dns1Int >> 8 & 0xFF)
                        , Integer.valueOf(dns1Int >> 16 & 0xFF)
                        , Integer.valueOf(dns1Int >> 24 & 0xFF) });

        String dns2 = String.format("%d.%d.%d.%d"
                , new Object[] { Integer.valueOf(dns2Int & 0xFF)
                        , Integer.valueOf(dns2Int >> 8 & 0xFF)
                        , Integer.valueOf(dns2Int >> 16 & 0xFF)
                        , Integer.valueOf(dns2Int >> 24 & 0xFF) });

        String[] dns = new String[2];
        dns[0] = dns1;
        dns[1] = dns2;
        CmccWifiUtils.logMessage("WLANUtils getDNSAddr dns1=" + dns1 + " | dns2=" + dns2);
        return dns;
    }

    /**
     * SSID at index 0 and BSSID at index 1, both as the platform reports them, so the SSID may be
     * quoted; a missing value becomes "".
     */
    public static String[] getSsidAndBssid(Context context)
    {
        WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String bssid;
        if (info.getBSSID() != null) {
            bssid = info.getBSSID();
        }
        else {
            bssid = "";
        }
        String ssid;
        if (info.getSSID() != null) {
            ssid = info.getSSID();
        }
        else {
            ssid = "";
        }
        CmccWifiUtils.logMessage("WLANUtils getWifiInfo ssid=" + ssid + " | bssid=" + bssid);

        String [] ssidAndBssid = new String[]{ssid,bssid};
        return ssidAndBssid;
    }

    /**
     * Estimates download throughput: it fetches a file into external storage and measures the
     * device-wide received-byte counter from just before the request until the completion
     * callback. The callback stores the figure in downloadSpeed, logs it and deletes the file.
     * This method returns whatever downloadSpeed holds when execute returns; onDownloaded writes
     * the new figure once the download completes.
     */
    public static double measureDownloadSpeed() {
        // Captured as finals so the anonymous callback can compute the time and byte deltas.
        final long startTime = System.currentTimeMillis();
        final long startRxBytes =  TrafficStats.getTotalRxBytes();

        OkHttpUtils.get().url(downloadUrl).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "gson-2.2.1.jar") {

            @Override
            public void onError(Call call, Exception e, int id) {
                RunLogCat.e("DDD", "-----:" + e.toString());
            }

            @Override
            public void onResponse(Object response, int id) {
                onDownloaded((File) response, id);
            }

            public void onDownloaded(File file, int id) {
                RunLogCat.e("DDD", "文件路径：" + file.getAbsolutePath());

                long endTime = System.currentTimeMillis();
                long endRxBytes =  TrafficStats.getTotalRxBytes();
                long elapsedMs = endTime-startTime;
                long receivedBytes = endRxBytes-startRxBytes;
                RunLogCat.e("DDD", "时间：" + elapsedMs + ";流量:" + receivedBytes );
                // Bytes per second: received-byte delta times 1000 over elapsed milliseconds, e.g.
                // 2,048,000 bytes in 4000 ms gives 512,000 B/s. The delta counts all traffic on
                // the device, not only this download, and elapsedMs of 0 would throw
                // ArithmeticException.
                downloadSpeed = (receivedBytes*1000)/elapsedMs;
                // Logged in KiB per second with integer division, so 512,000 B/s shows as 500.
                RunLogCat.e("DDD", "网速:" + downloadSpeed/1024 );
                RunLogCat.e("DDD", ":" + Environment.getExternalStorageDirectory().getAbsolutePath());
                if (file.isFile()) {
                    RunLogCat.e("DDD", "======");
                }
                //删除下载完成的文件
                file.delete();
                Log.i("RunLogCat", "=:" + file.exists());

            }

        });
        return downloadSpeed;
    }

    /**
     * Calls the hidden isWifiApEnabled method through reflection; any failure, including a missing
     * method, gives false.
     */
    public static boolean isWifiApEnabled(WifiManager wm) {
        //Reflection to use hidden methods
        try {
            Method method = wm.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Turns the hotspot off only when isWifiApEnabled reports it on, passing the current hotspot
     * configuration back to setWifiApEnabled with false; reflection failures are printed and
     * ignored.
     */
    public static void disableWifiAp(WifiManager wm) {
        //Reflection to use hidden methods
        if (isWifiApEnabled(wm)) {
            try {
                Method method = wm.getClass().getMethod("getWifiApConfiguration");
                method.setAccessible(true);
                WifiConfiguration config = (WifiConfiguration) method.invoke(wm);
                Method setApEnabledMethod = wm.getClass()
                        .getMethod("setWifiApEnabled",
                                WifiConfiguration.class, boolean.class);
                setApEnabledMethod.invoke(wm, config, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    // wifi热点的密码
    public static String getWifiApPassword(WifiManager wm) {
        // Pre-shared key of the hotspot configuration, read through getWifiApConfiguration. If the
        // lookup fails, method stays null and the invoke throws into the generic catch, so every
        // failure returns null.
        Method method = null;
        try {
            method = wm.getClass().getMethod("getWifiApConfiguration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WifiConfiguration wifiConfig = (WifiConfiguration) method.invoke(wm);
            return wifiConfig.preSharedKey;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hotspot SSID in the form the configuration stores it, or null on any failure, by the same
     * path as getWifiApPassword.
     */
    public static String getWifiApSsid(WifiManager wm) {
        Method method = null;

        try {
            method = wm.getClass().getMethod("getWifiApConfiguration");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ssid = null;
        try {
            WifiConfiguration wifiConfig = (WifiConfiguration) method.invoke(wm);
            ssid = wifiConfig.SSID;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("WLANUtils", "getWifiApSSID -> " + ssid);

        return ssid;
    }
    /**
     * Hotspot configuration from the hidden getWifiApConfiguration, or null when the lookup or
     * call throws.
     */
    public static WifiConfiguration getWifiApConfig(WifiManager wm) {
        WifiConfiguration config = null;
        try {
            Method method = wm.getClass().getMethod("getWifiApConfiguration");
            config = (WifiConfiguration) method.invoke(wm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * True only when the hidden setter returns Boolean true; a null result or any exception gives
     * false.
     */
    public static boolean setWifiApConfig(WifiConfiguration config, WifiManager wm) {
        try {
            Method method = wm.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            Boolean r = (Boolean) method.invoke(wm, config);
            return r != null && r ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares saved SSIDs with ssid wrapped in quotes, so ssid must be given unquoted; an
     * argument that is already quoted matches nothing.
     */
    public static WifiConfiguration findConfigByQuotedSsid(WifiManager mWifiManager, String ssid) {
        List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration network: networks) {
                if(network.SSID.equals("\"" + ssid + "\""))
                {
                    return network;
                }
            }
        }
        return null;
    }

    /**
     * EAP configuration for the SSID literal used here, with WPA_EAP and IEEE8021X set. From
     * LOLLIPOP its EAP method is SIM, with no identity or password; older builds get key
     * management only.
     */
    public static WifiConfiguration createCmccConfig()
    {
        WifiConfiguration cmccConfig = new WifiConfiguration();
        cmccConfig.SSID = quoteSsid("CMCC");

        applySecurity(cmccConfig, "EAP", WLANUtils.WEP_PASSWORD_AUTO, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cmccConfig.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.SIM);
        return cmccConfig;
    }
}
