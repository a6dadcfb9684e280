package com.chinamobile.cmccwifi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.LoadListener;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.VideoActivity;
import com.chinamobile.cmccwifi.bean.GeekQueryWifiBean;
import com.chinamobile.cmccwifi.business.FreeAdSelector;
import com.chinamobile.cmccwifi.business.LogoutThread;
import com.chinamobile.cmccwifi.business.FreeBaiduStateHelper;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WLANSelectorActivity extends FragmentActivity implements
        View.OnClickListener {
    private final String logTag = WLANSelectorActivity.class.getSimpleName();
    private MScanResultModule currentModule = null;
    private MScanResultModule pendingModule = null;
    private MScanResultModule cachedModule = null;
    private MScanResultModule connectedModule = null;
    private PrivateApLoginView privateApLoginView;
    private CmccLoginView cmccLoginView = null;
    private CmccWebLoginView cmccWebLoginView = null;
    private CmccAutoLoginView cmccAutoLoginView = null;
    private CmccPEALoginView cmccPeaLoginView = null;
    private int selectedIndex = -1;
    boolean autoConnectEnabled = false;
    private int expandType = ConstantDefine.typeOne;
    public CMCCManager cmccManager;
    private CMCCManager cmccManager2;
    private WifiManager wifiManager;
    private List<MScanResultModule> scanResultModules;
    private List<ScanResult> scanResults;
    private ExpandableListView expandableListView;
    private String selectedSsid;
    private LinearLayout contentLayout;
    private List<GeekQueryWifiBean> geekWifiList;
    CheckinDialogFragment checkinDialog;
    boolean advertShown = false;
    List<ScoreActivitesAdvert> advertList = new ArrayList<ScoreActivitesAdvert>();
    TelephonyManager telephonyManager;

    /**
     * 注销当前登录
     * @param closeWlan 为 true 时注销后退出应用
     */
    public void disconnectNetwork(final boolean closeWlan) {
        // Assumes this activity sits two levels below MainActivity, as a child of a group that is
        // itself a child. Any other nesting fails this cast.
        final MainActivity mainActivity = (MainActivity)(this.getParent().getParent());

        LogoutThread disconnectThread = new LogoutThread(
                new LoadListener() {
                    @Override
                    public void onLoadStart() {
                        NotificationHelper.cancelNotification(WLANSelectorActivity.this,
                                R.drawable.status_bar_switch_apps_wifi_on);

                        if (closeWlan) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            // Exiting the app follows the saved close-WLAN preference. The local
                            // disconnect branches below are not run in this case.
                            mainActivity.exitApp(
                                    cmccManager2.getMperferce().pref_exit_close_wlan);
                        } else {
                            if (WifiUtils.isConnectedToSsid(WLANSelectorActivity.this,
                                    "CMCC")) {
                                WifiInfo info = WifiUtils.getConnectedWifiInfo(
                                        WLANSelectorActivity.this);
                                if (info != null) {
                                    // Only disables the network; the saved configuration is kept.
                                    wifiManager.disableNetwork(info.getNetworkId());
                                    setCurrentScanResult(null);
                                }
                            } else if (WifiUtils.isConnectedToSsid(WLANSelectorActivity.this,
                                    "CMCC-EDU")) {
                                WifiConfiguration cfg = WifiUtils.findConfigBySsidNullSafe(
                                        wifiManager, "CMCC-EDU", "Open");
                                // A missing configuration yields 0, not -1, so the disable call
                                // below still runs when no "CMCC-EDU" config is found. Only an
                                // explicit networkId of -1 skips it.
                                int id = cfg != null ? cfg.networkId : 0;
                                if (id != -1) {
                                    WifiUtils.disableSsidNetwork(wifiManager, "CMCC-EDU");
                                    setCurrentScanResult(null);
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onLoadEnd() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortTip(WLANSelectorActivity.this,
                                        getString(R.string.logout_failed));
                            }
                        });

                        // On failure the toast is shown, and then the same teardown as a start is
                        // run, so the local Wi-Fi state is cleared either way.
                        onLoadStart();
                    }
                }, cmccManager2,
                ((CMCCApplication) getApplication()), cmccManager2
                .getCmccState().getmConnState().isConnStatus_free() ?
                Constant.freeSsid :  cmccManager2
                .getMperferce().net_type
        );
        disconnectThread.start();

        // The progress dialog is created after the thread starts, so the thread's dismiss post may
        // run before assignment and miss it.
        dialog = showClickDialog(
                getString(R.string.tips),
                getString(R.string.cmcc_disconnecting), null, null
        );
        // Show failures, such as an activity that is already finishing, are swallowed.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
    public void sendConnectionTimeout() {
        // Message 7 reports a connection timeout to the handler.
        handler.sendEmptyMessage(7);
    }

    /**
     * 注销后用给定密码连接当前选中的热点
     * @param module 需要设置密码的 wifi 热点信息
     * @param password 连接密码
     */
    private void logoutAndConnect(final MScanResultModule module, final String password) {
        // Logs out of the current portal session first, then disables the three known CMCC SSIDs
        // before connecting with the new password.
        LogoutThread logoutThread = new LogoutThread(
                new LoadListener() {
                    @Override
                    public void onLoadStart() {
                        NotificationHelper.cancelNotification(WLANSelectorActivity.this,
                                R.drawable.status_bar_switch_apps_wifi_on);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        if (module != null) {
                            // The three CMCC SSIDs are disabled before connecting, so the device
                            // does not fall back to one of them during the new connection.
                            WifiUtils.disableNetworkBySsid(wifiManager, "CMCC");
                            WifiUtils.disableSsidNetwork(wifiManager, "CMCC-EDU");
                            WifiUtils.disableSsidNetwork(wifiManager, Constant.freeSsid);
                            module.setPassword(password);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Connects currentModule using the password that was just set
                                    // on module.
                                    connectToNetwork(currentModule, password, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadEnd() {
                        // Failure runs the same path as start, so the dialog is dismissed and the
                        // reconnect is attempted whether or not logout succeeded.
                        onLoadStart();
                    }
                }, cmccManager2,
                ((CMCCApplication) getApplication()), cmccManager2
                .getCmccState().getmConnState().isConnStatus_free() ?
                Constant.freeSsid :  cmccManager2
                .getMperferce().net_type
        );
        logoutThread.start();

        dialog = showClickDialog(
                getString(R.string.tips),
                getString(R.string.cmcc_disconnecting), null, null
        );
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 根据ssid网络是否已经连接，进行判断是否断开
     */
    public boolean checkAndDisconnect(String ssid) {
        boolean result = false;
        WifiConfiguration cfg = WifiUtils.findConfigBySsid(wifiManager, ssid);
        if (cfg != null) {
            if (WifiUtils.isConnectedToSsid(this, cfg.SSID)) {
                // GetCurrentScanResult is dereferenced here, so a connected "CMCC" SSID needs a
                // current scan result to be present.
                boolean isZeroType = "CMCC".equals(ssid)
                        && "Open".equals(WifiUtils.getSecurityType(
                        WifiUtils.getCurrentScanResult(this).capabilities));
                boolean ready = isZeroType
                        || "CMCC-EDU".equals(ssid)
                        || cmccManager2.getOrgSsidCache().containsKey(ssid)
                        || cmccManager2.getCmccState().isRoaming();
                ready = ready && cmccManager2.getCmccState().getmConnState()
                        .isConnected(this, ssid);
                if (ready) {
                    disconnectNetwork(false);
                } else {
                    // A networkId of -1 means the config is not saved, so there is nothing to
                    // disable.
                    if (cfg.networkId != -1) {
                        if (wifiManager.disableNetwork(cfg.networkId)) {
                            // CMCC-AUTO gets a second disable by SSID after the disable by network
                            // id.
                            if ("CMCC-AUTO".equals(cfg.SSID)) {
                                WifiUtils.disableNetworkBySsid(wifiManager,
                                        "CMCC-AUTO");
                            }
                            setCurrentScanResult(null);
                        }
                    }
                }
            }
        }
        return result;
    }
    /**
     * 选择自动认证
     * @param result 需要链接的 wifi 热点信息
     */
    private void selectAutoGroup(MScanResultModule result) {
        // Only CMCC-AUTO triggers the search. The adapter is reattached first so the group indices
        // below match the current list.
        if (result != null && "CMCC-AUTO".equals(result.SSID)) {
            if (this.listAdapter != null) {
                this.expandableListView.setAdapter(this.listAdapter);
                this.listAdapter.notifyDataSetChanged();
                int i = 0;
                int len = this.listAdapter.getGroupCount();
                while (i < len) {
                    ScanResultListItem item = (ScanResultListItem) this.listAdapter.getGroup(i);
                    MScanResultModule modle = item.getScanResult();
                    // Placeholder rows have no real SSID and are skipped.
                    if (!(modle instanceof NullScanResultModule)) {
                        if ("CMCC-AUTO".equals(modle.SSID)) {
                            if (this.cmccAutoLoginView != null) {
                                this.cmccAutoLoginView.reset();
                            }
                            // The reconnect flag is set before the group is expanded, so the
                            // toggle sees the pending state.
                            setReconnectPending(true);
                            toggleConfigGroup(i, modle);
                            break;
                        }
                    }
                    ++i;
                }
            }
        }
    }

    private void selectEapGroup(MScanResultModule result) {
        // Java binds && tighter than ||, so this returns when result is null or when it is "CMCC"
        // without EAP security. Any other SSID, including non-CMCC ones, goes on to the group
        // search.
        if (result == null || "CMCC".equals(result.SSID)
                //eap登录的cmcc
                && !"EAP".equals(WifiUtils.getSecurityType(result.capabilities))) {
            return;
        }
            if (this.listAdapter != null) {
                this.expandableListView.setAdapter(this.listAdapter);
                this.listAdapter.notifyDataSetChanged();
                int i = 0;
                int len = this.listAdapter.getGroupCount();
                while (i < len) {
                    ScanResultListItem item = (ScanResultListItem) this.listAdapter.getGroup(i);
                    MScanResultModule module = item.getScanResult();
                    if (!(module instanceof NullScanResultModule)) {
                        if ("CMCC".equals(module.SSID)
                                && "EAP".equals(WifiUtils.getSecurityType(module.capabilities))) {
                            if (this.cmccPeaLoginView != null) {
                                this.cmccPeaLoginView.reset();
                            }
                            // Sets the flag read back by isScanRequested, which is stored in the
                            // connecting field.
                            setScanRequested(true);
                            toggleConfigGroup(i, module);
                            break;
                        }
                    }
                    ++i;
                }
            }
    }
    private void updateRoamingState() {
        // Status 1 forces roaming on and 0 forces it off. Any other status falls back to a
        // previous login result of 3.
        int p = CmccWifiUtils.getRoamingStatus((TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE));
        if (p == 1) {
            this.cmccManager2.getCmccState().setRoaming(true);
        } else if (p == 0) {
            this.cmccManager2.getCmccState().setRoaming(false);
        } else if (cmccManager2.getCmccState().getPerLoginResult() == 3) {
            this.cmccManager2.getCmccState().setRoaming(true);
        } else {
            this.cmccManager2.getCmccState().setRoaming(false);
        }
    }
    protected boolean hasLoginViewActive() {
        boolean peaActive = false;
        // A null view counts as inactive.
        boolean autoActive = this.cmccAutoLoginView != null ? this.cmccAutoLoginView
                .isPasswordEditable() : false;
        if (this.cmccPeaLoginView != null) {
            peaActive = this.cmccPeaLoginView.isPlaceholderShown();
        }

        return autoActive || peaActive;
    }
    protected void setPrimaryButton(Button button) {
        this.primaryButton = button;
    }

    /**
     * Stored as loginButton despite the setter name.
     */
    public void setSecondaryButton(Button button) {
        this.loginButton = button;
    }

    /**
     * Stored as cancelButton despite the setter name.
     */
    public void setTertiaryButton(Button button) {
        this.cancelButton = button;
    }

    protected boolean isReconnectPending() {
        return this.reconnectPending;
    }

    protected void setReconnectPending(boolean reconnect) {
        this.reconnectPending = reconnect;
    }

    /**
     * Reads the connecting field.
     */
    public boolean isScanRequested() {
        return this.connecting;
    }

    public void setScanRequested(boolean scan) {
        this.connecting = scan;
    }

    protected void setPrivateApLoginView(PrivateApLoginView apLoginView) {
        this.privateApLoginView = apLoginView;
    }

    protected void setLastModule(MScanResultModule lastModule) {
        this.connectedModule = lastModule;
    }

    public void setAutoLoginView(CmccAutoLoginView autoLoginView) {
        this.cmccAutoLoginView = autoLoginView;
    }

    public void setLoginView(CmccLoginView loginView) {
        this.cmccLoginView = loginView;
    }
    public void setPeaLoginView(CmccPEALoginView peaLoginView) {
        this.cmccPeaLoginView = peaLoginView;
    }
    protected void showMessageDialog(String message) {
        CmccWifiUtils.createAlertDialog(this.getParent(),
                getString(R.string.tips), message, true,
                getString(R.string.ok), null, null).show();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getLoginStatus() {
        return this.expandType;
    }

    public void setLoginStatus(int loginStatus) {
        this.expandType = loginStatus;
    }

    public void sendRefreshMessage() {
        // Message 9 asks the handler to refresh the list.
        this.handler.sendEmptyMessage(9);
    }

    public void sendStatusMessage() {
        // Message 2 asks the handler to refresh the status.
        this.handler.sendEmptyMessage(2);
    }


    public void setWebLoginView(CmccWebLoginView webLoginView) {
        this.cmccWebLoginView = webLoginView;
    }

    private Dialog dialog;

    private Button primaryButton;

    private Button loginButton;

    private Button cancelButton;

    private boolean reconnectPending;

    private boolean connecting;

    private List<ScanResultListItem> listItems;
    private WLANListAdapter listAdapter;


    private void checkMainActivity() {
        LogUtil2.logError("WLANSelectorActivity", "check    ");
        MainActivity mainActivity = (MainActivity) this.getParent()
                .getParent();
        mainActivity.addResumeListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled here. Result 11 re-registers this activity as a resume
        // listener on MainActivity.
        if (requestCode == 0) {
            switch (resultCode) {
                default:
                    break;
                case RESULT_OK:
                    String ssid = WifiUtils.getConnectedSsid(WLANSelectorActivity.this);
                    // Login continues via message 11 only when the connected SSID is the free SSID
                    // or a cached organisation SSID.
                    if (Constant.freeSsid.equals(ssid) || cmccManager2.getOrgSsidCache().containsKey(ssid)) {
                        handler.sendEmptyMessage(11);
                    }
                    break;
                case 2:
                    handleConnectionChoice(null);
                    break;
                case 11:
                    checkMainActivity();
                    break;
            }
        }
    }

    private Thread scanThread;
    private boolean receiverRegistered;
    private void loadFreeBizState() {
        // The lookup is skipped while the group's current child activity id is "conn".
        String cName =  ((WLANActivityGroup)getParent()).getCurrentActivityId();
        if ("conn".equals(cName)) {
            return ;
        }
        receiverRegistered = false;
        this.sendStatusMessage();
        this.sendRefreshMessage();
        final String currentSsid = WifiUtils.getConnectedSsid(this);
        // The organisation cache entry for the connected SSID, when present, overrides the last
        // recognised province. This value is captured before the thread starts.
        String tmpProvince = this.cmccManager2.getMperferce().lastReconiseProvince;
        if (this.cmccManager2.getOrgSsidCache().containsKey(currentSsid)
                && this.cmccManager2.getOrgStateCache().get(currentSsid) != null) {
            GovBusinessStatusModule govModule = (GovBusinessStatusModule) this.cmccManager2.getOrgStateCache().get(currentSsid);
            tmpProvince = govModule.getProvince();
        }
        // A final copy is made so the anonymous thread can read the province.
        final String province = tmpProvince;
        // Background poll of the free-Baidu state. Query 0 is tried first, and query 1 is the
        // fallback after FAILED. IDLE gets a 2000 ms wait and a recheck with 0, then one more try
        // with 1. FETCHING is polled every 1000 ms until it changes.
        scanThread = new Thread() {
            public void run() {
                int freeBaiduState = ((CMCCApplication) getApplication()).waitForFreeBaidu(0);
                if (freeBaiduState == FreeBaiduStateHelper.STATE_FAILED) {
                    freeBaiduState = ((CMCCApplication) getApplication()).waitForFreeBaidu(1);
                }

                if (freeBaiduState == FreeBaiduStateHelper.STATE_IDLE) {
                    // 等待一段时间后重新查询状态
                    int sleepTime = 2000;
                    try {
                        sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    freeBaiduState = ((CMCCApplication) getApplication()).waitForFreeBaidu(0);
                }
                if (freeBaiduState == FreeBaiduStateHelper.STATE_IDLE) {
                    freeBaiduState = ((CMCCApplication) getApplication()).waitForFreeBaidu(1);
                }
                // This has no upper bound. The thread stays here as long as waitForFreeBaidu keeps
                // reporting FETCHING.
                while (freeBaiduState == FreeBaiduStateHelper.STATE_FETCHING) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    freeBaiduState = ((CMCCApplication) getApplication()).waitForFreeBaidu(0);
                }
                sendStatusMessage();
                // receiverRegistered is reset to false before the thread starts. If it becomes
                // true meanwhile, the thread stops after the status refresh and shows nothing.
                if (receiverRegistered) {
                    return;
                }
                LogUtil2.logInfo("FreeOrgBaiduStateHelper", " 外部获取结束  ");
                // Only the free SSID or a cached organisation SSID continues to the advert and
                // login steps.
                if (!Constant.freeSsid.equals(currentSsid) && !cmccManager2.getOrgSsidCache().containsKey(currentSsid)) {
                    return;
                }
                if (!Constant.freeSsid.equals(currentSsid) && !cmccManager2.getOrgSsidCache().containsKey(currentSsid)) {
                    // 没有进入广告阶段，
                } else if (pendingModule != null
                        && cmccManager2.getCmccState().getPerLoginResult() == 0) {
                    handler.sendEmptyMessage(12);
                } else {
                    LogUtil2.logInfo("FreeOrgBaiduStateHelper", " freeBaiduState= " + freeBaiduState);
                    if (freeBaiduState == FreeBaiduStateHelper.STATE_SUCCESS) {
                        String currentProvince = PortalAuthenticator.getAcRegionCode();
                        // Any non-free SSID whose region code is non-empty and not "200" gets the
                        // unsupported-area dialog, and login stops there.
                        if (!Constant.freeSsid.equals(currentSsid) && !"".equals(currentProvince)
                                && !"200".equals(currentProvince)) {
                            LogUtil2.logInfo(logTag, "政企，非广东省  不支持该网络热点 ");
                            CmccWifiUtils.logMessage("政企，非广东省  不支持该网络热点");
                            createConfirmDialog(cachedModule.SSID,
                                    "很抱歉，您当前所在地区暂不支持该网络热点",
                                    true, getString(R.string.yes),
                                    getString(R.string.no), null).show();
                        } else {
                            // The province is seen as changed only when both the stored and
                            // current codes are non-empty and differ. An empty value on either
                            // side falls through to the advert lookup.
                            if (province != null && !"".equals(province) && !"".equals(currentProvince) && !province.equals(currentProvince)) {
                                LogUtil2.logInfo("FreeOrgBaiduStateHelper", "省份有变化 provinceOld=" + province + " currentProvince=" + currentProvince);
                                CmccWifiUtils.logMessage("FreeOrgBaiduStateHelper 省份有变化刷新列表  更新  getOrgStateCache" + "  provinceOld=" + province + " currentProvince=" + currentProvince);
                                // The new province is saved before the broadcast, so receivers of
                                // actionProvinceUpdate read the updated value.
                                cmccManager2.getMperferce().lastReconiseProvince = currentProvince;
                                Intent intent = new Intent(ConstantDefine.actionProvinceUpdate);
                                WLANSelectorActivity.this.sendBroadcast(intent);
                                sendStatusMessage();
                            } else {
                                FreeAdSelector freeSelector = FreeAdSelector.getInstance();
                                FreeBizModule module = freeSelector.queryAvailableAd(getContentResolver(), WLANSelectorActivity.this, currentSsid);
                                String phoneNum = "";
                                if (Constant.freeSsid.equals(currentSsid)) {
                                    phoneNum = CmccWifiUtils.getPhoneNumber(cmccManager2);
                                } else if (cmccManager2.getOrgSsidCache().containsKey(currentSsid)) {
                                    GovBusinessStatusModule govModule = (GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(currentSsid);
                                    if (govModule != null) {
                                        phoneNum = govModule.getPhone_num();
                                    }
                                }

                                // Advert parameters are stored in the connection state whenever an
                                // advert exists, even when it is not a video. The login sent via
                                // message 11 can then read them.
                                if (module != null) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("wlanacip", module.getWlanacip());
                                    params.put("wlanacname", module.getWlanacname());
                                    params.put("wlanuserip", module.getWlanuserip());
                                    params.put("resourceid", module.getResouceid());
                                    params.put("resourceCode", module.getResourceCode());
                                    params.put("activityCode", module.getActivityCode());
                                    params.put("imgFilePath", module.getImgFilePath());
                                    params.put("imgLink", module.getImgLink());
                                    params.put("adType", module.getAdType());
                                    params.put("ssid", currentSsid);

                                    cmccManager2.getCmccState().setFreeBiz(params);

                                    CmccWifiUtils.logMessage(currentSsid + " 广告资源：" + module.getResouceid());
                                    LogUtil2.logInfo(logTag, currentSsid + " 广告资源：" + module.getResouceid());
                                }
                                if (module != null && module.isVideoAd()) {
                                    CmccWifiUtils.logMessage("获取到视频数据，进行播放");
                                    LogUtil2.logInfo(logTag, "获取到视频数据，进行播放  ");
                                    Intent intent = new Intent(WLANSelectorActivity.this,
                                            VideoActivity.class);
                                    Bundle bundle = new Bundle();
                                    // Every bundle value is turned from null into "", so
                                    // VideoActivity always gets a non-null string for each key.
                                    bundle.putString("resourceCode", module.getResourceCode() != null ? module.getResourceCode() : "");
                                    bundle.putString("activityCode", module.getActivityCode() != null ? module.getActivityCode() : "");
                                    bundle.putString("resourceId", module.getResouceid() != null ? module.getResouceid() : "");
                                    bundle.putString("videoPlayTime", module.getVidoPlayTime() != null ? module.getVidoPlayTime() : "");
                                    bundle.putString("wlanacname", module.getWlanacname() != null ? module.getWlanacname() : "");
                                    bundle.putString("wlanacip", module.getWlanacip() != null ? module.getWlanacip() : "");
                                    bundle.putString("wlanuserip", module.getWlanuserip() != null ? module.getWlanuserip() : "");
                                    bundle.putString("videoTitle", module.getVidoTitle() != null ? module.getVidoTitle() : "");
                                    bundle.putString("videoFilePath", module.getVideoFilePath() != null ? module.getVideoFilePath() : "");
                                    // 广告所在ssid 供后续use
                                    bundle.putString("ssid", module.getSsid() != null ? module.getSsid() : "");
                                    bundle.putString("phoneNum", phoneNum == null ? "" : phoneNum);
                                    intent.putExtras(bundle);
                                    // CLEAR_TOP with SINGLE_TOP reuses an existing VideoActivity
                                    // on top of the stack instead of stacking a second one.
                                    int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                                    intent.setFlags(flag);
                                    // Started from the parent with request code 0, so the result
                                    // goes to the parent activity, not directly to this one.
                                    WLANSelectorActivity.this.getParent().startActivityForResult(intent, 0);
                                } else {
                                    CmccWifiUtils.logMessage("无视频数据，直接登录");
                                    LogUtil2.logInfo(logTag, "无视频数据，直接登录  ");
                                    handler.sendEmptyMessage(11);
                                }
                            }
                        }
                    } else if (freeBaiduState == FreeBaiduStateHelper.STATE_EMPTY) {
                        // Cached free-business state is cleared only when the previous login
                        // result is -1. Message 12 is sent in every EMPTY case.
                        if(cmccManager2.getCmccState().getPerLoginResult() == -1){
                            ((CMCCApplication) getApplication()).clearFreeBizState();
                        }
                        handler.sendEmptyMessage(12);
                        CmccWifiUtils.logMessage("百度     触发从新点击");
                        LogUtil2.logInfo(logTag, "百度   触发从新点击  ");
                    } else {
                        CmccWifiUtils.logMessage("加载失败，请重试");
                        LogUtil2.logInfo(logTag, "加载失败，请重试  ");
                        // Every state other than SUCCESS or EMPTY, including a leftover FAILED or
                        // IDLE, ends here as a load failure.
                        handler.sendEmptyMessage(13);
                    }
                }
            }
        };
        scanThread.start();
    }


}
