/*
 * Runs one online check for the Wi-Fi network the phone is connected to and acts on the result. If
 * the network is CMCC or CMCC-WEB, keep-login is set, credentials are saved and there is no
 * connection, run only broadcasts a login start. Otherwise it matches the SSID against the saved
 * login states in perferceConfiger and the service's SSID and org-state caches to decide whether
 * to probe with LoginStateDetector. The probe result then drives clearing of saved login state,
 * restoring the last usage or an online-detection broadcast. The connection state is shared
 * through wlanStateChangeTool's CMCCState.
 */
package com.chinamobile.cmccwifi.manager;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WlanStateChangeTool;

/**
 * 解屏在线检测
 *
 */
public class ScreenUnlockOnLineCheckThread implements Runnable
{
    /**
     * The hosting service: it supplies the SSID and org-state caches, sends the broadcasts, and
     * its content resolver is used to persist org status.
     */
    private CMCCService mctx;

    /**
     * Receives the message that carries cleared login parameters when a network from the SSID
     * cache is found offline.
     */
    private Handler mServiceHandler;

    private CMCCState cmccState;

    private PerferceConfiger perferceConfiger;

    /**
     * Copied once in the constructor, so this instance never sees a later change to
     * perferceConfiger.pref_hot_remind_mode; it is passed to every handleScanFlag call.
     */
    private String pref_hot_remind_mode;

    private WlanStateChangeTool wlanStateChangeTool;

    /**
     * 构造函数
     *
     * @param service
     * @param wlanStateChangeTool
     * @param perferceConfiger
     * @param serviceHandler
     */
    public ScreenUnlockOnLineCheckThread(CMCCService service, WlanStateChangeTool wlanStateChangeTool, PerferceConfiger perferceConfiger, Handler serviceHandler)
    {
        this.wlanStateChangeTool = wlanStateChangeTool;
        // run reads connection state through this cached reference, while its writes go through
        // wlanStateChangeTool.getCmccState().
        this.cmccState = wlanStateChangeTool.getCmccState();
        this.mctx = service;
        this.perferceConfiger = perferceConfiger;
        this.pref_hot_remind_mode = perferceConfiger.pref_hot_remind_mode;
        this.mServiceHandler = serviceHandler;
    }

    @Override
    public void run()
    {
        LogUtil2.logError("ScreenUnlockOnLineCheckThread", "解屏在线检测");
        CmccWifiUtils.logMessage("解屏在线检测");
        String ssid = WifiUtils.getConnectedSsid(mctx);
        // Stays "" unless a login-state branch below matches, and is then passed as "" to
        // isConnected and to the cache lookups.
        String connectedSsid = "";

        ScanResult lastScanResult = WifiUtils.getCurrentScanResult(mctx);
        // Nothing happens when no SSID is connected, or when the SSID is "CMCC" but its last scan
        // result is not an open network; for example, a secured CMCC network gets no check at all.
        if (ssid != null && !("CMCC".equals(ssid) && !WifiUtils.isOpenNetwork(lastScanResult)))
        {
            /* 共振登录 */
            if ("CMCC".equals(ssid) && (!cmccState.getmConnState().isConnected())
                    && perferceConfiger.is_keep_login && perferceConfiger.encrypted_phone_num_cmcc != null
                    && !"".equals(perferceConfiger.encrypted_phone_num_cmcc)
                    && perferceConfiger.encrypted_password_cmcc != null
                    && !"".equals(perferceConfiger.encrypted_password_cmcc))
            {
                // In this case no probe is made: the login flow is started by broadcast and run
                // ends.
                Intent intent = new Intent(ConstantDefine.actionLoginStart);
                mctx.sendBroadcast(intent);
                return;
            }
            /* CMCC-WEB 共振登录 */
            if ("CMCC-WEB".equals(ssid) && (!cmccState.getmConnState().isConnected())
                    && perferceConfiger.is_keep_login && perferceConfiger.encrypted_phone_num_cmccweb != null
                    && !"".equals(perferceConfiger.encrypted_phone_num_cmccweb)
                    && perferceConfiger.encrypted_password_cmccweb != null
                    && !"".equals(perferceConfiger.encrypted_password_cmccweb))
            {
                // Same as the CMCC case above, but it tests the CMCC-WEB credentials.
                Intent intent = new Intent(ConstantDefine.actionLoginStart);
                mctx.sendBroadcast(intent);
                return;
            }

            boolean flag = false;
            boolean isConnected = false;
            boolean isCheckOnLine = false;
            // The branches are tried in order and only the first SSID match counts. An SSID found
            // in the SSID cache never reaches the CMCC-WEB test. A cached SSID whose org state is
            // missing or not 41 leaves every flag false.
            if( Constant.freeSsid.equals(ssid) && perferceConfiger.cmccs_login_state_free == 41)
            {
                isCheckOnLine = true;
                isConnected = true;
                connectedSsid = Constant.freeSsid;
            }
            else if("CMCC".equals(ssid) && perferceConfiger.cmccs_login_state == 11)
            {
                isCheckOnLine = true;
                isConnected = true;
                connectedSsid = "CMCC";
            }
            else if("CMCC-EDU".equals(ssid) && perferceConfiger.cmccs_login_state == 21 )
            {
                isCheckOnLine = true;
                isConnected = true;
                connectedSsid = "CMCC-EDU";
            }
            else if(RoamingTools.isRoamingSsid(mctx, ssid) && perferceConfiger.cmccs_login_state == 31)
            {
                isCheckOnLine = true;
                isConnected = true;
                connectedSsid = ssid;
            }
            else if(mctx.getSsidCache().containsKey(ssid) )
            {
                if(mctx.getOrgStateCache().containsKey(ssid) )
                {
                    if(mctx.getOrgStateCache().get(ssid).getLogin_state() == 41 )
                    {
                        isCheckOnLine = true;
                        isConnected = true;
                        connectedSsid = ssid;
                    }
                }
            }
            else if("CMCC-WEB".equals(ssid) && perferceConfiger.cmccs_login_state_web == 51)
            {
                isCheckOnLine = true;
                isConnected = true;
                connectedSsid = "CMCC-WEB";
            }

            // Read before the probe and used only by case 1.
            boolean cmccConnected = cmccState.getmConnState().isConnected(mctx, connectedSsid);
            // Each branch that sets isCheckOnLine already required one of these state values, so
            // flag ends up equal to isCheckOnLine. The org-cache term is null-checked because
            // get(ssid) may return null.
            if (isCheckOnLine
                    && (perferceConfiger.cmccs_login_state == 11||perferceConfiger.cmccs_login_state == 21
                    ||perferceConfiger.cmccs_login_state_free == 41||perferceConfiger.cmccs_login_state == 31||(mctx.getOrgStateCache().get(ssid)!=null && mctx.getOrgStateCache().get(ssid).getLogin_state() == 41 )
            		||perferceConfiger.cmccs_login_state_web == 51) )
            {
                flag = true;
            }
            CmccWifiUtils.logMessage("解屏在线检测   是否需要检测="+flag+"  isConnected="+isConnected+" cmccs_login_state="+perferceConfiger.cmccs_login_state+"pref_hot_remind_mode="+pref_hot_remind_mode);
            if (flag)
            {
                /* 进行在线监测 */
                LoginStateDetector detector = new LoginStateDetector();

                // Only -1, 0 and 1 get handling below; any other value falls to default and does
                // nothing.
                int state = detector.getLoginState();
                CmccWifiUtils.logMessage("解屏在线检测    结果 state="+state);

                switch (state)
                {
                    case -1:
                        /* 网络连接失败 */
                        LogUtil2.logError("ScreenUnlockOnLineCheckThread", "解屏在线检测  网络连接失败");
                        CmccWifiUtils.logMessage("解屏在线检测  网络连接失败");
                        break;
                    case 0:
                        /* 已下线 */
                        LogUtil2.logError("ScreenUnlockOnLineCheckThread", "解屏在线检测  已下线");
                        CmccWifiUtils.logMessage("解屏在线检测  已下线");
                        // ForOfferWall
                        Intent ints = new Intent("offer_wall_stop_count_time");
                        mctx.sendBroadcast(ints);
                        // For an SSID-cache network, clearLoginParams builds the cleared
                        // parameters, which are handed to mServiceHandler as message 7. Any other
                        // network falls back to its org-state entry, if one exists: the entry is
                        // reset, written through CMCCProviderHelper and pushed to the service.
                        if (mctx.getSsidCache().containsKey(connectedSsid))
                        {
                            CMCCKeyValueList keyValuelist = new CMCCKeyValueList();
                            keyValuelist = CmccWifiUtils.clearLoginParams(wlanStateChangeTool, keyValuelist, connectedSsid);

                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = keyValuelist;
                            mServiceHandler.sendMessage(msg);
                        }
                        else
                        {
                            if( mctx.getOrgStateCache().get(connectedSsid) != null )
                            {
                                CmccWifiUtils.resetGovBusinessStatus(mctx.getOrgStateCache().get(connectedSsid));
                                CMCCProviderHelper.updateGovBusinessStatusBySsid(mctx.getContentResolver(), mctx.getOrgStateCache().get(connectedSsid));
                                mctx.updateOrgStatus(mctx.getOrgStateCache().get(connectedSsid) );
                            }
                        }

                        // Runs for both kinds of network. The per-login result is set to 2, the
                        // disconnect path runs for connectedSsid, two status notifications are
                        // cancelled, and scanning is handled according to the remind mode.
                        wlanStateChangeTool.getCmccState().setPerLoginResult(2);
                        wlanStateChangeTool.onWifiDisconnected(connectedSsid);
                        NotificationHelper.cancelNotification(mctx, R.drawable.status_bar_switch_apps_wifi_on);
                        NotificationHelper.cancelNotification(mctx, R.drawable.safety_small_icon);
                        wlanStateChangeTool.handleScanFlag(pref_hot_remind_mode);
                        break;
                    case 1:
                        // The probe reports online, but the earlier isConnected check said the
                        // network was not connected. The per-login result is reset to 0, and the
                        // last usage is restored only if shouldRestoreLogin agrees.
                        if (!cmccConnected)
                        {
                            /* 出现异常, 断开 */
                            LogUtil2.logError("ScreenUnlockOnLineCheckThread", "解屏在线检 恢复异常断开");
                            CmccWifiUtils.logMessage("解屏在线检 恢复异常断开");
                            wlanStateChangeTool.getCmccState().setPerLoginResult(0);
                            // Tells both helpers whether to use SSID-cache data or the org-state
                            // entry, which may be null.
                            boolean isSsidCache = mctx.getSsidCache().containsKey(connectedSsid);
                            if( CmccWifiUtils.shouldRestoreLogin(mctx, wlanStateChangeTool.getCmccState(), perferceConfiger, connectedSsid, isSsidCache, mctx.getOrgStateCache().get(connectedSsid)) )
                            {
                                wlanStateChangeTool.restoreLastUsage(connectedSsid, perferceConfiger, isSsidCache, mctx.getOrgStateCache().get(connectedSsid));
                                Intent ins = new Intent(ConstantDefine.actionDetectOnline);
                                mctx.sendBroadcast(ins);
                            }
                        }
                        else
                        {
                            /* 在线情况正常 */
                            LogUtil2.logError("ScreenUnlockOnLineCheckThread", "解屏在线检  在线情况正常");
                            CmccWifiUtils.logMessage("解屏在线检  在线情况正常");
                            // The normal online case also resets the per-login result to 0 before
                            // the online-detection broadcast.
                            wlanStateChangeTool.getCmccState().setPerLoginResult(0);
                            Intent ins = new Intent(ConstantDefine.actionDetectOnline);
                            mctx.sendBroadcast(ins);
                        }
                        break;
                    default:
                        break;
                }

            }
            else
            {
                // This branch is reached only when no login-state branch matched, so isConnected
                // is false here and the scan handling always runs.
                if(!isConnected)
                    wlanStateChangeTool.handleScanFlag(pref_hot_remind_mode);
            }
        }
    }


}
