/*
 * Runs one foreground online check for the currently connected Wi-Fi SSID. It first decides, from
 * the SSID and the stored login-state fields in PerferceConfiger, whether a probe is needed. If
 * so, it runs LoginStateDetector and compares the result with the connection state read before the
 * probe. The outcome is reported three ways: as the per-login result on the shared CmccState,
 * through the StringListener, and as broadcasts. Several branches cast the context to MainActivity
 * to reach its manager's org SSID and state caches, so the context must be that activity whenever
 * those branches are evaluated.
 */
package com.chinamobile.cmccwifi.manager;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.chinamobile.cmccwifi.callback.StringListener;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WlanStateChangeTool;

public class OnLineCheckThread implements Runnable {
    private static final String TAG = "OnLineCheckTread";

    private WlanStateChangeTool wlanStateChangeTool;
    private CMCCState cmccState;

    private Context mctx;
    private StringListener onlineCheckListener;

    private PerferceConfiger perferceConfiger;
    /**
     * This copies the reference once at construction, so a later reassignment of the preference
     * field is not seen by this instance.
     */
    private String pref_hot_remind_mode;

    public OnLineCheckThread(Context mctx, WlanStateChangeTool wlanStateChangeTool, StringListener onlineCheckListener,
            PerferceConfiger perferceConfiger) {
        this.wlanStateChangeTool = wlanStateChangeTool;
        this.cmccState = wlanStateChangeTool.getCmccState();
        this.mctx = mctx;
        this.onlineCheckListener = onlineCheckListener;
        this.perferceConfiger = perferceConfiger;
        this.pref_hot_remind_mode = perferceConfiger.pref_hot_remind_mode;
    }

    @Override
    public void run() {
        // Defaults: no probe, not marked logged in, and an empty SSID passed to listeners. The
        // first matching branch below leaves requestSsid empty.
        boolean isNeedCheck = false;
        boolean isConnected = false;
        String requestSsid = "";
        LogUtil2.logError(TAG, "前台在线检测");
        CmccWifiUtils.logMessage("前台在线检测");
        String currentSSID = WifiUtils.getConnectedSsid(mctx);
        ScanResult sr = WifiUtils.getCurrentScanResult(mctx);
        // With no connected SSID the run ends without doing anything.
        if (currentSSID != null) {
            if ("CMCC".equals(currentSSID) && (WifiUtils.isOpenNetwork(sr) == false)) {
                return;
            }
            // For CMCC with no live connection, when keep-login is on and both stored encrypted
            // credentials are non-empty, a login restart is broadcast and no probe runs.
            if ("CMCC".equals(currentSSID) && !cmccState.getmConnState().isConnected() && perferceConfiger.is_keep_login
                    && perferceConfiger.encrypted_phone_num_cmcc != null && !"".equals(perferceConfiger.encrypted_phone_num_cmcc)
                    && perferceConfiger.encrypted_password_cmcc != null && !"".equals(perferceConfiger.encrypted_password_cmcc)) {
                // 此时需要重连
                Intent intent = new Intent(ConstantDefine.actionLoginStart);
                mctx.sendBroadcast(intent);
                return;
            }
            // Read before the probe, so the switch below can compare the earlier state with the
            // probe result.
            boolean isLogined = cmccState.getmConnState().isConnected(mctx, "");
            // This first branch matches CMCC and CMCC-WEB only when they are not marked as logged
            // in; the logged-in cases are handled by the later CMCC and CMCC-WEB branches.
            if (("CMCC".equals(currentSSID) && perferceConfiger.cmccs_login_state != 11)
                    || ("CMCC-WEB".equals(currentSSID) && perferceConfiger.cmccs_login_state_web != 51)) {
                isNeedCheck = true;
            } else if (((Constant.freeSsid.equals(currentSSID)) && (perferceConfiger.cmccs_login_state_free == 41))) {
                isNeedCheck = true;
                isConnected = true;
                requestSsid = Constant.freeSsid;
            } else if (("CMCC".equals(currentSSID)) && (perferceConfiger.cmccs_login_state == 11)) {
                isNeedCheck = true;
                isConnected = true;
                requestSsid = "CMCC";
            } else if (("CMCC-EDU".equals(currentSSID)) && (perferceConfiger.cmccs_login_state == 21)) {
                isNeedCheck = true;
                isConnected = true;
                requestSsid = "CMCC-EDU";
            } else if ((RoamingTools.isRoamingSsid(mctx, currentSSID))
                    && (perferceConfiger.cmccs_login_state == 31)) {
                isNeedCheck = true;
                isConnected = true;
                requestSsid = currentSSID;
            } else if ((((MainActivity) this.mctx).getCmccManager() != null) &&
            		(((MainActivity) this.mctx).getCmccManager().getOrgSsidCache().containsKey(currentSSID))) {
                // An org SSID triggers a probe only when its cached state is 41. Any other cached
                // state, or none, leaves both flags false.
                if ((((MainActivity) this.mctx).getCmccManager().getOrgStateCache().containsKey(currentSSID))
                        && (((MainActivity) this.mctx).getCmccManager().getOrgStateCache()
                                .get(currentSSID).getLogin_state() == 41)) {
                    isNeedCheck = true;
                    isConnected = true;
                    requestSsid = currentSSID;
                }
            } else if (("CMCC-WEB".equals(currentSSID))
                    && (perferceConfiger.cmccs_login_state_web == 51)) {
                isNeedCheck = true;
                requestSsid = "CMCC-WEB";
                isConnected = true;
            }
            // 已登录的热点还需管理器存在且有一种登录成功状态才做检测
            if (isConnected && (((MainActivity) this.mctx).getCmccManager() == null
                    || perferceConfiger.cmccs_login_state != 11 && perferceConfiger.cmccs_login_state_free != 41
                    && perferceConfiger.cmccs_login_state != 21 && perferceConfiger.cmccs_login_state != 31
                    && (((MainActivity) this.mctx).getCmccManager().getOrgStateCache().get(currentSSID) == null
                    || ((MainActivity) this.mctx).getCmccManager().getOrgStateCache()
                            .get(currentSSID).getLogin_state() != 41)
                    && perferceConfiger.cmccs_login_state_web != 51)) {
                isNeedCheck = false;
            }

            CmccWifiUtils.logMessage("前台在线检测    " + "是否需要检测=" + isNeedCheck + "  isConnected=" + isConnected + " cmccs_login_state="
                    + perferceConfiger.cmccs_login_state);
            LogUtil2.logError(TAG, "前台在线检测    " + "是否需要检测=" + isNeedCheck + "  isConnected=" + isConnected + " cmccs_login_state="
                    + perferceConfiger.cmccs_login_state);
            if (isNeedCheck) {
                LoginStateDetector lsd = new LoginStateDetector();
                // Only results 0 and 1 are handled. Any other value leaves state unchanged and
                // sends nothing.
                int result = lsd.getLoginState();
                CmccWifiUtils.logMessage("前台在线检测    结果 state=" + result);
                LogUtil2.logError(TAG, "检测的结果为：" + result);
                switch (result) {
                // Result 0 always sets the per-login result to 2 and sends both the offline and
                // login-finish broadcasts. Only a previously logged-in state also notifies the
                // listener through onStringFlag.
                case 0: {
                    if (isLogined) {
                        LogUtil2.logError(TAG, "前台在线检测 portal页面，异常下线");
                        CmccWifiUtils.logMessage(requestSsid + "前台在线检测 portal页面，异常下线");
                        this.wlanStateChangeTool.getCmccState().setPerLoginResult(2);
                        this.onlineCheckListener.onStringFlag(requestSsid, true);
                    } else {
                        this.wlanStateChangeTool.getCmccState().setPerLoginResult(2);
                    }
                    Intent i = new Intent(ConstantDefine.actionDetectOffline);
                    Intent loginFinishIntent = new Intent(ConstantDefine.actionLoginFinish);
                    mctx.sendBroadcast(i);
                    mctx.sendBroadcast(loginFinishIntent);
                    break;
                }
                // Result 1 always sets the per-login result to 0 and broadcasts online. The
                // listener gets onString when recovering from a logged-out reading, and
                // onStringError when the connection was already logged in.
                case 1: {
                    LogUtil2.logError(TAG, "isOnLine:" + isLogined);
                    if (!isLogined) {
                        LogUtil2.logError(TAG, "前台在线检测  恢复异常断开");
                        CmccWifiUtils.logMessage(requestSsid + "前台在线检测  恢复异常断开");
                        this.wlanStateChangeTool.getCmccState().setPerLoginResult(0);
                        this.onlineCheckListener.onString(requestSsid);
                        Intent i = new Intent(ConstantDefine.actionDetectOnline);
                        mctx.sendBroadcast(i);
                    } else {
                        LogUtil2.logError(TAG, "前台在线检测  在线情况正常");
                        CmccWifiUtils.logMessage(requestSsid + "前台在线检测  在线情况正常");
                        this.wlanStateChangeTool.getCmccState().setPerLoginResult(0);
                        Intent i = new Intent(ConstantDefine.actionDetectOnline);
                        mctx.sendBroadcast(i);
                        this.onlineCheckListener.onStringError(requestSsid);
                    }

                    break;
                }
                }
            } else {
                // Every branch that sets isConnected also sets isNeedCheck, so this path runs only
                // after the override above cancelled the probe while the live connection state
                // reads as not connected.
                if (isConnected && !this.wlanStateChangeTool.getCmccState().getmConnState().isConnected()) {
                    wlanStateChangeTool.handleScanFlag(pref_hot_remind_mode);
                    Intent intent = new Intent("com.chinamobile.cmccwifi.SendOfflineMsg");
                    mctx.sendBroadcast(intent);
                }
            }
        }

    }
}
