/*
 * Receives system Wi-Fi, connectivity, scan, airplane-mode and unlock broadcasts plus the app's
 * own timeout actions, and passes each one to the matching registered listener lists. On every
 * delivery onReceive refreshes the context, fills the system services and the app manager if they
 * are still missing, then dispatches by action. Each handler notifies listeners while holding that
 * list's lock. The receiver also remembers the SSID of the last connected network in
 * new_cmcc_all_conneced, so disconnect callbacks can name the network just left. On connect and
 * disconnect it posts or clears status-bar notifications.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.newui.ForegroundActivity;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

import java.util.ArrayList;
import java.util.List;

public class DetectorWifiReceiver extends BroadcastReceiver {

    private static final String tag = "DetectorWifiReceiver";
    private static final String tag2 = "DetectorWifiReceiver_add_remove";
    /**
     * Custom action strings that onReceive compares with each incoming intent's action.
     */
    public static final String ACTION_CONNECT_TIMEOUT ="g3wlan.operator.connect.timeout";
    /**
     * Same string as WifiManager.NETWORK_STATE_CHANGED_ACTION, which onReceive uses directly.
     */
    public static final String ACTION_NETWORK_WIFI_STATE_CHANGE ="android.net.wifi.STATE_CHANGE";
    public static final String ACTION_WLANENABLE_TIMEOUT ="g3wlan.operator.enablewlan.timeout";
    public static final String ACTION_SCAN_TIMEOUT ="g3wlan.operator.scan.timeout";

    /**
     * Context of the most recent broadcast, replaced on every onReceive.
     */
    private Context mcontext;
    /**
     * SSID of the network last seen connected; a disconnect passes it to listeners and then resets
     * it to null.
     */
    private String new_cmcc_all_conneced = null;

    /**
     * Each listener list is also its own lock: add, remove and dispatch all synchronize on the
     * list, and add skips listeners already present.
     */
    private List<WLANEnableListener> onWLANEnabledList = new ArrayList<WLANEnableListener>();
    private List<WLANDisableListener> onWLANDisabledList = new ArrayList<WLANDisableListener>();
    private List<WLANScanListener> onScanList = new ArrayList<WLANScanListener>();
    private List<WLANConnectivityListener> onWLANDConnectivityList = new ArrayList<WLANConnectivityListener>();
    private List<WLANSupplicantListener> onWLANSupplicantListener = new ArrayList<WLANSupplicantListener>();
    private List<WLANAirPlaneModelListener> onWLANAirPlaneModelListener = new ArrayList<WLANAirPlaneModelListener>();

    private List<ScrenOnListener> onScrenOnListener = new ArrayList<ScrenOnListener>();

    /**
     * Filled on the first broadcast, because the receiver has no context before onReceive.
     */
    private WifiManager mWifiManager = null;
    private ConnectivityManager mCM = null;
    private CMCCManager mCmccManager = null;


    /**
     * Seeds the remembered SSID only when WLANUtils.isCMCCHumanSSID accepts it; otherwise it stays
     * null until a connect event.
     */
    public DetectorWifiReceiver(String current_conneced) {
        if (WLANUtils.isCMCCHumanSSID(current_conneced)) {
            new_cmcc_all_conneced = current_conneced;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mcontext = context;
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mcontext
                    .getSystemService(Context.WIFI_SERVICE);
        }

        if (mCM == null) {
            mCM = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (mCmccManager == null) {
            // Requires the application object to be a CMCCApplication, or the cast throws.
            mCmccManager = ((CMCCApplication) context.getApplicationContext())
                    .getCMCCManager();
        }

        // Actions not matched below have no effect. The first comparisons call equals on the
        // action itself, while the last two put the constant first.
        String action = intent.getAction();
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            on_CONNECTIVITY_ACTION(intent, context);
        } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            on_WIFI_STATE_CHANGED_ACTION();
        } else if (action.equals(ACTION_CONNECT_TIMEOUT)) {
            on_ACTION_CONNECT_TIMEOUT();
        } else if (action.equals(ACTION_SCAN_TIMEOUT)) {
            on_ACTION_SCAN_TIMEOUT();
        } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            on_SCAN_RESULTS_AVAILABLE_ACTION();
        } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            on_airplane_mode_action(intent);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            on_scren_unLock_action();
        } else if(ACTION_WLANENABLE_TIMEOUT.equals(action)){
            onWlanEnableTimeout();
        }
    }

    /* 网络状态变化：连接和断开事件都可以处理 */
    private void on_CONNECTIVITY_ACTION(Intent intent, Context context) {


        // Only NetworkInfo extras of Wi-Fi type are acted on; a missing extra or another network
        // type just clears the safety notification.
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        if (networkInfo != null && wifiInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            Utils.writeLog("on_CONNECTIVITY_ACTION networkInfo.getState()=" + networkInfo.getState().toString());

            // While connecting, each connectivity listener gets the readable SSID and the BSSID
            // that WifiManager reports at this moment.
            if (NetworkInfo.State.CONNECTING.equals(networkInfo.getState())) {
                synchronized (onWLANDConnectivityList) {
                    for (int i = 0; i < onWLANDConnectivityList.size(); i++) {
                        onWLANDConnectivityList.get(i).connetingWifi(WLANUtils.getHumanReadableSsid(wifiInfo.getSSID()),
                                wifiInfo.getBSSID());
                    }
                }
            }
            // 连上热点
            else if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                // The readable SSID is remembered unless it is the "<unknown ssid>" placeholder,
                // which keeps the previous value; a null SSID clears it.
                String humanReableSSID = WLANUtils.getHumanReadableSsid(wifiInfo
                        .getSSID());
                wifiInfo.getIpAddress();
                if (humanReableSSID != null) {
                    if (!"<unknown ssid>".equals(humanReableSSID)) {
                        new_cmcc_all_conneced = humanReableSSID;
                    }
                    Utils.writeLog("CONNECTED wifi humanReableSSID="
                            + humanReableSSID + " | equals <unknown ssid> = "
                            + "<unknown ssid>".equals(humanReableSSID));
                } else {
                    new_cmcc_all_conneced = null;
                }

                // 连上CMCC-AUTO或CMCC热点
                if ("CMCC-AUTO".equals(humanReableSSID) || "CMCC".equals(humanReableSSID)) {

                    // For either of the two fixed SSIDs, the problem notification is cleared and a
                    // success one is posted; $SSID and $ssid become the SSID and $time the current
                    // clock time, e.g. 14:05 gives 14时05分.
                    String ssid = WLANUtils.getHumanReadableSsid(wifiInfo
                            .getSSID());
                    String desc = context
                            .getString(R.string.notify_find_cmcc_and_logined_desp)
                            .replace("$SSID", ssid);
                    Intent zs = new Intent(context, ForegroundActivity.class);
                    zs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent contentIntent = PendingIntent.getActivity(mcontext, 0, intent, 0);

                    String time = Utils.formatTime(System.currentTimeMillis(),
                            "HH时mm分");
                    String tick = context.getString(R.string.notify_find_cmcc_and_logined).replace("$time", time).replace("$ssid", ssid);
                    NotificationHelper.clearNotification(context, R.drawable.status_bar_switch_apps_wifi_problem);
                    // No notification is posted when the manager is unavailable; the real-time
                    // protection preference is passed on to the helper.
                    if (mCmccManager != null) {
                        NotificationHelper.handleSuccessNotify(context, tick, desc,
                                mCmccManager.getMperferce().is_realtime_protection_on);
                    }


                }

                // 连上其他非CMCC热点
                if (WLANUtils.isCMCCHumanSSID(humanReableSSID) || RoamingTools.isRoamingSSID(humanReableSSID)) {

                } else {
                    // Reached for SSIDs that isCMCCHumanSSID rejects and that are not roaming
                    // SSIDs; these get a different success notification.
                    String ssid = WLANUtils.getHumanReadableSsid(wifiInfo.getSSID());
                    String desc = context.getString(R.string.notify_find_cmcc_and_logined_desp).replace("$SSID", ssid);
                    Intent zs = new Intent(context, ForegroundActivity.class);
                    zs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent contentIntent = PendingIntent.getActivity(mcontext, 0, intent, 0);

                    String tick = context.getString(R.string.normal_wifi_protecting);
                    if (mCmccManager != null) {
                        Utils.writeLog("background NotificationHelper.handleMyWiFiSuccessNotify");
                        NotificationHelper.handleMyWiFiSuccessNotify(context, tick, desc,
                                                mCmccManager.getMperferce().is_realtime_protection_on);
                    }
                }


                // Connectivity listeners are told after the notifications, with the readable SSID,
                // which can be the unknown placeholder.
                synchronized (onWLANDConnectivityList) {
                    for (int i = 0; i < onWLANDConnectivityList.size(); i++) {
                        onWLANDConnectivityList.get(i).connetedWifi(humanReableSSID,
                                wifiInfo.getBSSID());
                    }
                }

            }
            // 断开热点
            else if (NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState())) {


                // The name sent on disconnect comes from the remembered SSID, not from WifiInfo,
                // and is empty when nothing is remembered. E.g. after connecting to "HomeNet", a
                // disconnect reports "HomeNet" and a repeated disconnect reports "".
                String desconnectedSSID = "";

                Utils.writeLog("CONNECTED wifi desconnectedSSID=" +
                        new_cmcc_all_conneced + " | equals <unknown ssid> = " +
                        "<unknown ssid>".equals(desconnectedSSID));

                if (new_cmcc_all_conneced != null) {
                    desconnectedSSID = new_cmcc_all_conneced;
                    Utils.writeLog("CONNECTED wifi desconnectedSSID=" + desconnectedSSID + " | equals <unknown ssid> = " + "<unknown ssid>"
                            .equals(desconnectedSSID));
                }
                synchronized (onWLANDConnectivityList) {
                    for (int i = 0; i < onWLANDConnectivityList.size(); i++) {
                        onWLANDConnectivityList.get(i).disConnetWifi(desconnectedSSID);
                    }
                }
                new_cmcc_all_conneced = null;

                // Other states, such as DISCONNECTING or SUSPENDED, reach none of these branches
                // and leave listeners and notifications as they are.
                NotificationHelper.clearNotification(context, R.drawable.safety_small_icon);

            }
        } else {
            NotificationHelper.clearNotification(context, R.drawable.safety_small_icon);
        }


    }

    /* 系统WIFI的开关事件 */
    private void on_WIFI_STATE_CHANGED_ACTION() {
        // Reads the current Wi-Fi state, not the broadcast extra, so ENABLING and DISABLING
        // produce no callbacks.
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            synchronized (onWLANEnabledList) {
                for (int i = 0; i < onWLANEnabledList.size(); i++) {
                    onWLANEnabledList.get(i).onWLANEnable();
                }
            }
        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            // Turning Wi-Fi off forgets the remembered SSID, so a later disconnect reports an
            // empty name.
            new_cmcc_all_conneced = null;
            synchronized (onWLANDisabledList) {
                for (int i = 0; i < onWLANDisabledList.size(); i++) {
                    onWLANDisabledList.get(i).onWLANDisable();
                }
            }

        }

    }

    /* 系统连接超时事件 */
    private void on_ACTION_CONNECT_TIMEOUT(){
    }

    /* 系统扫描超时事件 */
    private void on_ACTION_SCAN_TIMEOUT(){
        // A scan timeout reaches the same scan listeners as onScanFalse, while arriving results
        // call onScanFinish.
        synchronized (onScanList) {
            for (int i = 0; i < onScanList.size(); i++) {
                onScanList.get(i).onScanFalse();
            }
        }
    }

    /* WLAN 打开超时事件 */
    private void onWlanEnableTimeout(){
        // The enable timeout reports success late if Wi-Fi is now enabled; any other state,
        // including ENABLING, reports onWLANEnableFailed.
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            synchronized (onWLANEnabledList) {
                for (int i = 0; i < onWLANEnabledList.size(); i++) {
                    onWLANEnabledList.get(i).onWLANEnable();
                }
            }
        }else{
            synchronized (onWLANEnabledList) {
                for (int i = 0; i < onWLANEnabledList.size(); i++) {
                    onWLANEnabledList.get(i).onWLANEnableFailed();
                }
            }

        }
    }

    /* 系统扫描网络事件 */
    private void on_SCAN_RESULTS_AVAILABLE_ACTION() {
        synchronized (onScanList) {
            for (int i = 0; i < onScanList.size(); i++) {
                onScanList.get(i).onScanFinish();
            }
        }

    }



    /* 屏幕解锁事件 */
    private void on_scren_unLock_action() {
        // Triggered by ACTION_USER_PRESENT, which is sent after the keyguard is dismissed, not
        // just when the screen turns on.
        synchronized (onScrenOnListener) {
            for (int i = 0; i < onScrenOnListener.size(); i++) {
                onScrenOnListener.get(i).onScrenOn();
            }
        }

    }


    /* WPA 认证 错误后续处理 */
    private void on_wlanSupplicant_action(Intent intent) {

        // The error flag and the new SupplicantState both come from the broadcast; errorCode
        // defaults to 0 when there is no error extra.
        SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        boolean hasError = intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR);
        int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        String humanReableSSID = WLANUtils.getHumanReadableSsid(wifiInfo.getSSID());
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf((SupplicantState) intent
                .getParcelableExtra(WifiManager.EXTRA_NEW_STATE));

        // wifi状态错误或者断开或者不可用，且不是"connected状态时" ，进行处理
        boolean isConnectedCompleted = SupplicantState.COMPLETED.equals(newState) && wifiInfo.getSSID() != null;
        // Listeners are notified on an error, DISCONNECTED or INACTIVE, but not when the state is
        // COMPLETED with a non-null SSID.
        if ((hasError || (SupplicantState.DISCONNECTED.equals(newState))
                || (SupplicantState.INACTIVE.equals(newState))) && !isConnectedCompleted

                ) {
            synchronized (onWLANSupplicantListener) {
                for (int i = 0; i < onWLANSupplicantListener.size(); i++) {
                    // A supplicant listener is removed right after it receives onConnectError, so
                    // a listener that was called is no longer registered.
                    WLANSupplicantListener temp = onWLANSupplicantListener.get(i);
                    temp.onConnectError(wifiInfo.getBSSID(), hasError, errorCode);
                    try {
                        onWLANSupplicantListener.remove(temp);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }


        // A supplicant DISCONNECTED also sends the remembered SSID to connectivity listeners and
        // then forgets it, as the network-state path does.
        if ((newState != null && SupplicantState.DISCONNECTED == newState)) {

            String desconnectedSSID = "";
            if (new_cmcc_all_conneced != null) {
                desconnectedSSID = new_cmcc_all_conneced;
            }
            synchronized (onWLANDConnectivityList) {
                for (int i = 0; i < onWLANDConnectivityList.size(); i++) {
                    onWLANDConnectivityList.get(i).disConnetWifi(desconnectedSSID);
                }
            }
            new_cmcc_all_conneced = null;
        }

    }


    /* 飞行模式改变 */
    private void on_airplane_mode_action(Intent intent) {
        // Listeners get no state and must read the airplane setting themselves.
        synchronized (onWLANAirPlaneModelListener) {
            for (int i = 0; i < onWLANAirPlaneModelListener.size(); i++) {
                onWLANAirPlaneModelListener.get(i).onAirPlaneModeChanger();
            }
        }
    }


    /**
     * Registration is idempotent: contains is checked under the list lock, so an equal listener is
     * held at most once.
     */
    public void addonWLANEnabledListener(WLANEnableListener wlanEnabledList) {
        synchronized (onWLANEnabledList) {
            if (!onWLANEnabledList.contains(wlanEnabledList)) {
                onWLANEnabledList.add(wlanEnabledList);
            }
        }
    }

    public void addonWLANDisabledListener(WLANDisableListener wlanDisabledList) {
        synchronized (onWLANDisabledList) {
            if (!onWLANDisabledList.contains(wlanDisabledList)) {
                onWLANDisabledList.add(wlanDisabledList);
            }
        }
    }

    public void removeonWLANEnabledListener(WLANEnableListener wlanEnabledList) {
        synchronized (onWLANEnabledList) {
            onWLANEnabledList.remove(wlanEnabledList);
        }
    }

    public void removeonWLANDisabledListener(WLANDisableListener wlanDisabledList) {
        synchronized (onWLANDisabledList) {
            onWLANDisabledList.remove(wlanDisabledList);
        }
    }

    public void addWLANScanListener(WLANScanListener wlanScanListerner) {
        synchronized (onScanList) {
            if (!onScanList.contains(wlanScanListerner)) {
                onScanList.add(wlanScanListerner);
            }
        }
    }

    public void removeWLANScanListener(WLANScanListener wlanScanListerner) {
        synchronized (onScanList) {
            onScanList.remove(wlanScanListerner);
        }
    }

    public void addWLANDConnectivityListener(WLANConnectivityListener wlanConnectivityListener) {
        synchronized (onWLANDConnectivityList) {
            if (!onWLANDConnectivityList.contains(wlanConnectivityListener)) {
                onWLANDConnectivityList.add(wlanConnectivityListener);
            }
        }
    }

    public void removeWLANDConnectivityListener(WLANConnectivityListener wlanConnectivityListener) {
        synchronized (onWLANDConnectivityList) {
            onWLANDConnectivityList.remove(wlanConnectivityListener);
        }
    }

    public void addWLANSupplicantListener(WLANSupplicantListener wlanSupplicantListener) {
        synchronized (onWLANSupplicantListener) {
            if (!onWLANSupplicantListener.contains(wlanSupplicantListener)) {
                onWLANSupplicantListener.add(wlanSupplicantListener);
            }
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeWLANSupplicantListener(WLANSupplicantListener wlanSupplicantListener) {
        synchronized (onWLANSupplicantListener) {
            if (onWLANSupplicantListener.contains(wlanSupplicantListener)) {
                onWLANSupplicantListener.remove(wlanSupplicantListener);
            }
        }
    }

    public void addWLANAirPlaneModelListener(WLANAirPlaneModelListener wlanAirPlaneModelListener) {
        synchronized (onWLANAirPlaneModelListener) {
            if (!onWLANAirPlaneModelListener.contains(wlanAirPlaneModelListener)) {
                onWLANAirPlaneModelListener.add(wlanAirPlaneModelListener);
            }
        }
    }

    public void removeWLANAirPlaneModelListener(WLANAirPlaneModelListener wlanAirPlaneModelListener) {
        synchronized (onWLANAirPlaneModelListener) {
            onWLANAirPlaneModelListener.remove(wlanAirPlaneModelListener);
        }
    }

    public void addScrenOnListener(ScrenOnListener screnOnListener) {
        synchronized (onScrenOnListener) {
            if (!onScrenOnListener.contains(screnOnListener)) {
                onScrenOnListener.add(screnOnListener);
            }
        }
    }

    public void removeScrenOnListener(ScrenOnListener screnOnListener) {
        synchronized (onScrenOnListener) {
            onScrenOnListener.remove(screnOnListener);
        }
    }

}
