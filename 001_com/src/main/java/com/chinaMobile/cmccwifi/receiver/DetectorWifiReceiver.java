/*
 * Turns Wi-Fi, connectivity, airplane-mode, screen-unlock and custom timeout broadcasts into
 * callbacks on registered listener lists, one list per kind of event. When Wi-Fi connects, it also
 * posts safety notifications. onReceive fetches the WifiManager, ConnectivityManager and
 * CMCCManager on first use, then dispatches by action to a handle method. The shared state is
 * connectedSsid. It is set by the constructor or a CONNECTED event and cleared on disconnect or
 * when Wi-Fi is turned off, so a DISCONNECTED callback can report which network was lost. Every
 * list is guarded by synchronizing on the list itself, both in add/remove and in the dispatch
 * loops.
 */
package com.chinamobile.cmccwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.callback.ClickListener;
import com.chinamobile.cmccwifi.callback.DialogActionListener;
import com.chinamobile.cmccwifi.callback.ReadyListener;
import com.chinamobile.cmccwifi.callback.SimpleListener;
import com.chinamobile.cmccwifi.callback.TextListener;
import com.chinamobile.cmccwifi.callback.WaitListener;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.DebugLog;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.view.ForegroundActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi状态监听
 */
public class DetectorWifiReceiver extends BroadcastReceiver
{
    /**
     * Gets onClick when Wi-Fi becomes enabled. When the enable-wlan timeout fires, it gets onClick
     * or onLongClick depending on whether Wi-Fi is enabled by then.
     */
    private final List<ClickListener> wifiStateListeners = new ArrayList<ClickListener>();
    /**
     * Gets onReady only when the Wi-Fi state reads DISABLED.
     */
    private final List<ReadyListener> wifiDisabledListeners = new ArrayList<ReadyListener>();
    /**
     * Gets onConfirm when scan results arrive and onCancel on the scan timeout action.
     */
    private final List<DialogActionListener> scanListeners = new ArrayList<DialogActionListener>();
    /**
     * Gets onTextPair(ssid, bssid) on CONNECTING, onTextError(ssid, bssid) on CONNECTED and
     * onText(lastSsid) on DISCONNECTED.
     */
    private final List<TextListener> connectionListeners = new ArrayList<TextListener>();
    private final List<Object> pendingListeners = new ArrayList<Object>();
    /**
     * Gets onWait on every airplane-mode change, whichever way the mode switched.
     */
    private final List<WaitListener> airplaneModeListeners = new ArrayList<WaitListener>();
    /**
     * Gets onDone each time the user unlocks the screen.
     */
    private final List<SimpleListener> userPresentListeners = new ArrayList<SimpleListener>();
    /**
     * Null until the first onReceive, then filled from the context and reused for later
     * broadcasts.
     */
    private WifiManager wifiManager = null;
    private ConnectivityManager connectivityManager = null;
    private CMCCManager cmccManager = null;
    
    /**
     * Last known connected SSID, without quotes; read only when a DISCONNECTED event reports which
     * network went away.
     */
    private String connectedSsid = null;
    
    public DetectorWifiReceiver(String ssid)
    {
        // Only an SSID accepted by isCmccSsid seeds the state; otherwise it starts null, and a
        // DISCONNECTED event arriving before any CONNECTED one reports "".
        if (WifiUtils.isCmccSsid(ssid))
        {
            this.connectedSsid = ssid;
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (wifiManager == null)
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if (cmccManager == null)
            cmccManager = ((CMCCApplication) context.getApplicationContext()).getCmccManager();
        
        // The lazy fetches above run before dispatch, so every handle method can assume the
        // managers were looked up.
        String action = intent.getAction();
        if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        {
            handleNetworkStateChange(intent,context);
        }
        else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
        {
           handleWifiStateChange();
        }
        else if(action.equals("g3wlan.operator.connect.timeout"))
        {
            handleConnectTimeout();
        }
        else if(action.equals("g3wlan.operator.scan.timeout"))
        {
            handleScanTimeout();
        }
        else if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        {
            handleScanResults();
        }
        else if(action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED))
        {
            handleAirplaneModeChange(intent);
        }
        else if(Intent.ACTION_USER_PRESENT.equals(action))
        {
            handleUserPresent();
        }
        else if ("g3wlan.operator.enablewlan.timeout".equals(action)){
            handleEnableWlanTimeout();
        }
    }
    /**
     * 处理wifi网络连接状态变化
     */
    private void handleNetworkStateChange(Intent intent,Context context)
    {
        // The state comes from the broadcast extra, but the SSID and BSSID come from the
        // WifiManager's current connection info.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        WifiInfo wifiInfo =  wifiManager.getConnectionInfo();
        RunLogCat.e("DetectorWifiReceiver", "状态:"+networkInfo.getState());
        // Network info that is not of Wi-Fi type falls to the final else, which removes the safety
        // notification.
        if (networkInfo != null && wifiInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            DebugLog.log("on_CONNECTIVITY_ACTION networkInfo.getState()="
                    +networkInfo.getState().toString());
            if (NetworkInfo.State.CONNECTING.equals(networkInfo.getState()))
            {
                synchronized (connectionListeners)
                {
                    // Java monitors are reentrant, so a listener that removes itself from this
                    // list inside the callback succeeds; the index loop then skips the listener
                    // that shifted into its slot.
                    for (int i = 0; i < connectionListeners.size(); i++)
                    {
                        // Quotes are stripped so listeners get the readable SSID, with the BSSID
                        // passed alongside.
                        connectionListeners.get(i).onTextPair(WifiUtils.stripQuotes(wifiInfo.getSSID()),
                                wifiInfo.getBSSID());
                    }
                }
            }
            else if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState()))
            {
                // 连接上无线：
                String humanReableSSID = WifiUtils.stripQuotes(wifiInfo.getSSID());
                if (humanReableSSID != null)
                {
                    // The platform reports "<unknown ssid>" when the name is unavailable, and it
                    // is kept out of connectedSsid so the last real name survives for the
                    // disconnect report.
                    if (!"<unknown ssid>".equals(humanReableSSID))
                    {
                        connectedSsid = humanReableSSID;
                    }
                    DebugLog.log("CONNECTED wifi humanReableSSID=" + humanReableSSID + " | equals <unknown ssid> = "
                            + "<unknown ssid>".equals(humanReableSSID));
                }
                else
                {
                    // A null stripped SSID clears the remembered name, so a following disconnect
                    // reports "".
                    connectedSsid = null;
                }
				/*连接CMCC热点时弹出通知*/
				if("CMCC-AUTO".equals(humanReableSSID)||"CMCC".equals(humanReableSSID))
				{
					String content = WifiUtils.stripQuotes(wifiInfo.getSSID());
			        String body = context.getString(R.string.notify_find_cmcc_and_logined_desp).replace("$SSID", content);
			        Intent intentOpenNotifyActivity = new Intent(context, ForegroundActivity.class);
			        intentOpenNotifyActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        // The title's $time placeholder gets the current hour and minute; at 14:05 the
			        // text becomes "14时05分".
			        String date = DebugLog.formatTime(System.currentTimeMillis(),"HH时mm分");
			        String title = context.getString(R.string.notify_find_cmcc_and_logined).replace("$time", date).replace("$ssid",content);
			        // Notification ids here are drawable resource ids, so the notification posted
			        // under the problem-icon id is removed before the new one is shown.
			        NotificationHelper.cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_problem);
			        // With no manager there is no preference to read, so the notification is
			        // skipped rather than shown.
			        if (cmccManager != null)
			        {
			            	// The realtime-protection flag from the manager's preferences is
			            	// passed on; NotificationHelper decides what it changes.
			            	NotificationHelper.showSafetyNotification(context, title, body, cmccManager.getMperferce().is_realtime_protection_on);
			            
			        }
				}
                
                // Only networks rejected by both isCmccSsid and isRoamingSsid get the protection
                // alert; both checks use the quote-stripped name.
                if(!WifiUtils.isCmccSsid(humanReableSSID) && !RoamingTools.isRoamingSsid(humanReableSSID)){
                    //非CMCC热点 + 非漫游 才进行保护功能提示
                    String ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
                    // Reuses the same description template as the block above, with $SSID replaced
                    // by the network name.
                    String content = context.getString(R.string.notify_find_cmcc_and_logined_desp).replace("$SSID", ssid);
                    Intent intent1 = new Intent(context, ForegroundActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String Title = context.getString(R.string.normal_wifi_protecting);
                    if (cmccManager != null)
                    {
                        DebugLog.log("background NotificationHelper.handleMyWiFiSuccessNotify");
                        NotificationHelper.showSafetyAlert(context,Title,content,cmccManager.getMperferce().is_realtime_protection_on);
                    }

                }

                // Runs after both notification checks and passes the raw stripped name, which may
                // be "<unknown ssid>" or null even when connectedSsid kept an older value.
                synchronized (connectionListeners)
                {
                    for (int i = 0; i < connectionListeners.size(); i++)
                    {
                        connectionListeners.get(i).onTextError(humanReableSSID, wifiInfo.getBSSID());
                    }
                }
            }
            else if (NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState()))
            {
                // Starts as "" so listeners receive an empty string, never null, when no SSID was
                // remembered.
                String disconnectedSSID = "";
                DebugLog.log("CONNECTED wifi disconnectedSSID=" + connectedSsid + " | equals <unknown ssid> = "
                        + "<unknown ssid>".equals(disconnectedSSID));
                if (connectedSsid != null)
                {
                    disconnectedSSID = connectedSsid;
                    DebugLog.log("CONNECTED wifi disconnectedSSID=" + disconnectedSSID + " | equals <unknown ssid> = "
                            + "<unknown ssid>".equals(disconnectedSSID));
                }
                synchronized (connectionListeners)
                {
                    for (int i = 0; i < connectionListeners.size(); i++)
                    {
                        connectionListeners.get(i).onText(disconnectedSSID);
                    }
                }
                // Cleared after listeners are told, so a second disconnect without a new connect
                // reports "".
                connectedSsid = null;
                NotificationHelper.cancelNotification(context, R.drawable.safety_small_icon);
            }
        }
        else
        {
        	// Any Wi-Fi state change whose network info is not of Wi-Fi type also removes the
        	// safety notification.
        	NotificationHelper.cancelNotification(context, R.drawable.safety_small_icon);
			}
    }
    /**
     * 处理wifi开关状态变化
     */
    private void handleWifiStateChange()
    {
        // Only ENABLED and DISABLED are acted on; ENABLING, DISABLING and UNKNOWN states are
        // ignored here.
        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED)
        {
            synchronized (wifiStateListeners)
            {
                for (int i = 0; i < wifiStateListeners.size(); i++)
                {
                    wifiStateListeners.get(i).onClick();
                }
            }
        }
        else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
        {
            // Turning the radio off means no network is connected, so the remembered name is
            // dropped before listeners run.
            connectedSsid = null;
            synchronized (wifiDisabledListeners)
            {
                for (int i = 0; i < wifiDisabledListeners.size(); i++)
                {
                    wifiDisabledListeners.get(i).onReady();
                }
            }
        }
    }
    
    private void handleConnectTimeout()
    {
    }
    
    private void handleScanTimeout()
    {
        synchronized (scanListeners)
        {
            for (int i = 0; i < scanListeners.size(); i++)
            {
                scanListeners.get(i).onCancel();
            }
        }
    }
    
    private void handleEnableWlanTimeout()
    {        
        // Unlike handleWifiStateChange, every state other than ENABLED, including ENABLING, is
        // reported as onLongClick.
        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED)
        {
            synchronized (wifiStateListeners)
            {
                for (int i = 0; i < wifiStateListeners.size(); i++)
                {
                    wifiStateListeners.get(i).onClick();
                }
            }
        }
        else
        {
            synchronized (wifiStateListeners)
            {
                for (int i = 0; i < wifiStateListeners.size(); i++)
                {
                    wifiStateListeners.get(i).onLongClick();
                }
            }
        }
    }
    
    /**
     * The results themselves are not read here; listeners get only onConfirm and must fetch
     * results from the WifiManager.
     */
    private void handleScanResults()
    {
        synchronized (scanListeners)
        {
            for (int i = 0; i < scanListeners.size(); i++)
            {
                scanListeners.get(i).onConfirm();
            }
        }
    }
    
    private void handleUserPresent()
    {
        synchronized (userPresentListeners)
        {
            for (int i = 0; i < userPresentListeners.size(); i++)
            {
                userPresentListeners.get(i).onDone();
            }
        }
    }
    
    /**
     * The intent's new airplane-mode value is not read; listeners get only onWait.
     */
    private void handleAirplaneModeChange(Intent intent)
    {
        synchronized (airplaneModeListeners)
        {
            for (int i = 0; i < airplaneModeListeners.size(); i++)
            {
                airplaneModeListeners.get(i).onWait();
            }
        }
    }
    
    /**
     * A listener already in the list by equals is not added again, so each listener is called at
     * most once per event.
     */
    public void addWifiStateListener(ClickListener listener)
    {
        synchronized (wifiStateListeners)
        {
            if (!wifiStateListeners.contains(listener))
            {
                wifiStateListeners.add(listener);
            }
        }
    }
    
    public void addWifiDisabledListener(ReadyListener listener)
    {
        synchronized (wifiDisabledListeners)
        {
            if (!wifiDisabledListeners.contains(listener))
            {
                wifiDisabledListeners.add(listener);
            }
        }
    }
    
    /**
     * List.remove drops the first equal entry; removing a listener that was never added does
     * nothing.
     */
    public void removeWifiStateListener(ClickListener listener)
    {
        synchronized (wifiStateListeners)
        {
            wifiStateListeners.remove(listener);
        }
    }
    
    public void removeWifiDisabledListener(ReadyListener listener)
    {
        synchronized (wifiDisabledListeners)
        {
            wifiDisabledListeners.remove(listener);
        }
    }
    
    public void addScanListener(DialogActionListener listener)
    {
        synchronized (scanListeners)
        {
            if (!scanListeners.contains(listener))
            {
                scanListeners.add(listener);
            }
        }
    }
    
    public void removeScanListener(DialogActionListener listener)
    {
        synchronized (scanListeners)
        {
            scanListeners.remove(listener);
        }
    }
    
    /**
     * Adding while a dispatch is running on another thread waits for the lock, so the new listener
     * is first called on the next event.
     */
    public void addConnectionListener(TextListener listener)
    {
        synchronized (connectionListeners)
        {
            if (!connectionListeners.contains(listener))
            {
                connectionListeners.add(listener);
            }
        }
    }
    
    public void removeConnectionListener(TextListener listener)
    {
        synchronized (connectionListeners)
        {
            connectionListeners.remove(listener);
        }
    }
    
    public void addAirplaneModeListener(WaitListener listener)
    {
        synchronized (airplaneModeListeners)
        {
            if (!airplaneModeListeners.contains(listener))
            {
                airplaneModeListeners.add(listener);
            }
        }
    }
    
    public void removeAirplaneModeListener(WaitListener listener)
    {
        synchronized (airplaneModeListeners)
        {
            airplaneModeListeners.remove(listener);
        }
    }
    
    /**
     * Registration follows the same no-duplicate rule as the other add methods.
     */
    public void addUserPresentListener(SimpleListener listener)
    {
        synchronized (userPresentListeners)
        {
            if (!userPresentListeners.contains(listener))
            {
                userPresentListeners.add(listener);
            }
        }
    }
    
    public void removeUserPresentListener(SimpleListener listener)
    {
        synchronized (userPresentListeners)
        {
            userPresentListeners.remove(listener);
        }
    }

    
}
