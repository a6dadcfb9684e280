/*
 * Drives portal and roaming login and logout for the Wi-Fi client, and stores the outcome. The
 * constructor sets up a single PortalAuthenticator with the cookie and parameters held by the
 * WlanStateChangeTool. login and logout then go through that client, while recordLoginResult and
 * markOffline go through RoamingTools instead. After a success, each path builds a
 * CMCCKeyValueList of preference entries and passes it to app.syncPerferce. It also marks the
 * state tool with onLoginStart or onLoginEnd, and uses TerminalInfoManager to build login or
 * logout reports. Login reports are sent from a background thread after a two-second delay.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datamodule.BaseResponseDataModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.LoginInfoModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.PropertiesUtil;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WlanStateChangeTool;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 统一管理底层登录与登出逻辑
 */
public class PortalLoginManager {
    private CMCCApplication app;
    /**
     * Shared connection-state tool; it supplies the connection state, the login time, the net
     * meter and the login start/end callbacks used by every login and logout path.
     */
    private WlanStateChangeTool state;
    /**
     * Obtained once in the constructor; login, logout, cancellation, session reset and status
     * queries all act on this same client, so its cookie and parameters carry over between calls.
     */
    private PortalAuthenticator portalClient;
    /**
     * Builds the preference lists for login reports (handlerTerminalInfo) and logout records
     * (saveLogoutInfo).
     */
    private TerminalInfoManager listBuilder;
    /**
     * Set only by markOffline when roaming logoff returns a non-zero code. A later success does
     * not clear it, so getLastErrorCode returns the most recent failure.
     */
    private int lastErrorCode;
    /**
     * Read from the wlan properties once, when the class loads, and spliced into logoutParams
     * below.
     */
    private static final String wlanUserIp= PropertiesUtil.getWlanProperty("wlanuserip");
    /**
     * A fixed logout query string built once at class load. login stores it under the
     * "logoutReq-EDU" key whenever the portal result is 0 or 1.
     */
    public static final String logoutParams = "actiontype=LOGOUT&logonsessid=SESSION_ID_PLACEHOLDER&wlanuserip="+wlanUserIp+"&wlanacname=4143.0020.200.00&USER=example_user&WLANDIG=DIGEST_PLACEHOLDER&logouttype=TYPESUBMIT";
    /**
     * Assigned in login when the result is 1. Its editor stores the portal's service URL when one
     * is returned.
     */
    private SharedPreferences freeNumPrefs;



    /**
     * portalParam is a query string; CmccWifiUtils.parseQueryParams turns it into the login
     * parameters. The pre-cookie and pre-login parameters come from the current connection state,
     * so that state must be filled in before construction.
     */
    public PortalLoginManager(CMCCApplication app, WlanStateChangeTool state, String portalParam) {
        this.app = app;
        this.state = state;

        portalClient = PortalAuthenticator.getInstance(this.state);

        portalClient.setPreCookie(this.state.getCmccState().getPreCookie());
        portalClient.setPerLoginParams(this.state.getCmccState().getPortalConnParams_perLogin());
        portalClient.setLoginParams(CmccWifiUtils.parseQueryParams(portalParam));

        listBuilder = new TerminalInfoManager(this.app);

    }

    /**
     * 推送上网信息
     */
    private void updateLoginInfoAsync(final CMCCApplication app, final LoginInfoModule module, final boolean isTest) {

        // Runs on a new thread so the two-second wait and the report building do not block the
        // login caller.
        new Thread() {
            public void run() {

                // Connectivity is checked only once, before the sleep. A disconnect during the two
                // seconds does not stop the report.
                if (state.getCmccState().getmConnState().isConnected()) {
                    //延迟两秒再上报
                    try {
                        Thread.sleep(2*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The SSID is read after the delay, so it is the network connected at that
                    // moment rather than one passed in by the caller.
                    String ssid = WifiUtils.getConnectedSsid(app);
                    boolean isGovCertified = false;
                    // An entry in the organisation state cache for this SSID marks it as
                    // government-certified and supplies the phone number. Otherwise the flag stays
                    // false and the phone stays empty.
                    GovBusinessStatusModule govStatus = app.getCmccManager().getOrgStateCache().get(ssid);
                    String phone = "";
                    if (null != govStatus) {
                        phone = govStatus.getPhone_num();
                        isGovCertified = true;
                    }

                    //采集上网信息
                    CMCCKeyValueList list = listBuilder.handlerTerminalInfo(module, app.getCmccManager().getMperferce(), isTest, ssid, isGovCertified, phone);

                    // A null list means there is nothing to store, so nothing is synced.
                    if (list != null) {
                        app.syncPerferce(list);
                    }

                }
            }
        }.start();
    }

    /**
     * 以Application形式登录
     */
    public int login(CMCCApplication app, String ssid, String pwd, int promptType,
                     String ip, String currentSsid, boolean isFast, boolean retryFlag) {

        SharedPreferences preferences;

        // merge is 1 only when a current scan result exists and that network is open; otherwise it
        // is 0. The CMCC and CMCC-WEB branches below depend on it.
        ScanResult scanResult = WifiUtils.getCurrentScanResult(app);
        int merge = (scanResult != null && WifiUtils
                .isOpenNetwork(scanResult)) ? 1 : 0;

        // Marks the connection as not connected for currentSsid before the attempt, so a failed
        // login leaves the state disconnected.
        this.state.getCmccState().getmConnState()
                .setConnStatus(this.app, false, currentSsid);

        int result = 0;
        // Clears any cancellation left by finishLogout, then allows two retries for this attempt.
        portalClient.resetCancelled();
        portalClient.setRetryCount(2);

        // A null or empty password is passed on unencoded; any other password is URL-encoded. The
        // encoded form is what gets stored as encrypted_login_pwd later.
        String localPwd = pwd;
        if (pwd != null && pwd.length() > 0) {
            localPwd = URLEncoder.encode(pwd);
        }

        String localSsid = URLEncoder.encode(ssid);
        // Both the account and the password are URL-encoded before being sent. The roaming flag
        // comes from the stored preferences.
        result = portalClient.loginWithApplication(localSsid, localPwd, CmccWifiUtils.getVersionName(this.app), promptType,
                ip, app, state, app.getCmccManager().getMperferce().judgeRoaming, currentSsid);

        // Results 0 and 1 both save the logout URL, the request body, the fixed logout parameters
        // and the cookie, so a later logout can be issued. Any other result skips all storage and
        // is just returned.
        if ((result == 1 || result == 0)) {
            SharedPrefs.putString(this.app, "logoutUrl", portalClient.getLogoffUrl());
            SharedPrefs.putString(this.app, "logoutReq", portalClient.buildRequestPayload());
            SharedPrefs.putString(this.app, "logoutReq-EDU", logoutParams);
            SharedPrefs.putString(this.app, "cookie", portalClient.getPreCookie());
        }

        if (result == 1 || result == 0) {
            // Only result 1 goes on to record per-SSID login details, fire onLoginStart and send
            // the login report. Result 0 stops after the logout data above.
            if (result == 1) {

                String net_type = currentSsid;

                freeNumPrefs = this.app.getSharedPreferences("free_num", Context.MODE_APPEND);
                preferences = freeNumPrefs;
                SharedPreferences.Editor editor = preferences.edit();

                // Collects preference entries. The first three (login_net,
                // is_logined_operate=false, net_type) are common to every branch but are only
                // synced if one of the branches below calls syncPerferce.
                CMCCKeyValueList list = new CMCCKeyValueList();
                CMCCEntity en1, en2, en3, en4, en5, en6, en7, en8, en9, en10, en11, en12,en1_2;

                en1 = new CMCCEntity();
                en1.setKey("login_net");
                en1.setValue(currentSsid);
                list.getUpdateList().add(en1);

                en1_2 = new CMCCEntity();
                en1_2.setKey("is_logined_operate");
                en1_2.setValue(false);
                list.getUpdateList().add(en1_2);

                en2 = new CMCCEntity();
                en2.setKey("net_type");
                en2.setValue(net_type);
                list.getUpdateList().add(en2);

                // Created here but given a key only inside the later branches, each of which sets
                // its own last-logged-in IP key before adding it.
                en3 = new CMCCEntity();
                // This is the retry path on an open CMCC or CMCC-WEB network. It stores the
                // default login type, the web logout cookie and form parameters, and a login state
                // of 51 for CMCC-WEB or 11 for CMCC. It then syncs the list immediately, including
                // the three common entries.
                if (("CMCC-WEB".equals(net_type) || "CMCC".equals(net_type)) && merge != 0 && retryFlag) {
                    en7 = new CMCCEntity();
                    en7.setKey("last_open_cmcc_login_type");
                    en7.setValue(ConstantDefine.defaultLevel);
                    list.getUpdateList().add(en7);

                    en11 = new CMCCEntity();
                    en11.setKey("logout_cookie_web");
                    en11.setValue(portalClient.getPreCookie());
                    list.getUpdateList().add(en11);

                    en12 = new CMCCEntity();
                    en12.setKey("logout_param_web");
                    en12.setValue(portalClient.buildFormParams());
                    list.getUpdateList().add(en12);

                    if ("CMCC-WEB".equals(net_type)) {
                        en9 = new CMCCEntity();
                        en9.setKey("cmccs_login_state_web");
                        en9.setValue(51);
                        list.getUpdateList().add(en9);
                    } else {
                        en9 = new CMCCEntity();
                        en9.setKey("cmccs_login_state");
                        en9.setValue(11);
                        list.getUpdateList().add(en9);
                    }

                    app.syncPerferce(list);

                }
                // && binds tighter than ||, so the condition reads: (CMCC, open and not a retry)
                // or CMCC-EDU on any network or (CMCC-WEB, open and not a retry). For example,
                // net_type "CMCC" with merge 1 and retryFlag false enters this branch, but with
                // retryFlag true it only takes the block above.
                if ("CMCC".equals(net_type) && merge != 0 && !retryFlag || "CMCC-EDU".equals(net_type)
                        || ("CMCC-WEB".equals(net_type) && merge != 0 && !retryFlag)) {
                    en4 = new CMCCEntity();
                    en4.setKey("encrypted_login_name");
                    // The account name as passed in, before URL encoding, while the password
                    // stored next is the encoded form.
                    en4.setValue(ssid);
                    list.getUpdateList().add(en4);

                    en5 = new CMCCEntity();
                    en5.setKey("encrypted_login_pwd");
                    en5.setValue(localPwd);
                    list.getUpdateList().add(en5);

                    en10 = new CMCCEntity();
                    en10.setKey("logout_cookie");
                    en10.setValue(portalClient.getPreCookie());
                    list.getUpdateList().add(en10);

                    en11 = new CMCCEntity();
                    en11.setKey("logout_param");
                    // Logout parameters for this branch come from buildAuthParams, whereas the web
                    // entries use buildFormParams.
                    en11.setValue(portalClient.buildAuthParams(this.app));
                    list.getUpdateList().add(en11);

                    // Each network writes its own login state: 11 for CMCC, 21 for CMCC-EDU, 51
                    // for CMCC-WEB. The roaming path uses 31 and markOffline writes 12, 52 or 32
                    // for the logged-out states.
                    if ("CMCC".equals(net_type)) {
                        en6 = new CMCCEntity();
                        en6.setKey("last_open_cmcc_login_type");
                        en6.setValue(ConstantDefine.lastType);
                        list.getUpdateList().add(en6);

                        en8 = new CMCCEntity();
                        en8.setKey("cmccs_login_state");
                        en8.setValue(11);
                        list.getUpdateList().add(en8);

                        en9 = new CMCCEntity();
                        en9.setKey("encrypted_phone_num_cmcc");
                        en9.setValue(ssid);
                        list.getUpdateList().add(en9);
                    } else if ("CMCC-EDU".equals(net_type)) {
                        en8 = new CMCCEntity();
                        en8.setKey("cmccs_login_state");
                        en8.setValue(21);
                        list.getUpdateList().add(en8);

                        en9 = new CMCCEntity();
                        en9.setKey("encrypted_phone_num_cmccedu");
                        en9.setValue(ssid);
                        list.getUpdateList().add(en9);
                    } else if ("CMCC-WEB".equals(net_type) && !retryFlag) {
                        en6 = new CMCCEntity();
                        en6.setKey("last_open_cmcc_login_type");
                        en6.setValue(ConstantDefine.lastType);
                        list.getUpdateList().add(en6);

                        en7 = new CMCCEntity();
                        en7.setKey("logout_cookie_web");
                        en7.setValue(portalClient.getPreCookie());
                        list.getUpdateList().add(en7);

                        en11 = new CMCCEntity();
                        en11.setKey("logout_param_web");
                        en11.setValue(portalClient.buildFormParams());
                        list.getUpdateList().add(en11);

                        en12 = new CMCCEntity();
                        en12.setKey("cmccs_login_state_web");
                        en12.setValue(51);
                        list.getUpdateList().add(en12);

                        en3.setKey("last_logined_ip_web");
                        en3.setValue(getLocalIp());
                        list.getUpdateList().add(en3);

                        en4 = new CMCCEntity();
                        en4.setKey("last_logined_time_web");
                        en4.setValue(System.currentTimeMillis());
                        list.getUpdateList().add(en4);
                    }

                    // A service URL returned by the portal is stored both in the synced list and
                    // in the free_num preferences. Otherwise the list gets the default
                    // Constant.wlanServiceUrl and the free_num preferences are left untouched.
                    String serviceUrl = portalClient.getServiceUrl();
                    if (serviceUrl != null && serviceUrl.length() > 0) {
                        en12 = new CMCCEntity();
                        en12.setKey("wlanservice_url");
                        en12.setValue(serviceUrl);
                        list.getUpdateList().add(en12);

                        editor.putString("Constant.PREF_WLANSERVICE_URL", serviceUrl);
                        editor.apply();
                    } else {
                        en12 = new CMCCEntity();
                        en12.setKey("wlanservice_url");
                        en12.setValue(Constant.wlanServiceUrl);
                        list.getUpdateList().add(en12);
                    }

                    // Records the user IP reported by the portal (see getLocalIp).
                    en3.setKey("last_logined_ip");
                    en3.setValue(getLocalIp());
                    list.getUpdateList().add(en3);

                    app.syncPerferce(list);
                } else if (Constant.freeSsid.equals(net_type)) {
                    en4 = new CMCCEntity();
                    en4.setKey("logout_cookie_free");
                    en4.setValue(portalClient.getPreCookie());
                    list.getUpdateList().add(en4);

                    en5 = new CMCCEntity();
                    en5.setKey("logout_param_free");
                    en5.setValue(portalClient.buildAuthParams(this.app));
                    list.getUpdateList().add(en5);

                    en6 = new CMCCEntity();
                    en6.setKey("cmccs_login_state_free");
                    en6.setValue(41);
                    list.getUpdateList().add(en6);

                    en3.setKey("last_logined_ip_free");
                    en3.setValue(getLocalIp());
                    list.getUpdateList().add(en3);

                    en7 = new CMCCEntity();
                    en7.setKey("last_logined_time_free");
                    en7.setValue(System.currentTimeMillis());
                    list.getUpdateList().add(en7);

                    app.syncPerferce(list);
                }

                // Marks the login as started for net_type; this runs for every result-1 login,
                // whichever branch above matched.
                state.onLoginStart(net_type, 0, 0);

                // The AC name, user IP and AC IP come from static getters on PortalAuthenticator,
                // so they reflect the most recent portal exchange.
                LoginInfoModule loginInfoModule = new LoginInfoModule(
                        net_type, ssid, PortalAuthenticator.getAcName(), PortalAuthenticator.getUserIp(), PortalAuthenticator.getAcIp(), state.getCmccState().getmConnState().getLoginTimeLong());

                // isTest is false here; the roaming path passes true.
                updateLoginInfoAsync(app, loginInfoModule, false);

                HashMap<String, String> map = new HashMap<>();
                map.put("ssidName", net_type);
                // Reports a "loginInfo" event with the SSID for analytics.
                app.getCmccManager().mobclickAgentOnEvent(app, "loginInfo", map);
            }
        }

        return result;
    }


    //漫游方式登录，成功后保存登录状态
    public int recordLoginResult(CMCCApplication app, String client, String access, String ssidName) {
        // Returns the code from RoamingTools.roamingLogin, except that 1040 is turned into 0 when
        // the stored login matches. Any non-zero result skips all storage.
        int result = 0;

        // Clears the connected flag for ssidName before the attempt, as login does.
        state.getCmccState().getmConnState()
                .setConnStatus(this.app, false, ssidName);

        result = RoamingTools.roamingLogin(ssidName, client, access);//模拟登录

        //返回1040时，若本地已是同一账号的登录成功状态，按登录成功处理
        if (result == 1040) {
            int cmcc_login_state = app.getCmccManager().getMperferce().cmccs_login_state;
            String encrypted_login_name = app.getCmccManager().getMperferce().encrypted_login_name;
            String encrypted_login_pwd = app.getCmccManager().getMperferce().encrypted_login_pwd;
            String net_type = app.getCmccManager().getMperferce().net_type;
            // 1040 counts as success only if the stored net type equals ssidName, the stored state
            // is 31 and both stored credentials equal client and access. For example, stored
            // "CMCC-EDU", state 31 and the same account and password gives 0; state 11 keeps 1040.
            if (null != net_type && net_type.equals(ssidName) && 31 == cmcc_login_state
                    && client.equals(encrypted_login_name) && access.equals(encrypted_login_pwd)) {
                result = 0;
            }
        }

        if (result == 0) {

            CMCCKeyValueList list = new CMCCKeyValueList();
            CMCCEntity en1, en2, en3, en4, en5;
            en1 = new CMCCEntity();
            en1.setKey("encrypted_login_name");
            en1.setValue(client);
            list.getUpdateList().add(en1);

            en2 = new CMCCEntity();
            en2.setKey("encrypted_login_pwd");
            en2.setValue(access);
            list.getUpdateList().add(en2);

            en3 = new CMCCEntity();
            en3.setKey("login_net");
            en3.setValue(ssidName);
            list.getUpdateList().add(en3);

            en3 = new CMCCEntity();
            en3.setKey("is_logined_operate");
            en3.setValue(false);
            list.getUpdateList().add(en3);

            // Marks the login as started before the state entries are built; the preferences are
            // synced after the switch.
            state.onLoginStart(ssidName, 0, 0);//模拟【数据】登录

            // CMCC stores state 11 and CMCC-WEB stores 51. Every other SSID stores 31 under
            // cmccs_login_state, which is the value the 1040 check above looks for.
            switch (ssidName) {
                case "CMCC":
                    en4 = new CMCCEntity();
                    en4.setKey("cmccs_login_state");
                    en4.setValue(11);
                    list.getUpdateList().add(en4);
                    break;
                case "CMCC-WEB":
                    en4 = new CMCCEntity();
                    en4.setKey("cmccs_login_state_web");
                    en4.setValue(51);
                    list.getUpdateList().add(en4);
                    break;
                default:
                    en4 = new CMCCEntity();
                    en4.setKey("cmccs_login_state");
                    en4.setValue(31);
                    list.getUpdateList().add(en4);
                    break;
            }

            app.syncPerferce(list);//将登陆信息保存

            // No AC name, user IP or AC IP is known on the roaming path, so these are null, and
            // the report is flagged as a test.
            LoginInfoModule loginInfoModule = new LoginInfoModule(ssidName, client, null, null, null, state.getCmccState().getmConnState().getLoginTimeLong());
            updateLoginInfoAsync(app, loginInfoModule, true);

            HashMap<String, String> map = new HashMap<>();
            // A CMCC login while the connection state says roaming is reported to analytics as
            // "CMCC_HK".
            if (ssidName.equals("CMCC") && app.getCmccManager().getCmccState().isRoaming()) {
                map.put("ssidName", "CMCC_HK");
            } else {
                map.put("ssidName", ssidName);
            }
            app.getCmccManager().mobclickAgentOnEvent(app, "loginInfo", map);
        }

        return result;
    }


    //请求密码，返回结果码，失败时返回-1
    public int sendLoginRequest(String client, String access, String ssidName) {

        // Requests a password through a new PackageApiClient for this SSID. The response's result
        // code string is parsed as an int; -1 means there was no response or no code. A
        // non-numeric code makes Integer.parseInt throw NumberFormatException.
        PackageApiClient packageClient = new PackageApiClient(app, ssidName);
        BaseResponseDataModule response = packageClient.getPassword(client, access);
        if (response != null && response.getResultCode() != null) {
            return Integer.parseInt(response.getResultCode());
        }
        return -1;
    }

    /**
     * Same as sendLoginRequest but sends the given request header, using fetchPasswordWithHeader.
     * It has the same -1 and parse rules.
     */
    public int sendRequestWithHeader(RequestHeaderNewModule requestHeader, String client, String access, String ssidName) {

        PackageApiClient packageClient = new PackageApiClient(app, ssidName);
        BaseResponseDataModule response = packageClient.fetchPasswordWithHeader(ssidName, requestHeader, client, access);
        if (response != null && response.getResultCode() != null) {
            return Integer.parseInt(response.getResultCode());
        }
        return -1;
    }

    /**
     * 漫游下线，成功后保存下线信息；失败时记录错误码
     */
    public boolean markOffline(CMCCApplication app, String ssidName) {
        // Zero means the roaming logoff succeeded; any other code is saved in lastErrorCode and
        // false is returned without changing any state.
        int roamCode = RoamingTools.roamingLogoff();

        if (roamCode == 0) {

            NetMeterModule module = state.getNetMeter();
            // Stops the net meter and takes its returned total as the downlink; without a meter,
            // the downlink is 0.
            long downlink = module != null ? module.end() : 0;

            // onLoginEnd runs while holding the lock on the connection state object, so it does
            // not interleave with other code that locks the same object.
            synchronized (state.getCmccState().getmConnState()) {
                state.onLoginEnd(ssidName);

            }

            CMCCKeyValueList list = new CMCCKeyValueList();

            CMCCEntity entity;

            // Logged-out states are 12 for CMCC, 52 for CMCC-WEB and 32 for any other SSID.
            if ("CMCC".equals(ssidName)) {

                entity = new CMCCEntity();
                entity.setKey("cmccs_login_state");
                entity.setValue(12);
                list.getUpdateList().add(entity);
            } else if ("CMCC-WEB".equals(ssidName)) {
                entity = new CMCCEntity();
                entity.setKey("cmccs_login_state_web");
                entity.setValue(52);
                list.getUpdateList().add(entity);
            } else {
                entity = new CMCCEntity();
                entity.setKey("cmccs_login_state");
                entity.setValue(32);
                list.getUpdateList().add(entity);
            }
            long start = state.getCmccState().getmConnState().getLoginTimeLong();
            long time = state.getCmccState().getLoginedTime();
            // A non-zero login start time is moved forward by the logged-in duration; zero stays
            // zero. For example, start 1000 and time 500 give 1500.
            start = start != 0 ? start + time : 0;

            LoginInfoModule info = new LoginInfoModule(
                    ssidName, start, time, downlink);
            //是否政务网：
            GovBusinessStatusModule govBusinessStatusModule = app.getCmccManager().getOrgStateCache().get(ssidName);
            boolean isGovCertified = false;
            String phone = "";
            if (null != govBusinessStatusModule) {
                isGovCertified = true;
                phone = govBusinessStatusModule.getPhone_num();
            }
            // The final true argument marks this as a roaming logoff; logout passes false. Any
            // entries returned are appended to the logged-out state and synced together.
            CMCCKeyValueList clearList = listBuilder.saveLogoutInfo(
                    ssidName, info, app.getCmccManager().getMperferce().last_connected_wifi, app.getCmccManager().getMperferce().pref_logout_info, app.getCmccManager().getMperferce(), true, isGovCertified, phone);
            //merge login and logout
            if (clearList != null) {
                list.getUpdateList().addAll(clearList.getUpdateList());
            }

            app.syncPerferce(list);
            return true;
        }

        lastErrorCode = roamCode;
        return false;
    }

    /**
     * Cancels whatever login is in progress. If the connection state says roaming, the roaming
     * login is cancelled; otherwise the portal client is marked cancelled until login calls
     * resetCancelled again.
     */
    public void finishLogout(Activity activity) {

        if (state.getCmccState().isRoaming()) {
            RoamingTools.cancelRoamingLogin();
        } else {
            portalClient.markCancelled();
        }
    }

    /**
     * 登出，成功后保存下线信息
     */
    public boolean logout(CMCCApplication app, String currentSsid) {
        // Takes the portal client's last response before logging out; the returned object is not
        // used here.
        portalClient.takeLastResponse();

        // On failure nothing is stored or cleared and false is returned.
        boolean logoutSuccess = portalClient.logoutFromApplication(this.app);
        if (logoutSuccess) {
            CMCCKeyValueList list = new CMCCKeyValueList();
            CMCCKeyValueList clearList = null;
            // SSIDs in the organisation SSID cache keep their login parameters. Only other SSIDs
            // have them cleared through CmccWifiUtils.clearLoginParams, whose returned list
            // becomes the base for the entries synced below.
            boolean disconnectAction = app.getCmccManager().getOrgSsidCache().containsKey(currentSsid);
            if (!disconnectAction) {
                clearList = CmccWifiUtils.clearLoginParams(state, list, currentSsid);
            } else {
                // For organisation SSIDs the base is the empty list, so only the logout record
                // from saveLogoutInfo gets synced.
                clearList = list;
            }


            NetMeterModule module = state.getNetMeter();
            long downlink = module != null ? module.end() : 0;

            // onLoginEnd runs under the same connection-state lock that markOffline uses.
            synchronized (state.getCmccState().getmConnState()) {
                state.onLoginEnd(currentSsid);
            }
            long start = state.getCmccState().getmConnState().getLoginTimeLong();
            long time = state.getCmccState().getLoginedTime();
            // Same adjustment as in markOffline: a non-zero start becomes start plus logged-in
            // time.
            start = start != 0 ? start + time : 0;

            LoginInfoModule info = new LoginInfoModule(
                    currentSsid, start, time, downlink);

            //是否政务网：
            GovBusinessStatusModule govBusinessStatusModule = app.getCmccManager().getOrgStateCache().get(currentSsid);
            boolean isGovCertified = false;
            String phone = "";
            if (null != govBusinessStatusModule) {
                isGovCertified = true;
                phone = govBusinessStatusModule.getPhone_num();
            }
            CMCCKeyValueList modifiedList = listBuilder.saveLogoutInfo(
                    currentSsid, info, app.getCmccManager().getMperferce().last_connected_wifi, app.getCmccManager().getMperferce().pref_logout_info, app.getCmccManager().getMperferce(), false, isGovCertified, phone);
            //merge login and logout
            if (modifiedList != null) {
                clearList.getUpdateList().addAll(modifiedList.getUpdateList());
            }

            // Syncs the cleared login parameters together with the logout record in one call.
            app.syncPerferce(clearList);

            // For organisation SSIDs with a cached status, the status is reset, written back
            // through the content provider and then pushed by the application, in that order.
            if (disconnectAction) {
                GovBusinessStatusModule govBusinessStatusModuleTemp = app.getCmccManager().getOrgStateCache().get(currentSsid);

                if (null != govBusinessStatusModuleTemp) {
                    CmccWifiUtils.resetGovBusinessStatus(app.getCmccManager().getOrgStateCache().get(currentSsid));
                    CMCCProviderHelper.updateGovBusinessStatusBySsid(app.getContentResolver(), app.getCmccManager().getOrgStateCache().get(currentSsid));
                    app.pushOrgStatus(app.getCmccManager().getOrgStateCache().get(currentSsid));
                }
            }
        }

        return logoutSuccess;
    }


    /**
     * Delegates to the portal client to clear its session.
     */
    public void resetSession() {
        portalClient.clearSession();
    }

    /**
     * Returns the portal client's code for a password request made with this callback.
     */
    public int queryStatus(String callback) {
        return portalClient.requestPassword(callback);
    }


    /**
     * Returns whatever takeLastResponse gives. logout also calls it at its start.
     */
    public PortalResponseObj getPortalResponse() {
        return portalClient.takeLastResponse();
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    /**
     * Returns the user IP captured statically by PortalAuthenticator, which is the value login
     * stores as the last logged-in IP.
     */
    public String getLocalIp() {
        return PortalAuthenticator.getUserIp();
    }

    /**
     * Replaces the portal client's login parameters and cookie, the same way the constructor seeds
     * them, so the next login uses these values.
     */
    public void setLoginParams(String preCookie, String strPortalParam) {
        portalClient.setLoginParams(CmccWifiUtils.parseQueryParams(strPortalParam));
        portalClient.setPreCookie(preCookie);
    }
}
