package com.chinamobile.cmccwifi.view;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.bean.GeekQueryWifiBean;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class WLANSelectorActivity extends FragmentActivity implements
        View.OnClickListener {

    public CMCCManager cmccManager;
    private WifiManager wifiManager;
    CheckinDialogFragment checkinDialog;
    private Dialog currentDialog;
    private CMCCManager manager;
    private final String TAG = WLANSelectorActivity.class.getSimpleName();

    private ExpandableListView expandableListView;
    private List<ScanResult> scanResults;
    /**
     * 当前连接的wifi
     */
    private MScanResultModule currentModule = null;
    private MScanResultModule lastSetEnableNetscanResult = null;

    private int clickCount = 0;
    TelephonyManager mTelephonyManager;

    boolean isDefaultConn = false;
    private List<GeekQueryWifiBean> geekWifiList;
    /**
     * 屏幕高度
     */
    private int fullHeight = 0;

    /**
     * 当前登录方式（三种）
     */
    private int loginMode = ConstantDefine.LOGIN_MODE_DEFAULT;

    boolean proDialogIsShow = false;

    private PerferceConfiger preferenceConfig;

    /**
     * 根据扫描结果过虑出有用的AP列表
     */

    private List<MScanResultModule> groupScanResults(List<ScanResult> scanResultList, SecurityState securityState) {
        // 初始化变量
        List<String> lastScanResultList = new ArrayList<String>();
        List<MScanResultModule> groups = new ArrayList<MScanResultModule>();
        TreeSet<MScanResultModule> sortedScanResultSet = new TreeSet<MScanResultModule>();
        ScanResult scanResultConnected = null;// 存储已经连接上的scanResult
        boolean isConnected = false;
        boolean isUseful = true;
        String categoryName = "";

        List<WifiConfiguration> netWorkList = wifiManager.getConfiguredNetworks();


        try {
            boolean isHead = false;
            boolean isNormal = false;
            boolean isCenter = false;

            for (ScanResult scanResult : scanResultList) {
                isUseful = true;
                // Scan results are deduplicated on SSID plus capabilities, so the same network
                // seen through several access points appears only once; an entry with the same
                // SSID but different security still gets its own row.
                if (lastScanResultList.contains(scanResult.SSID + scanResult.capabilities)) {
                    continue;
                } else if (null == scanResult.SSID
                        || scanResult.SSID.length() == 0) {
                    continue;
                } else if (scanResult.capabilities.contains("[IBSS]")) {
                    continue;
                } else if (isUseful) {

                    String ssidTemp;
                    // Besides the exact key match above, any earlier key that contains this SSID
                    // and overlaps this key in either direction also marks the entry as a
                    // duplicate, so an SSID whose text lies inside another listed key can be
                    // dropped too.
                    for (String string : lastScanResultList) {
                        ssidTemp = string;

                        if (ssidTemp.contains(scanResult.SSID)) {
                            if ((scanResult.SSID + scanResult.capabilities).contains(ssidTemp) || ssidTemp.contains(scanResult.SSID + scanResult.capabilities)) {
                                isUseful = false;
                            }
                        }

                    }
                }

                if (isUseful) {// 没有重复项

                    lastScanResultList.add(scanResult.SSID
                            + scanResult.capabilities);
                    int securityType = -1; // 无线网络安全类型
                    boolean geekWifi = false;
                    // 判断格式是否是富信极客模式
                    if (geekWifiList != null && geekWifiList.size() > 0) {
                        // Every entry in the geek list is visited with no break. securityType ends
                        // up as the last entry's value whether or not that entry matched, and
                        // geekWifi stays true once any entry matches on both SSID and BSSID.
                        for (GeekQueryWifiBean locallist : geekWifiList) {
                            if (locallist.getSsid().equals(scanResult.SSID) && locallist.getBssid().equals(scanResult.BSSID)) {
                                geekWifi = true;
                            }
                            securityType = locallist.getSecurityType();
                        }
                    }

                    // 查找该热点已保存配置的networkId
                    int networkId = -1;
                    if (netWorkList != null)
                        for (WifiConfiguration config : netWorkList) {

                            // Saved configurations keep the SSID in quotes, so the quotes are
                            // removed before comparing with the bare scan SSID. The first saved
                            // network with the same name and security wins; -1 means none is
                            // saved.
                            String SSID = WifiUtils.removeQuotes(config.SSID);

                            if (scanResult.SSID.equals(SSID) && WifiUtils.isSameSecurity(config, scanResult)) {
                                networkId = config.networkId;
                                break;
                            }
                        }

                    // This is looked up again for every scan result. An entry counts as connected
                    // only when both its SSID and its capabilities match the current connection,
                    // so a same-named network with other security is not marked connected.
                    scanResultConnected = WifiUtils.getConnectedScanResult(this);
                    isConnected = scanResultConnected != null
                            && (scanResultConnected.SSID.equals(scanResult.SSID.trim())
                            && scanResultConnected.capabilities.equals(scanResult.capabilities));

                    final boolean isAppListConnProbedSSID = (manager
                            .getOrgSsidCache()).containsKey(scanResult.SSID);

                    if (isAppListConnProbedSSID) {
                        categoryName = manager.getOrgSsidCache()
                                .get(scanResult.SSID).getGroupName();
                    } else {
                        categoryName = "";
                    }

                    int perLoginResult = manager.getCmccState()
                            .getPerLoginResult();


                    int connecting = 0;
                    // 判断是否已登陆成功
                    boolean isCurrentWifiTrassmit = perLoginResult == 0
                            && (("CMCC".equals(scanResult.SSID) && "Open"
                            .equals(WifiUtils.getScanResultSecurity(scanResult))
                            || "CMCC-EDU"
                            .equals(scanResult.SSID)
                            || Constant.freeSsid
                            .equals(scanResult.SSID)
                            || isAppListConnProbedSSID
                            || RoamingTools
                            .isRoamingNetwork(
                                    this,
                                    scanResult) || "CMCC-WEB"
                            .equals(scanResult.SSID)) && isConnected);

                    // The connection type comes from the org SSID cache; 0 means the SSID is not
                    // in the cache.
                    connecting = (manager.getOrgSsidCache()
                            .get(scanResult.SSID) != null) ? manager
                            .getOrgSsidCache().get(scanResult.SSID)
                            .getSsidTypeInt() : 0;


                    MScanResultModule mScan = new MScanResultModule(
                            networkId, scanResult.SSID, scanResult.BSSID,
                            scanResult.capabilities, scanResult.level,
                            scanResult.frequency, false,
                            isConnected, isCurrentWifiTrassmit, null,
                            connecting, isAppListConnProbedSSID,
                            categoryName);

                    mScan.setSecurityType(securityType);
                    mScan.setGeekWifi(geekWifi);

                    // For CMCC and CMCC-WEB the roaming flag follows the phone's telephony roaming
                    // state (1 means roaming). The free SSID, CMCC-EDU, CMCC-AUTO and cached org
                    // SSIDs are never shown as roaming. Every other network asks RoamingTools.
                    if (!"CMCC".equals(scanResult.SSID)
                            && !"CMCC-WEB".equals(scanResult.SSID)) {
                        if (Constant.freeSsid
                                .equals(scanResult.SSID)
                                || "CMCC-EDU"
                                .equals(scanResult.SSID)
                                || "CMCC-AUTO"
                                .equals(scanResult.SSID)
                                || isAppListConnProbedSSID) {
                            mScan.setRoaming(false);
                        } else {
                            // --分辨漫游的wifi
                            mScan.setRoaming(RoamingTools
                                    .isRoamingNetwork(this, scanResult));
                        }
                    } else {
                        int isCMCCRoaming = CmccWifiUtils
                                .getRoamingState((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                        mScan.setRoaming(isCMCCRoaming == 1 ? true
                                : false);
                    }

                    // The module being connected keeps its state and display text across rescans,
                    // so a connection in progress does not flicker back to idle when the list is
                    // rebuilt.
                    if (currentModule != null
                            && currentModule.SSID
                            .equals(mScan.SSID)
                            && this.currentModule.capabilities
                            .equals(mScan.capabilities)) {
                        CmccWifiUtils.printLog(TAG
                                + "setEnableNetscanResult ssid="
                                + this.currentModule.SSID
                                + " | capabilities="
                                + this.currentModule.capabilities);
                        // If the device is actually connected to another SSID, the pending
                        // module's progress state is cleared.
                        if (scanResultConnected != null
                                && !scanResultConnected.SSID
                                .equals(mScan.SSID)) {
                            CmccWifiUtils.printLog(TAG
                                    + "scanResultConnected!=null&&!scanResultConnected.SSID.equals(mScan.SSID) SSID="
                                    + scanResultConnected.SSID);
                            mScan.setmState(null);
                            mScan.setmShowState(null);
                        } else if (scanResultConnected != null
                                && !scanResultConnected.SSID
                                .equals(mScan.SSID)
                                && scanResultConnected.capabilities
                                .equals(mScan.capabilities)) {
                            CmccWifiUtils.printLog(TAG
                                    + "scanResultConnected!=null&&!scanResultConnected.SSID.equals(mScan.SSID)"
                                    + "&&scanResultConnected.capabilities.equals(mScan.capabilities) capabilities="
                                    + scanResultConnected.capabilities);
                            mScan.setmState(NetworkInfo.DetailedState.CONNECTED);
                            currentModule
                                    .setmState(NetworkInfo.DetailedState.CONNECTED);
                            mScan.setmShowState(null);
                            currentModule.setmShowState(null);
                        } else {
                            LogUtil2.e(this.TAG, "ShowState="
                                    + currentModule.getmShowState());
                            CmccWifiUtils.printLog(TAG
                                    + "else setEnableNetscanResult.getmState()="
                                    + currentModule.getmState());

                            mScan.setmState(currentModule.getmState());
                            mScan.setmShowState(currentModule
                                    .getmShowState());
                        }

                    } else if (isConnected) {
                        CmccWifiUtils.printLog(TAG + "else if(isConn)");
                        mScan.setmState(NetworkInfo.DetailedState.CONNECTED);
                        mScan.setmShowState(null);
                    } else if (lastSetEnableNetscanResult != null
                            && lastSetEnableNetscanResult.SSID
                            .equals(mScan.SSID)
                            && lastSetEnableNetscanResult.capabilities
                            .equals(mScan.capabilities)
                            && !(currentModule.SSID.equals(
                            lastSetEnableNetscanResult.SSID)
                            && (currentModule.SSID
                            .equals(lastSetEnableNetscanResult.SSID)
                            && currentModule.capabilities
                            .equals(lastSetEnableNetscanResult.capabilities)))) {

                        CmccWifiUtils
                                .printLog(TAG
                                        + "lastSetEnableNetscanResult!=null&&lastSetEnableNetscanResult.SSID.equals(mScan.SSID)... "
                                        + "lastSetEnableNetscanResult.getmShowState()="
                                        + lastSetEnableNetscanResult
                                        .getmShowState());
                        mScan.setmShowState(lastSetEnableNetscanResult
                                .getmShowState());
                    } else {
                        CmccWifiUtils.printLog(TAG
                                + "mScan.setmShowState(null);");
                        mScan.setmShowState(null);
                    }

                    mScan.setSecureState(securityState);

                    // 增加间隔标志项,首项前
                    if (!isHead && !mScan.isNormalSSID()) {
                        NullScanResultModule nullModule = new NullScanResultModule();
                        nullModule.setHeader(true);
                        nullModule.setMiddle(false);
                        sortedScanResultSet.add(nullModule);
                        isHead = true;
                    }


                    if (!isNormal && mScan.isNormalSSID()) {
                        NullScanResultModule nullModule = new NullScanResultModule();
                        nullModule.setHeader(false);
                        nullModule.setMiddle(false);
                        sortedScanResultSet.add(nullModule);
                        isNormal = true;
                    }

                    if (!isCenter && mScan.isNormalSSID()) {
                        NullScanResultModule nullModule = new NullScanResultModule();
                        nullModule.setHeader(false);
                        nullModule.setMiddle(true);
                        sortedScanResultSet.add(nullModule);
                        isCenter = true;
                    }

                    // 加入有序列表中
                    sortedScanResultSet.add(mScan);
                }
            }

            // 分拣有序列表中数据转化为MScanResultModule对象列表
            for (MScanResultModule mScanResult : sortedScanResultSet) {
                groups.add(mScanResult);
            }

        } catch (Exception e) {
            LogUtil2.d("sortGroupAP", e.getMessage());
        }
        return groups;
    }


    protected void connectWithCredentials(String ssid, String userName,
                                          String password, String loginType) {
        // Any loginType other than the dynamic or free password modes, including null, falls back
        // to the default login mode.
        if (loginType != null && loginType.equals("password_mode_dynamic")) {
            loginMode = ConstantDefine.LOGIN_MODE_DYNAMIC;
        } else if (loginType != null && loginType.equals("password_mode_free")) {

            loginMode = ConstantDefine.LOGIN_MODE_FREE;
        } else {
            loginMode = ConstantDefine.LOGIN_MODE_DEFAULT;
        }
        manager.setIsWellcomCheckFinish(true);
        manager.getCmccState().setLastPage(ConstantDefine.PAGE_WLAN_SELECTOR);

        // This activity must be hosted in a WLANActivityGroup. Otherwise the cast fails.
        WLANActivityGroup group = (WLANActivityGroup) getParent();
        group.startConnectStatus(ssid, userName, password, loginType);

        // The pending module is cleared once the connection is handed to the group, so later
        // rescans stop carrying its state forward.
        setCurrentScanResult(null);
    }

    private void handleConnectionChoice(String userName) {
        // The soft keyboard is assumed to be open when less than two thirds of the screen height
        // is visible. For example, with fullHeight 1200 the threshold is 800. toggleSoftInput
        // hides it only in that case, so a closed keyboard is not popped open.
        if (getVisibleHeight() < (fullHeight - fullHeight / 3)) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        manager.setIsWellcomCheckFinish(true);
        manager.getCmccState().setLastPage(ConstantDefine.PAGE_WLAN_SELECTOR);
        WLANActivityGroup group = (WLANActivityGroup) getParent();
        // A non-null user name goes to the "conn" page. Null goes to the offer wall, rescans, and
        // records an analytics event.
        if (userName != null) {
            group.switchActivity("conn", false, userName);
        } else {
            group.switchActivity("offerWall", false, null);
            // 刷新界面
            rescanWifi(true);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("enter_tip_message", "成功进入");
            cmccManager
                    .mobclickAgentOnEvent(this,
                            "IWclickFreeCMCC", map);

        }
        setCurrentScanResult(null);
    }

    /**
     * 点击热点出现的对话框事件 *
     */
    private void connectToModule(MScanResultModule module) {
        String connSSID = WifiUtils.getConnectedSsid(this);
        // When no Wi-Fi is connected, roaming is reset to false and the hotspot is chosen by SSID
        // and security alone.
        if (connSSID == null) {
            manager.getCmccState().setRoaming(false);// 未连接无线，则不是漫游
            if ("CMCC-AUTO".equals(module.SSID)) {
                connectCmccAuto(module, null);
            } else if ("CMCC".equals(module.SSID)
                    && "EAP".equals(WifiUtils.getModuleSecurity(module))) {
                Account curAccount = AccountProvider.getInstance(this).getCurrentAccount();
                LogUtil2.d("toConnectMyWifiAutoOrCmccEAP", curAccount == null ? "null"
                        : curAccount.getName());
                connectCmccEap(module, null);
            } else {
                connectAp(module, null);
            }
            return;
        }

        // 已连接wifi
        ScanResult connectedScanResult = WifiUtils.getConnectedScanResult(this);
        // If the connected network has no matching scan result, the click is silently ignored.
        if (connectedScanResult == null) {
            return;
        }

        ScanResult sc2 = null;
        // sc2 stays null when the connected network is missing from the last scan list;
        // RoamingTools then receives null.
        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.equals(connSSID)
                    && scanResult.capabilities
                    .equals(connectedScanResult.capabilities)) {
                sc2 = scanResult;
                break;
            }
        }

        boolean isRoaming = (connSSID.equals("CMCC")
                || connSSID.equals("CMCC-EDU") || RoamingTools.isRoamingNetwork(this,
                sc2));
        // When the connection is a carrier or roaming network that is not logged in, roaming is
        // turned off whatever the clicked module is.
        if (isRoaming
                && !manager.getCmccState().getmConnState().isConnected()) {
            manager.getCmccState().setRoaming(false);
            if (module.SSID.equals("CMCC-AUTO")) {
                connectCmccAuto(module, connSSID);
            } else if ("CMCC".equals(module.SSID)
                    && "EAP".equals(WifiUtils.getModuleSecurity(module))) {
                connectCmccEap(module, connSSID);
            } else {
                connectAp(module, connSSID);
            }
        } else {
            try {
                // Exceptions from the connect paths in this branch are swallowed, so a failed
                // click gives no feedback.
                if (module.isRoaming()) {
                    manager.getCmccState().setRoaming(true);// 是漫游模式
                    connectAp(module, connSSID);
                } else if (module.SSID.equals("CMCC-AUTO")) {
                    manager.getCmccState().setRoaming(false);
                    connectCmccAuto(module, connSSID);
                } else if ("CMCC".equals(module.SSID)
                        && "EAP".equals(WifiUtils.getModuleSecurity(module))) {
                    // CMCC EAP leaves the stored roaming flag unchanged, unlike the other
                    // branches.
                    connectCmccEap(module, connSSID);
                } else {
                    manager.getCmccState().setRoaming(false);
                    connectAp(module, connSSID);
                }
            } catch (Exception e) {
            }
        }
    }

    protected Dialog showMessageDialog(String title, String message,
                                       boolean cancleable, String leftbutton, String rightButton,
                                       RetryListener listener) {
        // The dialog is built on the parent activity, because this activity runs inside an
        // activity group. It is also kept in currentDialog.
        currentDialog = CmccWifiUtils.createMessageDialog(this.getParent(), title,
                message, cancleable, leftbutton, rightButton, listener);
        return currentDialog;
    }

    private Dialog showCancelableDialog(String title,
                                        String message, String positiveButton,
                                        View.OnClickListener listener, boolean cancleable,
                                        DialogInterface.OnCancelListener listener2) {


        return CmccWifiUtils.createCancelableDialog(this.getParent(), title, message,
                positiveButton, listener, cancleable, listener2);

    }

    private Dialog showClickDialog(String title, String message,
                                   String button, View.OnClickListener listener) {
        return CmccWifiUtils.createClickDialog(this.getParent(), title,
                message, button, listener);

    }

    private void connectCmccAuto(MScanResultModule module, String connssid) {
        LogUtil2.e(TAG, "clickCmccAuto()");
        String userName = "";
        // An empty stored user name is treated as missing, shown by null. The password is never
        // checked for emptiness.
        if (manager.getMperferce().encrypted_CMCC_AUTO_USERNAME.equals("")) {
            userName = null;
        } else {
            userName = manager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
        }
        String passWord = manager.getMperferce().encrypted_CMCC_AUTO_PASS;
        WifiConfiguration cmccAutoConfig = WifiUtils.findConfigBySecurity(
                wifiManager, "CMCC-AUTO",
                "EAP");
        /**
         * 表明：CMCC-AUTO八项是否配置 true：已配置 false：未配置
         */
        boolean is_config_cmcc_auto = manager.getMperferce().is_config_cmcc_auto;
        // Stored credentials are used only when the app has recorded CMCC-AUTO as configured but
        // the system has no EAP profile. Whenever a system profile exists, it is used as is, with
        // no password.
        if (is_config_cmcc_auto || cmccAutoConfig != null) {
            if (userName != null && passWord != null && is_config_cmcc_auto && cmccAutoConfig == null) {
                LogUtil2.e(TAG, "cmcc-auto  系统未配置账号信息（系统配置后删除）");
                module.setUsername(userName);
                connectModule(module, passWord, connssid);
            } else if (cmccAutoConfig != null) {

                LogUtil2.e(TAG, "  cmcc-auto  系统已配置账号信息");
                connectModule(module, null, connssid);
            }
        } else {
            // When nothing is configured, the only effect is clearing the first-click flag; no
            // connection is attempted on any click.
            if (manager.getMperferce().is_first_click_cmcc_auto) {
                LogUtil2.e(TAG, "第一次点击cmcc-auto热点");
                CMCCKeyValueList list = new CMCCKeyValueList();
                CMCCEntity entity = new CMCCEntity();
                entity.setKey("is_first_click_cmcc_auto");
                entity.setValue(false);
                list.getUpdateList().add(entity);
                ((CMCCApplication) this.getApplication())
                        .syncPerferce(list);
            } else {
                LogUtil2.e(TAG, "cmcc-auto 系统未配置账号信息");

            }
        }
    }

    private void connectCmccEap(MScanResultModule module, String connssid) {
        LogUtil2.e(TAG, "clickCmccEAP()");

        String userName = "";
        if (manager.getMperferce().encrypted_CMCC_PEAP_USERNAME.equals("")) {
            userName = null;
        } else {
            userName = manager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
        }

        String passWord = manager.getMperferce().encrypted_CMCC_PEAP_PASS;
        WifiConfiguration cmccEapConfig = WifiUtils.findConfigBySecurity(
                wifiManager, "CMCC", "EAP");

        /**
         * 表明：CMCC EAP是否配置 true：已配置 false：未配置
         */
        boolean is_config_cmcc_peap = manager.getMperferce().is_config_cmcc_peap;
        if (is_config_cmcc_peap || cmccEapConfig != null) {
            if (userName != null && passWord != null && is_config_cmcc_peap && cmccEapConfig == null) {
                LogUtil2.e(TAG, "cmcc EAP  系统未配置账号信息（系统配置后删除）");
                module.setUsername(userName);
                connectModule(module, passWord, connssid);
            } else if (cmccEapConfig != null) {

                LogUtil2.e(TAG, "  cmcc EAP  系统已配置账号信息");
                connectModule(module, null, connssid);
            }
        } else {
            if (manager.getMperferce().is_first_click_cmcc_peap) {
                LogUtil2.e(TAG, "第一次点击cmcc-peap热点");
                CMCCKeyValueList list = new CMCCKeyValueList();
                CMCCEntity entity = new CMCCEntity();
                entity.setKey("is_first_click_cmcc_peap");
                entity.setValue(false);
                list.getUpdateList().add(entity);
                ((CMCCApplication) this.getApplication())
                        .syncPerferce(list);
            } else {

                LogUtil2.e(TAG, "cmcc EAP 系统未配置账号信息");
            }
        }
    }

    public void connectAp(final MScanResultModule module,
                          final String connssid) {
        // Networks that are neither saved nor open are ignored here, since no password is
        // available.
        if (WifiUtils.findConfigByCapabilities(
                wifiManager, module.SSID,
                module.capabilities) != null || WifiUtils.getModuleSecurity(module).equals("Open")) {
            connectModule(module, null, connssid);
        }
    }


    private void addAndEnableNetwork(MScanResultModule module, final String password) {
        WifiConfiguration config;

        LogUtil2.e(TAG, "doAPConnect()");
        if (module == null) {
            return;
        }
        // A saved configuration is simply re-enabled, and the password argument is then ignored.
        config = WifiUtils.findConfigByCapabilities(wifiManager, module.SSID,
                module.capabilities);

        if (config != null) {
            LogUtil2.e(TAG, "config != null enableNetwork " + module.SSID);
            WifiUtils.enableNetwork(wifiManager, config);

        } else {
            LogUtil2.e(TAG, "config == null");
            if (WifiUtils.getModuleSecurity(module)
                    .equals("EAP") && module.getUsername() != null && password != null) {
                CmccWifiUtils.printLog("ApListActivity   ssid:" + module.SSID
                        + "    Security:"
                        + WifiUtils.getModuleSecurity(module));
                config = WifiUtils.createEapConfig(module.SSID,
                        module.getUsername(), password);
            } else {
                config = WifiUtils.createConfig(module, password);
            }
            LogUtil2.e(TAG, "config=" + config.toString());
            // The new network is given a priority one above every saved network, so the supplicant
            // prefers it over the others.
            config.priority = WifiUtils
                    .getMaxPriority(wifiManager, null) + 1;
            int networkId = wifiManager.addNetwork(config);

            if (networkId != -1) {
                // Try to connect to the network
                wifiManager.enableNetwork(networkId, true);
                // API level 10 devices may expose a hidden reconnectAP method, which is called by
                // reflection when present. Otherwise, and on all other versions, reconnect() is
                // used.
                if (Build.VERSION.SDK_INT == 10) {
                    boolean boo = CmccWifiUtils
                            .hasMethod(wifiManager.getClass().getName(), "reconnectAP",
                                    (Class[]) null);
                    if (boo) {
                        CmccWifiUtils.invokeMethod(wifiManager, "reconnectAP",
                                null, null);
                    } else {
                        wifiManager.reconnect();
                    }
                } else {
                    wifiManager.reconnect();
                }

                // The configuration is saved only after a successful add, so failed attempts leave
                // nothing behind in the saved list.
                wifiManager.saveConfiguration();

                // The new network id is copied back to the pending module so that later lookups
                // use the saved configuration.
                if (currentModule != null && currentModule.SSID.equals(module.SSID)) {
                    currentModule.setNetworkId(networkId);
                }
            } else {
                LogUtil2.e(TAG, "networkId == -1");

                // addNetwork returning -1 is handled like a connect timeout: the handler is sent
                // message 1, the detector refreshes, and a timeout dialog is shown.
                Message timeout = handler.obtainMessage(1);
                handler.sendMessage(timeout);
                //后台重新刷新
                ((WLANActivityGroup) getParent()).refreshDetector();

                try {
                    showMessageDialog(module.SSID,
                            getString(R.string.timeout_connect), true,
                            getString(R.string.ok), null, null).show();
                } catch (Exception e) {

                }
            }
        }
    }


    protected void connectModule(MScanResultModule module, String pwd,
                                 String connssid) {
        LogUtil2.e(TAG, "setEnableNetWork()");
        // The module is marked pending before connecting, so the rescans triggered by the
        // connection keep its state.
        setCurrentScanResult(module);
        // If already logged in on CMCC, CMCC-EDU or the free SSID, most switches go through
        // connectWithPassword. The one exception is leaving CMCC: it goes through that path only
        // when the current CMCC is open and its last login type was open CMCC. Any other CMCC
        // connection goes straight to adding or enabling the network.
        if ((WifiUtils.isConnectedTo(this, "CMCC")
                || WifiUtils.isConnectedTo(this, "CMCC-EDU") || WifiUtils
                .isConnectedTo(this, Constant.freeSsid)) && manager.getCmccState().getmConnState().isConnected()) {
            if ("CMCC".equals(connssid)) {
                ScanResult scanResult = WifiUtils.getConnectedScanResult(this);
                if (scanResult != null
                        && "Open".equals(WifiUtils.getSecurityFromCapabilities(scanResult.capabilities))
                        && ConstantDefine.LOGIN_TYPE_OPEN_CMCC == preferenceConfig.last_open_cmcc_login_type) {
                    LogUtil2.e(TAG, "从open cmcc 切换 先下线");
                    connectWithPassword(module, pwd);
                } else {
                    LogUtil2.e(TAG, "cmcc  其它切换 ");
                    addAndEnableNetwork(module, pwd);
                }
            } else {
                connectWithPassword(module, pwd);
            }
        } else {
            addAndEnableNetwork(module, pwd);
        }
    }


}
