package com.chinamobile.cmccwifi.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.BusinessInfoQuery;
import com.chinamobile.cmccwifi.business.CheckInAdDownloader;
import com.chinamobile.cmccwifi.business.CheckInHelper;
import com.chinamobile.cmccwifi.business.DuiBaURLHelper;
import com.chinamobile.cmccwifi.event.ICheckInCallBack;
import com.chinamobile.cmccwifi.http.response.ResponseHeaderScoreNew;
import com.chinamobile.cmccwifi.business.ClientConfigHelper;
import com.chinamobile.cmccwifi.business.FreeAdSelector;
import com.chinamobile.cmccwifi.business.GetNetTypeHelper;
import com.chinamobile.cmccwifi.business.HeartBeatHelper;
import com.chinamobile.cmccwifi.business.HotMapCorrectHelper;
import com.chinamobile.cmccwifi.business.LotteryDrawListHelper;
import com.chinamobile.cmccwifi.business.LotteryHelper;
import com.chinamobile.cmccwifi.business.MealHelper;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.PackageLoader;
import com.chinamobile.cmccwifi.business.PackageWithHeaderLoader;
import com.chinamobile.cmccwifi.business.PhoneNumberHelper;
import com.chinamobile.cmccwifi.business.PortalLoginManager;
import com.chinamobile.cmccwifi.business.PresentCoinHelper;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.business.QueryHistoryHelper;
import com.chinamobile.cmccwifi.business.ScoreExchangeHelper;
import com.chinamobile.cmccwifi.business.ScoreHelper;
import com.chinamobile.cmccwifi.business.ScorePackageListHelper;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.business.SmsHelper;
import com.chinamobile.cmccwifi.business.UploadTerminalInfoHelper;
import com.chinamobile.cmccwifi.business.UserSignInListRequester;
import com.chinamobile.cmccwifi.business.VerifyCodeRequester;
import com.chinamobile.cmccwifi.business.VisitEventUploader;
import com.chinamobile.cmccwifi.business.WellcomeHelper;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.callback.ExtendedEventListener;
import com.chinamobile.cmccwifi.callback.ResultCodeListener;
import com.chinamobile.cmccwifi.callback.ShareRecordListener;
import com.chinamobile.cmccwifi.callback.TaskListener;
import com.chinamobile.cmccwifi.callback.TypedEventListener;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.BusinessModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ClientConfigModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.PackageCategoryModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.datamodule.SSIDConfigInfo;
import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.datamodule.ScoreDetail;
import com.chinamobile.cmccwifi.datamodule.ScorePackageInfoMoudle;
import com.chinamobile.cmccwifi.datamodule.TerminalInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.c.NameHolder;
import com.chinamobile.cmccwifi.c.TextHolder;
import com.chinamobile.cmccwifi.d.NetworkException;
import com.chinamobile.cmccwifi.network.LoginRequest;
import com.chinamobile.cmccwifi.response.ClientConfigResponseHandler;
import com.chinamobile.cmccwifi.response.LotteryResultXmlHandler;
import com.chinamobile.cmccwifi.response.PackageListResponseHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.response.ScorePackageXmlHandler;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.response.VerifyCode;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.receiver.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.Md5Utils;
import com.chinamobile.cmccwifi.utils.PropertiesUtil;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WlanStateChangeTool;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both holder interfaces are answered by delegation: getCmccState reads the state kept inside
 * frontGroudWlanStateChangeTool, and getMperferce returns the PerferceConfiger passed to the
 * constructor, so replacing either object goes through setCmccState or the constructor and not
 * through fields here.
 */
public class CMCCManager implements CmccStateHolder, PerferceHolder {
    /**
     * Log tag for this class; the anonymous listeners below read it as CMCCManager.this.tag
     * because their own first parameter is also named tag and would hide this field.
     */
    private String tag = "CMCCManager";
    private CMCCApplication mCMCCApplication;
    private WlanStateChangeTool frontGroudWlanStateChangeTool;
    private PortalLoginManager loginHelper;
    private DetectorWifiReceiver mDetectorWifiReceiver;
    private PerferceConfiger mperferce;
    /**
     * Holds a thread id that callers store through setVaildLoginTreadId; it starts at -1 and
     * nothing in this class reads it apart from the getter.
     */
    private long vaildLoginTreadId = -1;
    /**
     * Plain flag with a getter and setter; it starts true and this class never changes it on its
     * own.
     */
    private boolean needFrontGroundDetect = true;
    private WellcomeHelper wellcomeHelper;
    /**
     * Tracks whether the welcome-page network check has finished; setIsWellcomCheckFinish writes
     * it and setWellcomeExit hands its current value to the helper before releasing it.
     */
    private boolean isWellcomCheckFinish = false;
    /**
     * Static and public, so one value is shared by every instance; no method in this class reads
     * or writes it.
     */
    public static boolean is_wifiUseable_onAirplane = false;
    /**
     * Backing field for two getter/setter pairs (the Wellcome-named pair and the plain pair) plus
     * resetNeedToExpandSSID, so all of them read and write the same SSID; null means nothing is to
     * be expanded.
     */
    private String needToExpandSSID = null;
    /**
     * Starts at -1 before any setLastDetectTime call; only the getter and setter touch it here.
     */
    private long lastDetectTime = -1;
    /**
     * SSIDs known to belong to organisations; logout only checks whether the current SSID is a
     * key, and the map is a plain HashMap filled by callers through getOrgSsidCache.
     */
    private Map<String, SSIDInfoModule> orgSsidCache = new HashMap<String, SSIDInfoModule>();
    /**
     * Per-SSID organisation status; a hit for the current SSID is what marks every outgoing
     * request header as gov and supplies the phone number placed in it, and logout reads its
     * cookie and parameter from the same entry.
     */
    private Map<String, GovBusinessStatusModule> orgStateCache = new HashMap<String, GovBusinessStatusModule>();
    /**
     * Public map with no readers or writers inside this class.
     */
    public Map<String, String> orgInputNumber = new HashMap<String, String>();
    public long lastUpdateLisviewTime = 0;
    /**
     * Resend counter for onlineNotify; that method only increments it and compares it with 2, so
     * its starting value for a new round is whatever the field holds when the first call is made.
     */
    public int onlineNotifyCount = 0;
    private FreeBizModule freeBizModule;
    /**
     * Editor for the private "data" preferences, created once in the constructor and used by
     * businessInfo to keep the last non-zero package price under "outPrice".
     */
    private final SharedPreferences.Editor editor;

    public FreeBizModule getFreeBizModule() {
        return freeBizModule;
    }

    public void setFreeBizModule(FreeBizModule freeBizModule) {
        this.freeBizModule = freeBizModule;
    }

    /**
     * Order matters here: the WlanStateChangeTool is built first because the PortalLoginManager
     * and every getCmccState call depend on it, and mCMCCApplication must be assigned before
     * getmCMCCApplication is used for the editor at the end.
     */
    public CMCCManager(CMCCApplication application, CMCCState globalCmccState, PerferceConfiger perferceConfiger) {
        mCMCCApplication = application;
        // The tool receives the global CMCCState given to this constructor, so the state seen
        // through getCmccState is that same object until setCmccState swaps it.
        frontGroudWlanStateChangeTool = new WlanStateChangeTool(globalCmccState, mCMCCApplication, perferceConfiger, "frontGroud");
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        // The receiver is seeded with the SSID that is current at construction time, read through
        // WifiUtils before the receiver is registered.
        mDetectorWifiReceiver = new DetectorWifiReceiver(pHead);
        // The login manager gets the stored logout parameter from preferences at creation; logout
        // later overrides cookie and parameter per SSID through setLoginParams.
        loginHelper = new PortalLoginManager(mCMCCApplication, frontGroudWlanStateChangeTool, perferceConfiger.logout_param);
        this.mperferce = perferceConfiger;

        // Listens for Wi-Fi state, network state, scan results, network id changes, airplane-mode
        // changes and one app-defined timeout action; all of them go to the same
        // DetectorWifiReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction("g3wlan.operator.enablewlan.timeout");

        // Registered on the application context, so it stays active across activities until
        // destroy() unregisters it.
        mCMCCApplication.registerReceiver(mDetectorWifiReceiver, filter);

        // Only when the stored cmccs_login_state is 11, 21 or 31 is the saved logout cookie
        // restored as the state's pre-cookie; any other value leaves the pre-cookie as CMCCState
        // already had it.
        if (11 == mperferce.cmccs_login_state || 21 == mperferce.cmccs_login_state
                || 31 == mperferce.cmccs_login_state) {
            frontGroudWlanStateChangeTool.getCmccState().setPreCookie(mperferce.logout_cookie);
        }

        // The available free-SSID ad is read once here using the value of Constant.freeSsid at
        // this moment; later changes to that constant by clientConfigInfo do not refresh this
        // field, only setFreeBizModule replaces it.
        freeBizModule = FreeAdSelector.getInstance().queryAvailableAd(mCMCCApplication.getContentResolver(), application, Constant.freeSsid);

        // Creating the editor once and keeping it final means every businessInfo callback commits
        // through the same editor object.
        editor = getmCMCCApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit();

    }

    public CMCCState getCmccState() {
        return frontGroudWlanStateChangeTool.getCmccState();
    }

    public void setCmccState(CMCCState State) {
        frontGroudWlanStateChangeTool.setCmccState(State);
    }

    public DetectorWifiReceiver getmDetectorWifiReceiver() {
        return mDetectorWifiReceiver;
    }

    /**
     * Creates the welcome helper lazily so repeated calls reuse one helper until it is released.
     * The listener is called right away with (null, -1) after the check is started, so its call
     * does not report the outcome of the network check.
     */
    public void wellcomPageNetWrokCheck(ResultCodeListener listener) {
        if (null == wellcomeHelper) {
            wellcomeHelper = new WellcomeHelper(mCMCCApplication, this, loginHelper);
        }
        wellcomeHelper.startNetworkCheck();
        listener.onResult(null, -1);
    }

    /**
     * Returns 15 when no welcome helper exists, which is the case before wellcomPageNetWrokCheck
     * runs and after any of the release paths below has cleared it; otherwise the helper's own
     * code for the attached Handler is returned.
     */
    public int checkPriorAndLoginAuto(Handler mHandler) {
        if (null == wellcomeHelper) {
            return 15;
        }
        return wellcomeHelper.attachHandler(mHandler);
    }

    public boolean isCheckPriorAndLoginAutoFinish() {
        return isWellcomCheckFinish;
    }

    /**
     * Passing true with a live helper marks it finished, releases it and drops the reference, so a
     * later wellcomPageNetWrokCheck builds a fresh helper; passing false only stores the flag and
     * keeps the current helper.
     */
    public void setIsWellcomCheckFinish(boolean checkFinished) {
        if (checkFinished && null != wellcomeHelper) {
            wellcomeHelper.setCheckFinished(true);
            wellcomeHelper.release();
            wellcomeHelper = null;
        }
        isWellcomCheckFinish = checkFinished;
    }

    /**
     * Tells the helper whether the check had finished before releasing it; for example, exiting
     * early while isWellcomCheckFinish is false releases the helper with checkFinished set to
     * false.
     */
    public void setWellcomeExit() {
        if (null != wellcomeHelper) {
            wellcomeHelper.setCheckFinished(isWellcomCheckFinish);
            wellcomeHelper.release();
            wellcomeHelper = null;
        }
    }

    /**
     * Unlike the two methods above, this path calls forceFinish and drops the reference without
     * calling release on the helper.
     */
    public void doNothingToWellcome() {
        if (null != wellcomeHelper) {
            wellcomeHelper.forceFinish();
            wellcomeHelper = null;
        }
    }

    public String getWellcomeNeedToExpandSSID() {
        return needToExpandSSID;
    }

    public void setWellcomeNeedToExpandSSID(String SSID) {
        needToExpandSSID = SSID;
    }

    public void resetNeedToExpandSSID() {
        needToExpandSSID = null;
    }

    /**
     * For the back key the run state is set to idle first; the method then returns false while
     * connected, meaning the caller should not pass the key to the default handling. Example: back
     * pressed while connected returns false, back pressed while disconnected returns true, and any
     * other key returns true without touching the state.
     */
    public boolean subPageKeyDownBack_isNeedSuperKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            frontGroudWlanStateChangeTool.getCmccState().setRunState(ConstantDefine.stateIdle);
            if (frontGroudWlanStateChangeTool.getCmccState().getmConnState().isConnected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered, for example on a second destroy(); that exception is caught and only printed.
     */
    public void destroy() {
        try {
            mCMCCApplication.unregisterReceiver(mDetectorWifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling a login is done entirely by the login manager's finishLogout using the given
     * activity.
     */
    public void cancelLogin(Activity currentActivity) {
        loginHelper.finishLogout(currentActivity);
    }

    /**
     * 找回密码
     *
     * @param tag
     * @param userAddress
     * @param userAgent
     * @return int
     */
    public int retrievePassword(String tag, String userAddress, String userAgent) {
        // First probes a fixed public web page; a NetworkException is only printed and leaves
        // response null, which skips the new-interface branch and ends in the plain
        // sendLoginRequest call at the bottom.
        String retrieveurl = null;
        LoginRequest loginRequest = new LoginRequest();
        String response = null;
        try {
            loginRequest.request(false, "http://www.baidu.com");
            response = loginRequest.getResponse();
        } catch (NetworkException e) {
            e.printStackTrace();
        }
        // A response containing "AppUA" selects the header-based request. Within it, a body that
        // also contains "gd" anywhere uses the fixed regional address, otherwise the configured
        // service URL plus the retrievePassword path. Example: a body with "AppUA" but no "gd"
        // posts to the configured URL.
        if (response != null && response.contains("AppUA")) {
            if (response.contains("gd")) {
                retrieveurl = "https://gd2.portal.example:8443/WlanGetPassword";
            } else {
                retrieveurl = PropertiesUtil.getWlanProperty("cmccmanager_wlanservice_url")
                        + "/wlan/retrievePassword";
            }
            // Records is_new_interface = true in preferences before the request is sent, so the
            // flag is stored even if the request then fails.
            CMCCKeyValueList data = new CMCCKeyValueList();
            CMCCEntity entity = new CMCCEntity();
            entity.setKey("is_new_interface");
            entity.setValue(true);
            data.getUpdateList().add(entity);
            mCMCCApplication.syncPerferce(data);

            String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
            // A status entry for the current SSID makes this a gov request and supplies its phone
            // number; without one the header is built with isGov false and an empty number.
            GovBusinessStatusModule status = getOrgStateCache().get(pHead);
            String govOutPhoneNum = "";
            boolean isGov = false;
            if (null != status) {
                govOutPhoneNum = status.getPhone_num();
                isGov = true;
            }
            RequestHeaderNewModule headerModule = RequestHeaderNewModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
            String ssid = headerModule.getWlanSsid();
            // The SSID code sent to the server is overridden for known SSIDs: the plain and WEB
            // literals send "02", the EDU literal sends "92", and every other SSID keeps the code
            // the header module computed.
            if ("CMCC".equals(pHead) || "CMCC-WEB".equals(pHead)) {
                ssid = "02";
            } else if ("CMCC-EDU".equals(pHead)) {
                ssid = "92";
            }

            // On this branch only tag is passed on; userAddress and userAgent are used only by the
            // fallback sendLoginRequest below.
            return loginHelper.sendRequestWithHeader(headerModule, tag, ssid, retrieveurl);
        }
        return loginHelper.sendLoginRequest(tag, userAddress, userAgent);
    }

    public PortalResponseObj getCmccresObj() {
        return loginHelper.getPortalResponse();
    }

    /**
     * Convenience overload that passes isVerifyCode = false. The mCMCCApplication parameter hides
     * the field of the same name inside both login overloads.
     */
    public int login(CMCCApplication mCMCCApplication, String account, String password, int wlansservice, String tag, String deviceNumber, boolean isauto) {
        return login(mCMCCApplication, account, password, wlansservice, tag, deviceNumber, isauto, false);
    }

    public int login(CMCCApplication mCMCCApplication, String account, String password, int wlansservice, String tag, String deviceNumber, boolean isauto, boolean isVerifyCode) {
        return loginHelper.login(mCMCCApplication, account, password, wlansservice, tag, deviceNumber, isauto, isVerifyCode);
    }

    /**
     * Chooses which stored cookie and parameter pair the logout uses, by SSID, in this order: the
     * three listed literals or any roaming SSID use the main pair; the current Constant.freeSsid
     * uses the free pair; the WEB literal uses the web pair; an organisation SSID uses its status
     * entry. Because the first matching branch wins, a free SSID equal to one of the first
     * literals gets the main pair.
     */
    public boolean logout(CMCCApplication mCMCCApplication, String pHead) {
        // RoamingTools is given this.mCMCCApplication because the method parameter of the same
        // name hides the field here.
        if ("CMCC".equals(pHead) || "CMCC-AUTO".equals(pHead) || "CMCC-EDU".equals(pHead) || RoamingTools.isRoamingSsid(this.mCMCCApplication, pHead)) {
            loginHelper.setLoginParams(mperferce.logout_cookie, mperferce.logout_param);
        } else {
            if (Constant.freeSsid.equals(pHead)) {
                loginHelper.setLoginParams(mperferce.logout_cookie_free, mperferce.logout_param_free);
            } else {
                if ("CMCC-WEB".equals(pHead)) {
                    loginHelper.setLoginParams(mperferce.logout_cookie_web, mperferce.logout_param_web);
                } else {
                    // The organisation branch needs both an orgSsidCache key and a non-null
                    // orgStateCache entry; if only the first exists, or the SSID matches nothing,
                    // no parameters are set and loginHelper keeps whatever it held before.
                    if (getOrgSsidCache().containsKey(pHead)) {
                        if (orgStateCache.get(pHead) != null) {
                            loginHelper.setLoginParams(orgStateCache.get(pHead).getLogout_cookie(), orgStateCache.get(pHead).getLogout_param());
                        }
                    }
                }
            }
        }
        return loginHelper.logout(mCMCCApplication, pHead);
    }

    public String getLoginedUserIP() {
        return loginHelper.getLocalIp();
    }

    public int getRoamLogoutErrorCode() {
        return loginHelper.getLastErrorCode();
    }

    public int getPassword(String account) {
        return loginHelper.queryStatus(account);
    }

    public int roamLogin(CMCCApplication mCMCCApplication, String pHead, String usermac, String userip) {
        return loginHelper.recordLoginResult(mCMCCApplication, pHead, usermac, userip);
    }

    public boolean roamLogout(CMCCApplication mCMCCApplication, String pHead) {
        return loginHelper.markOffline(mCMCCApplication, pHead);
    }

    /**
     * 发送短信验证
     *
     * @param destphone
     * @param content
     * @param type
     * @param receiver
     * @param mHandler
     */
    public void sendSms(final String destphone, final String content, final String type,
                        final CMCCApplication application, final SmsReceiver receiver,
                        final Handler mHandler) {
        // SMS sending and both result paths below are static SmsHelper calls; this manager keeps
        // no SMS state of its own.
        SmsHelper.sendSms(destphone, content, type, application, receiver, mHandler);
    }

    /**
     * 发送短信验证成功
     *
     * @param application
     * @param receiver
     * @param mHandler
     * @param type
     */
    public void sendSmsSuccess(final CMCCApplication application,
                               final SmsReceiver receiver, final Handler mHandler, final String type) {
        SmsHelper.onSmsSent(application, receiver, mHandler, type);
    }

    /**
     * 发送短信验证失败
     *
     * @param application
     * @param receiver
     * @param mHandler
     * @param type
     */
    public void sendSmsFail(final CMCCApplication application,
                            final SmsReceiver receiver, final Handler mHandler, final String type) {
        SmsHelper.onSmsFailed(application, receiver, mHandler, type);
    }

    /**
     * 添加例行提示信息
     */
    public void handleSuccessNotify(int title, String SSID) {
        // Formats the connection's login time with the pattern HH时mm分, for example a login at
        // 09:05 gives "09时05分".
        String time = CmccWifiUtils.formatTime(frontGroudWlanStateChangeTool.getCmccState().getmConnState().getLoginTimeLong(),
                "HH时mm分");
        String text = mCMCCApplication.getString(title);
        // The title resource replaces the placeholders $time and $ssid, while the description
        // replaces $SSID in capitals, so each resource string must use the matching case for its
        // placeholder to be filled.
        String finnalText = text.replace("$time", time).replace("$ssid", SSID);
        String notify_desp = mCMCCApplication.getString(R.string.notify_find_cmcc_and_logined_desp);
        notify_desp = notify_desp.replace("$SSID", SSID);
        // Whether the safety notification shows real-time protection is taken from the stored
        // is_realtime_protection_on preference.
        NotificationHelper.showSafetyNotification(
                mCMCCApplication, finnalText, notify_desp, getMperferce().is_realtime_protection_on);
    }

    public void wlanBusinessThread(Activity activity, String priceCode, String pageNo, String pageCount, String time, Handler mHandler) {
        // Passes the request straight to PackageLoader without building a header here;
        // wlanBusinessThreadNew at the end is the header-based variant.
        PackageLoader.fetchPackage(activity, priceCode, pageNo, pageCount, time, mHandler);
    }

    public void queryHistoryThreadNew(Activity activity, String curBizQryItems, String endTime, String startTime, String queryType, String pageStartNum, String pageEndNum, Handler mHandler) {
        // Builds the newer RequestHeaderNewModule rather than RequestHeaderModule, because
        // QueryHistoryHelper takes that header type.
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }

        RequestHeaderNewModule headerModule = RequestHeaderNewModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        String ssid = headerModule.getWlanSsid();
        // Same SSID code mapping as retrievePassword: plain and WEB literals send "02", the EDU
        // literal "92", others keep the header's code.
        if ("CMCC".equals(pHead) || "CMCC-WEB".equals(pHead)) {
            ssid = "02";
        } else if ("CMCC-EDU".equals(pHead)) {
            ssid = "92";
        }
        // The service base address comes from the wlanservice_url preference, not from a host
        // argument.
        QueryHistoryHelper.queryHistory(headerModule, activity, curBizQryItems, endTime, ssid, startTime, queryType, pageStartNum, pageEndNum, mHandler, mperferce.wlanservice_url);
    }

    public WlanStateChangeTool getFrontGroudWlanStateChangeTool() {
        return frontGroudWlanStateChangeTool;
    }

    public void updateCmccStateForAidl() {
        // Pushes any pending net-meter delta held by the front-ground tool into its state; the
        // tool decides what to do when no delta exists.
        frontGroudWlanStateChangeTool.syncNetMeterDeltaIfNotNull();
    }

    /**
     * Runs on its own thread. It writes the new marker 690709 first, then decides using the
     * versionCode read at the top, so the write does not change this run's decision. Example: a
     * stored 680000 or 0 inserts the initial data; a stored 690709 inserts only in debug mode; any
     * other value inserts nothing.
     */
    public void upDateInitialDataDB() {
        new Thread() {
            @Override
            public void run() {
                int versionCode = mperferce.db_updated_versioncode;
                LogUtil2.logError(tag, versionCode + "");
                CmccWifiUtils.writeLog(tag + "======db_updated_versioncode====" + versionCode);
                CMCCKeyValueList data = new CMCCKeyValueList();
                CMCCEntity entity = new CMCCEntity();
                entity.setKey("db_updated_versioncode");
                entity.setValue(690709);
                data.getUpdateList().add(entity);
                mCMCCApplication.syncPerferce(data);

                if (versionCode == 0 || (versionCode != 0 && versionCode < 690709)) {
                    CMCCProviderHelper.insertInitData(mCMCCApplication.getContentResolver(), mCMCCApplication);
                }
                if (versionCode != 0 && versionCode == 690709 && Constant.debugMode) {
                    CMCCProviderHelper.insertInitData(mCMCCApplication.getContentResolver(), mCMCCApplication);
                }
            }
        }.start();
    }

    /**
     * Set to true when getMyPhoneNumber starts and back to false when its listener runs, on
     * success or failure; getMyPhoneNumber does not check it, so callers read it through
     * isObtainPhoneNumber before asking again.
     */
    private boolean isObtainPhoneNumber = false;

    public boolean isObtainPhoneNumber() {
        return isObtainPhoneNumber;
    }

    public void setObtainPhoneNumber(boolean obtainPhoneNumber) {
        isObtainPhoneNumber = obtainPhoneNumber;
    }

    /**
     * synchronized only covers setting the flag and starting the thread; the network request
     * itself runs on the new thread, so the lock is released before any answer arrives.
     */
    public synchronized void getMyPhoneNumber(final String host) {
        isObtainPhoneNumber = true;
        final PhoneNumberHelper pHelper = new PhoneNumberHelper(host);
        new Thread() {
            @Override
            public void run() {
                // The listener is attached before queryPhoneNumber is called so an answer cannot
                // arrive without it.
                pHelper.setListener(new EventListener() {

                    @Override
                    public void onEvent(String tag, ResponseHeader header,
                                        Object data, Object asObject, boolean isNeedParseErrorResult) {
                        // Only a code of 0 with a non-null, non-empty string is stored, as
                        // my_phone_number; data of any other type would fail the String cast.
                        if (header != null && header.getCode() == 0) {
                            if (null != data) {
                                String phoneNumber = (String) data;
                                if (phoneNumber.length() > 0) {
                                    CMCCKeyValueList datas = new CMCCKeyValueList();
                                    CMCCEntity entity = new CMCCEntity();
                                    entity.setKey("my_phone_number");
                                    entity.setValue(phoneNumber);
                                    datas.getUpdateList().add(entity);
                                    mCMCCApplication.syncPerferce(datas);
                                }
                            }
                        } else {
                            if (isNeedParseErrorResult) {
                                CmccWifiUtils.reportServiceError(mCMCCApplication, host, "getMobileNo.service");
                            }
                            // A failure on the primary host starts one more attempt against the
                            // backup host; a failure on the backup host does not match this check,
                            // so the chain stops after two attempts.
                            if ("wlan.service.example".equals(host)) {
                                getMyPhoneNumber("admin.backup.example");
                            }
                        }
                        isObtainPhoneNumber = false;
                    }
                });

                // The SSID and gov status are read inside the thread, at the moment the request is
                // built, not when getMyPhoneNumber was called.
                String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
                GovBusinessStatusModule status = getOrgStateCache().get(pHead);
                String govOutPhoneNum = "";
                boolean isGov = false;
                if (null != status) {
                    govOutPhoneNum = status.getPhone_num();
                    isGov = true;
                }
                RequestHeaderModule headerModule = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
                pHelper.queryPhoneNumber(headerModule);
            }
        }.start();
    }

    /**
     * When connected, the package sync and the client-config request each get their own thread
     * against the primary host. updatePBThread runs whether connected or not and returns early on
     * the same day. Log-time recording happens only while roaming.
     */
    public void loginedOperate() {
        if (frontGroudWlanStateChangeTool.getCmccState().getmConnState().isConnected()) {
            new Thread() {
                @Override
                public void run() {
                    businessInfo("wlan.service.example");
                }
            }.start();
            new Thread() {
                @Override
                public void run() {
                    clientConfigInfo("wlan.service.example");
                }
            }.start();
        }
        updatePBThread();

        if (frontGroudWlanStateChangeTool.getCmccState().isRoaming()) {
            String uploadLogTime = mperferce.upload_log_time;
            // An empty upload_log_time means no date has been recorded yet; otherwise isNewDay
            // decides, so this branch runs at most once per day unless the stored value is
            // cleared.
            if ("".equals(uploadLogTime) || CmccWifiUtils.isNewDay(uploadLogTime)) {
                uploadLogThread();
            }
        }
    }


    /**
     * 分页获取分享记录
     *
     * @param application
     * @param shareRecordListener
     * @param pageIndex
     * @param pageSize
     */
    public void queryShareRecordList(String host, Context application, ShareRecordListener shareRecordListener, int pageIndex, int pageSize) {
        // The mobile number is the name of the type-5 account; unlike queryShareCode, an empty
        // name is not checked here and goes into the header as it is.
        Account account = AccountProvider.getInstance(application).getAccountOfType(5);
        String mobileNum = account.getName();
        ShareRecordHelper sharedHelper = ShareRecordHelper.getInstance(application);
        // Host and callback are set on the object getInstance returns right before the query, so
        // the values given in this call are the ones in effect for this request.
        sharedHelper.setHost(host);
        sharedHelper.setNetCallBack(shareRecordListener);

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(mobileNum);
        sharedHelper.queryShareRecordList(header, pageIndex, pageSize);
    }

    /**
     * 分页获取存币提币记录
     *
     * @param application
     * @param shareRecordListener
     * @param operType
     * @param pageIndex
     * @param pageSize
     */
    public void queryCoinRecordList(String host, CMCCManager mCMCCManager, Context application, ShareRecordListener shareRecordListener, int operType, int pageIndex, int pageSize) {
        // The number comes from CommonHelper's wall number for the given manager instance, which
        // need not be this one.
        String mobileNum = CommonHelper.getInstance().getWallNumber(application, mCMCCManager);
        ShareRecordHelper sharedHelper = ShareRecordHelper.getInstance(application);
        sharedHelper.setHost(host);
        sharedHelper.setNetCallBack(shareRecordListener);

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(mobileNum);
        sharedHelper.queryCoinRecordList(header, pageIndex, pageSize, operType);
    }

    /**
     * 获取分享码
     *
     * @param application
     * @param shareRecordListener
     */
    public void queryShareCode(String host, Context application, ShareRecordListener shareRecordListener) {
        // With an empty account name a short toast is shown and the method returns before any
        // request, so shareRecordListener is never called for that attempt.
        Account account = AccountProvider.getInstance(application).getAccountOfType(5);
        String mobileNum = account.getName();
        if (TextUtils.isEmpty(mobileNum)) {
            ToastUtil.showShortTip(application, application.getString(R.string.empty_account));
            return;
        }

        ShareRecordHelper sharedHelper = ShareRecordHelper.getInstance(application);
        sharedHelper.setHost(host);
        sharedHelper.setNetCallBack(shareRecordListener);

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(mobileNum);
        sharedHelper.queryShareCode(header);
    }

    /**
     * 上传分享码
     *
     * @param application
     * @param shareRecordListener
     * @param sign
     */
    public void upLoadShareCode(String host, Context application, ShareRecordListener shareRecordListener, String sign) {
        Account account = AccountProvider.getInstance(application).getAccountOfType(5);
        String mobileNo = account.getName();
        if (TextUtils.isEmpty(mobileNo)) {
            ToastUtil.showShortTip(application, application.getString(R.string.empty_account));
            return;
        }
        ShareRecordHelper sharedHelper = ShareRecordHelper.getInstance(application);
        sharedHelper.setHost(host);
        sharedHelper.setNetCallBack(shareRecordListener);

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(mobileNo);
        // Builds the signed token: the helper's md5 result of currentUser+sign+currentUser+time
        // joined by "+", characters 8 to 23 of it upper-cased, then ".sign.time". Example: sign
        // "abc" at time 1000 gives sixteen characters followed by ".abc.1000".
        long timeNow = System.currentTimeMillis();
        // Logs the sign and timestamp used for the token so a failed upload can be matched with
        // its inputs.
        LogUtil2.logError("md5:====", sign + "+" + timeNow);
        String md5 = Md5Utils.md5(Constant.currentUser + "+" + sign + "+" + Constant.currentUser + "+" + timeNow).substring(8, 24).toUpperCase() + "." + sign + "." + timeNow;
        sharedHelper.upLoadShareCode(header, md5);
    }

    /**
     * 用于上传用户设备信息的请求的发送
     *
     * @param mUploadTerminalInfoHelper
     * @param moudle
     */
    public void uploadDeviceInfo(EventListener mUploadTerminalInfoHelper, TerminalInfoModule moudle) {
        // Wraps the given EventListener in an IBizCallback because UploadTerminalInfoHelper only
        // accepts that type; a null listener is allowed and the result is then dropped.
        UploadTerminalInfoHelper upHelper = new UploadTerminalInfoHelper();
        final EventListener uploadListener = mUploadTerminalInfoHelper;
        upHelper.setCallback(new IBizCallback() {
            @Override
            public void notifyEvent(String flag, ResponseHeader header, Object param0, Object param1, boolean ok) {
                if (uploadListener != null) {
                    uploadListener.onEvent(flag, header, param0, param1, ok);
                }
            }
        });

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        // No mobile number is set on this header, unlike most other requests here.
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        upHelper.uploadInfo(header, moudle);
    }


    /**
     * 查询积分
     */
    public void queryScore(String host, final Handler handler) {
        // Results are sent as message 2 carrying the ScoreInfoXmlHandler on success; a success
        // with null data sends nothing, so the Handler gets no message in that case.
        ScoreHelper mScoreHelper = new ScoreHelper(host);
        mScoreHelper.setResultListener(new TypedEventListener() {

            @Override
            public void onTypedEvent(String tag, SessionInfo info, Object data,
                                     Object asObject, boolean isNeedParseErrorResult) {

                if (info != null && info.getStatus() == 0) {
                    if (data != null) {
                        ScoreInfoXmlHandler scoreInfo = (ScoreInfoXmlHandler) data;
                        Message msg = handler.obtainMessage(2, scoreInfo);
                        handler.sendMessage(msg);
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, host, "queryUserInfo.service");
                    }
                    // The default text comes from a string resource and is replaced by the server
                    // message whenever a SessionInfo exists; the reply is message 3.
                    String tip = mCMCCApplication.getString(R.string.tip_score_querty_failure);
                    if (info != null) {
                        tip = info.getMessage();
                    }
                    Message msg = handler.obtainMessage(3, tip);
                    handler.sendMessage(msg);
                }
            }
        });

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);

        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        String mobileNo = AccountProvider.getInstance(mCMCCApplication).getAccountOfType(5).getName();
        header.setMobileNo(mobileNo);
        mScoreHelper.queryScore(header);

    }


    /**
     * 积分兑换流量包
     */
    public void exchangeScore(List<ScorePackageInfoMoudle> list, String host, final Handler handler) {
        // The helper is built with an empty host; the real host is passed to exchangeScore below
        // and to the error report.
        ScoreExchangeHelper helper = new ScoreExchangeHelper("");
        helper.setResultListener(new TypedEventListener() {

            @Override
            public void onTypedEvent(String tag, SessionInfo info, Object data,
                                     Object asObject, boolean isNeedParseErrorResult) {

                // Replies with message 8 and the ScoreInfoXmlHandler on success, message 9 with a
                // tip text on failure; a success with null data sends nothing.
                if (info != null && info.getStatus() == 0) {
                    if (data != null) {
                        ScoreInfoXmlHandler scoreInfo = (ScoreInfoXmlHandler) data;
                        Message msg = handler.obtainMessage(8, scoreInfo);
                        handler.sendMessage(msg);
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, host, "exchangeScore.service");
                    }
                    String tip = "网络异常，请稍后重试。";
                    if (info != null) {
                        tip = info.getMessage();
                    }
                    Message msg = handler.obtainMessage(9, tip);
                    handler.sendMessage(msg);
                }
            }
        });

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);

        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        // Uses the offer_wall_num preference as mobile number instead of the type-5 account used
        // by queryScore.
        header.setMobileNo(getMperferce().offer_wall_num);
        helper.exchangeScore(list, host, header);
    }

    /**
     * 热点校正
     */
    public void uploadHotMapCorrectInfo(String cityCode, String addrId, String longitude, String latitude, final Handler handler) {
        // Always targets the primary host; the error report passes an empty host and the exchange
        // service name.
        HotMapCorrectHelper helper = new HotMapCorrectHelper("wlan.service.example");
        helper.setListener(new TypedEventListener() {

            @Override
            public void onTypedEvent(String tag, SessionInfo info, Object data, Object asObject, boolean isNeedParseErrorResult) {
                // Success with data sends empty message 0; failure sends message 1 with the server
                // message, or the fixed network-error text when no SessionInfo came back.
                if (info != null && info.getStatus() == 0) {
                    if (data != null) {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, "", "exchangeScore.service");
                    }
                    String tip = "网络异常，请稍后重试。";
                    if (info != null) {
                        tip = info.getMessage();
                    }
                    Message msg = handler.obtainMessage(1, tip);
                    handler.sendMessage(msg);
                }

            }
        });
        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        helper.uploadCorrection(cityCode, addrId, longitude, latitude, header);
    }

    /**
     * 申请支撑平台账号
     */
    boolean applyAccount = false;

    /**
     * The applyAccount field is checked and set under this method's lock, so a second call made
     * before the answer arrives returns without sending; the flag is cleared only inside the
     * listener.
     */
    public synchronized void applyAccount(String host, final Handler handler) {
        if (applyAccount) return;
        applyAccount = true;
        ScoreHelper mScoreHelper = new ScoreHelper("");
        mScoreHelper.setResultListener(new TypedEventListener() {

            @Override
            public void onTypedEvent(String tag, SessionInfo info, Object data,
                                     Object asObject, boolean isNeedParseErrorResult) {
                applyAccount = false;
                if (info != null && info.getStatus() == 0) {
                    if (data != null) {
                        ScoreInfoXmlHandler scoreInfo = (ScoreInfoXmlHandler) data;
                        // On success the footer text of the response goes out as message 4.
                        Message msg = handler.obtainMessage(4, scoreInfo.getFooter().getText());
                        handler.sendMessage(msg);
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, host, "queryUserInfo.service");
                    }
                    String tip = "";
                    if (info != null) {
                        // On failure the tip has the form status&message plus a trailing space;
                        // for example status 7 with message "busy" gives "7&busy ". Without a
                        // SessionInfo the tip is empty, still as message 5.
                        tip = info.getStatus() + "&" + info.getMessage() + " ";
                    }
                    Message msg = handler.obtainMessage(5, tip);
                    handler.sendMessage(msg);
                }
            }
        });

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);

        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(getMperferce().offer_wall_num);
        mScoreHelper.applyAccount(host, header);
    }

    /**
     * 抽奖
     */
    public void lottery(final Handler handler) {
        // Sends message 0 with the lottery result on success; a success with null data sends
        // nothing.
        LotteryHelper helper = new LotteryHelper("");
        helper.setListener(new TypedEventListener() {

            @Override
            public void onTypedEvent(String tag, SessionInfo info, Object data, Object response,
                                     boolean isNeedParseErrorResult) {
                if (info != null && info.getStatus() == 0) {
                    if (data != null) {
                        LotteryResultXmlHandler lotteryResult = (LotteryResultXmlHandler) data;
                        Message msg = handler.obtainMessage(0, lotteryResult.getResult());
                        handler.sendMessage(msg);
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, "", "lotteryDraw.service");
                    }
                    // Failure text is code:message. Without a SessionInfo the code stays -1000 and
                    // the message is empty, giving "-1000:"; with status 12 and message "x" it
                    // gives "12:x", sent as message 1.
                    int code = -1000;
                    if (info != null) {
                        code = info.getStatus();
                        LogUtil2.logInfo("XZZ_TEST", "CMCCManager---code = " + code);
                    }
                    Message msg = handler.obtainMessage(1, code + ":" + (info != null ? info.getMessage() : ""));
                    handler.sendMessage(msg);
                    LogUtil2.logInfo("XZZ_TEST", "CMCCManager---send  LOTTER_FAILURE code = " + code);
                }
            }
        });

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        // The mobile number is the type-5 account name, read through the application context.
        String mobileNo = AccountProvider.getInstance(mCMCCApplication.getApplicationContext()).getAccountOfType(5).getName();
        header.setMobileNo(mobileNo);
        helper.requestLotteryResult(header);
    }

    /**
     * 上线通知，失败时最多重发两次
     *
     * @param offLineUrl
     * @param onLineUrl
     */
    public synchronized void onlineNotify(final String offLineUrl, final String offLineParam, final String onLineUrl, final Handler mHandler) {
        // On failure the method calls itself with the same arguments while onlineNotifyCount is
        // below 2. Example with the counter at 0: failure one makes it 1 and resends, failure two
        // makes it 2 and resends, failure three sends empty message 16. So at most three requests
        // go out for one starting value of the counter.
        ScoreHelper mScoreHelper = new ScoreHelper("");
        mScoreHelper.setResultListener(new TypedEventListener() {

            @Override
            public void onTypedEvent(String tag, SessionInfo info, Object data, Object asObject, boolean isNeedParseErrorResult) {
                if (info != null && info.getStatus() == 0) {
                    if (data != null) {
                        // Only a success with data is logged; a success without data produces no
                        // message and no log.
                        LogUtil2.logInfo(CMCCManager.this.tag, "onlineNotify success  url===" + onLineUrl + "      offlineUrl" + offLineUrl);
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, onLineUrl, "onlineNotify.service");
                    }
                    LogUtil2.logInfo(CMCCManager.this.tag, "onlineNotify failure      offlineUrl" + offLineUrl);
                    if (onlineNotifyCount < 2) {
                        LogUtil2.logInfo(CMCCManager.this.tag, "onlineNotify resend:" + onlineNotifyCount);
                        onlineNotifyCount++;
                        // The recursive call enters this synchronized method again from the
                        // listener's thread, so it must take the manager's lock like any other
                        // caller.
                        onlineNotify(offLineUrl, offLineParam, onLineUrl, mHandler);
                    } else {
                        mHandler.sendEmptyMessage(16);
                    }
                }
            }
        });

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);

        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(getMperferce().offer_wall_num);
        mScoreHelper.notifyOnline(offLineUrl, offLineParam, onLineUrl, header);
    }

    /**
     * 下线通知接口
     *
     * @param offLineUrl
     * @param offLineParam
     * @param url
     * @param mHandler
     */
    public void offlineNotify(final String offLineUrl, final String offLineParam, final String url, final Handler mHandler) {
        // Success with data sends empty message 8 and broadcasts the app's SendOfflineMsg action;
        // any failure sends empty message 16; a success without data does neither.
        ScoreHelper mScoreHelper = new ScoreHelper("");
        mScoreHelper.setResultListener(new TypedEventListener() {

            @Override
            public void onTypedEvent(String tag, SessionInfo sessionInfo, Object data, Object asObject, boolean isNeedParseErrorResult) {
                if (sessionInfo != null && sessionInfo.getStatus() == 0) {
                    if (data != null) {
                        LogUtil2.logInfo(CMCCManager.this.tag, "offlineNotify success  url===" + url);
                        mHandler.sendEmptyMessage(8);
                        Intent intent = new Intent("com.chinamobile.cmccwifi.SendOfflineMsg");
                        mCMCCApplication.sendBroadcast(intent);
                    }
                } else {
                    // The failure log is written only when error parsing is requested, but message
                    // 16 below is sent either way.
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, url, "onlineNotify.service");
                        LogUtil2.logInfo(CMCCManager.this.tag, "offlineNotify failure");
                    }
                    mHandler.sendEmptyMessage(16);
                }
            }
        });

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(getMperferce().offer_wall_num);
        mScoreHelper.notifyOffline(offLineUrl, offLineParam, url, header);
    }

    /**
     * 心跳上报
     *
     * @param url
     */
    public void heartBeatOnline(final String url) {
        // Only failures act here: a missing SessionInfo or a non-zero status logs and broadcasts
        // the same SendOfflineMsg action that offlineNotify sends; a successful heartbeat is
        // ignored.
        HeartBeatHelper mHeartBeatHelper = new HeartBeatHelper("");
        mHeartBeatHelper.setListener(new TypedEventListener() {

            @Override
            public void onTypedEvent(String tag, SessionInfo sessionInfo, Object data, Object asObject, boolean isNeedParseErrorResult) {
                if (sessionInfo == null || sessionInfo.getStatus() != 0) {
                    LogUtil2.logInfo(CMCCManager.this.tag, "心跳发送失败,发送下线广播");
                    CmccWifiUtils.writeLog("心跳发送失败,发送下线广播");
                    Intent intent = new Intent();
                    intent.setAction("com.chinamobile.cmccwifi.SendOfflineMsg");
                    mCMCCApplication.sendBroadcast(intent);
                }
            }
        });
        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(getMperferce().offer_wall_num);
        mHeartBeatHelper.heartBeatOnline(url, header);
    }

    /**
     * 认证失败通知接口
     *
     * @param userName
     * @param sessionId
     * @param time_stamp
     * @param signature
     * @param reason
     * @param mHandler
     */
    public int authCount = 0;

    /**
     * authCount goes up by one for each request sent, right after authFailFeedback is handed over,
     * not when an answer arrives; it is public and is not reset here.
     */
    public void authFailFeedback(String userName, String sessionId, String time_stamp, String signature, String reason, final Handler mHandler) {
        HeartBeatHelper mHeartBeatHelper = new HeartBeatHelper("");
        mHeartBeatHelper.setListener(new TypedEventListener() {

            @Override
            public void onTypedEvent(String tag, SessionInfo sessionInfo, Object data, Object asObject, boolean isNeedParseErrorResult) {
                // Only a success with data and a non-empty extra field reaches the Handler, as
                // message 21 carrying that extra; every other outcome at most writes a log line.
                if (sessionInfo != null && sessionInfo.getStatus() == 0) {
                    if (data != null) {
                        if (sessionInfo.getExtra() != null && !"".equals(sessionInfo.getExtra())) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    21,
                                    sessionInfo.getExtra()));
                        }
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        LogUtil2.logInfo(CMCCManager.this.tag, "authFailFeedback failure");
                    }
                }
            }
        });
        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(getMperferce().offer_wall_num);
        mHeartBeatHelper.authFailFeedback(userName, sessionId, time_stamp, signature, reason, header);
        authCount += 1;
    }

    /**
     * 获取积分流量包列表
     *
     * @param host
     * @param handler
     */
    public void queryScorePackageList(String host, final Handler handler) {
        // Sends message 6 with the package list when data exists; both a success without data and
        // a failure send empty message 7, so the Handler cannot tell them apart.
        ScorePackageListHelper mgcListHelper = new ScorePackageListHelper(host);
        mgcListHelper.setResultListener(new TypedEventListener() {

            @Override
            public void onTypedEvent(String tag, SessionInfo info, Object data, Object asObject, boolean isNeedParseErrorResult) {
                if (info != null && info.getStatus() == 0) {
                    if (data != null) {
                        ScorePackageXmlHandler _data = (ScorePackageXmlHandler) data;
                        Message msg = handler.obtainMessage(6, _data.getPackageList());
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(7);
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, host, "queryUserInfo.service");
                    }
                    handler.sendEmptyMessage(7);
                }
            }
        });

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);

        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        // The account name is read before the header is built, but it only goes into the header
        // afterwards through setMobileNo.
        String mobileNo = AccountProvider.getInstance(mCMCCApplication.getApplicationContext()).getAccountOfType(5).getName();
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(mobileNo);
        mgcListHelper.queryPackageList(header);
    }


    /**
     * 获取自己的抽奖记录
     *
     * @param host
     * @param handler
     */
    public void queryLotteryDrawList(String host, final Handler handler, Context context, int startNum, int endNum) {
        // On success data goes out as message 1; a success with null data sends empty message 2,
        // while a failure sends message 2 carrying the ResponseHeader, which itself may be null.
        LotteryDrawListHelper mLotteryDrawListHelper = new LotteryDrawListHelper(host);
        mLotteryDrawListHelper.setListener(
                new EventListener() {

                    @Override
                    public void onEvent(String tag, ResponseHeader header, Object data, Object asObject, boolean isNeedParseErrorResult) {
                        if (header != null && header.getCode() == 0) {
                            if (data != null) {
                                Message msg = handler.obtainMessage(1, data);
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            if (isNeedParseErrorResult) {
                                CmccWifiUtils.reportServiceError(mCMCCApplication, host, "queryUserInfo.service");
                            }
                            Message msg = handler.obtainMessage(2, header);
                            handler.sendMessage(msg);
                        }
                    }
                }
        );

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        // Reads the account through the caller's context rather than the application.
        String mobileNo = AccountProvider.getInstance(context).getAccountOfType(5).getName();
        header.setMobileNo(mobileNo);
        mLotteryDrawListHelper.requestLotteryDrawList(header, startNum, endNum);
    }

    /**
     * 获取自己的签到记录
     *
     * @param host
     * @param handler
     */
    public void UserSignInDrawList(String host, final Handler handler, Context context, int startNum, int endNum) {
        // Same message scheme as queryLotteryDrawList, with each outcome also written to the log
        // file; the listener's extra String parameter is not used.
        UserSignInListRequester mUserSignInListRequester = new UserSignInListRequester(host);
        mUserSignInListRequester.setListener(
                new ExtendedEventListener() {

                    @Override
                    public void onExtendedEvent(String tag, ResponseHeader header, Object data, Object asObject, String param, boolean isNeedParseErrorResult) {
                        if (header != null && header.getCode() == 0) {
                            if (data != null) {
                                Message msg = handler.obtainMessage(1, data);
                                handler.sendMessage(msg);
                                CmccWifiUtils.writeLog("UserSignInDrawList: " + data);
                            } else {
                                Message msg = handler.obtainMessage(2, null);
                                handler.sendMessage(msg);
                            }
                        } else {
                            if (isNeedParseErrorResult) {
                                CmccWifiUtils.reportServiceError(mCMCCApplication, host, "queryUserInfo.service");
                            }
                            Message msg = handler.obtainMessage(2, header);
                            handler.sendMessage(msg);
                            CmccWifiUtils.writeLog("UserSignInDrawList: " + header);
                        }
                    }
                }
        );

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        String mobileNo = AccountProvider.getInstance(context).getAccountOfType(5).getName();
        header.setMobileNo(mobileNo);
        mUserSignInListRequester.query(header, startNum, endNum);
    }

    /**
     * 查询每日签到信息
     */
    public synchronized void querycheckIn(final Handler handler) {
        // The day of month is taken when the request is made, not when it answers; for example a
        // request sent on the 5th stores "5" even if the reply comes after midnight.
        CheckInHelper mIntegralSignHelper = new CheckInHelper("wlan.service.example");
        final Account account = AccountProvider.getInstance(mCMCCApplication).getAccountOfType(5);
        SharedPreferences freeSP = mCMCCApplication.getSharedPreferences("free_num", Context.MODE_PRIVATE);
        final SharedPreferences.Editor freeEditor = freeSP.edit();
        // The account name is captured once and used both as the header's mobile number and as the
        // preference key under which the day is stored.
        final String accountName = account.getName();
        final int currentDay = Calendar.getInstance().get(Calendar.DATE);
        mIntegralSignHelper.setListener(new TaskListener() {

            @Override
            public void onTask(String tag, SessionInfo sessionInfo, Object data) {
                if (sessionInfo != null) {
                    String mNetType = WifiUtils.getNetworkType(mCMCCApplication);
                    // Status 0 stores the day and sends message 101 with the data; status 4101
                    // also stores the day but sends message 102 with the SessionInfo; every other
                    // status sends 102 without storing.
                    if (sessionInfo.getStatus() == 0) {
                        freeEditor.putString(accountName, "" + currentDay);
                        CmccWifiUtils.trackEvent(mCMCCApplication, "query_checkIn_success", new String[]{
                                mNetType, accountName});
                        handler.sendMessage(handler.obtainMessage(101, data));
                    } else if (sessionInfo.getStatus() == 4101) {
                        freeEditor.putString(accountName, "" + currentDay);
                        CmccWifiUtils.trackEvent(mCMCCApplication, "query_checkIn_fail", new String[]{
                                mNetType, accountName});
                        handler.sendMessage(handler.obtainMessage(102, sessionInfo));
                    } else {
                        CmccWifiUtils.trackEvent(mCMCCApplication, "query_checkIn_fail", new String[]{
                                mNetType, accountName});
                        handler.sendMessage(handler.obtainMessage(102, sessionInfo));
                    }
                    // Commit runs for every non-null SessionInfo, including statuses that put
                    // nothing into the editor; a null SessionInfo sends empty message 102 and
                    // skips the commit.
                    freeEditor.commit();
                } else {
                    handler.sendEmptyMessage(102);
                }
            }

        });
        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(accountName);
        mIntegralSignHelper.requestCheckin(header);
    }

    /**
     * 查询兑吧跳转链接: replies with what 2 and the address in obj on success, else an empty what 3.
     */
    public synchronized void queryDuiBaUrl(final Handler handler) {
        // Uses a different host and the ICheckInCallBack type, whose result carries a
        // ResponseHeaderScoreNew instead of a SessionInfo.
        DuiBaURLHelper duiBaURLHelper = new DuiBaURLHelper("wlan.operator.example");
        duiBaURLHelper.setCallback(new ICheckInCallBack() {
            @Override
            public void notifyEvent(String eventype, ResponseHeaderScoreNew score, Object data) {
                if (score != null && score.getCode() == 0 && data != null) {
                    handler.sendMessage(handler.obtainMessage(2, data));
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        RequestHeaderModule header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(AccountProvider.getInstance(mCMCCApplication).getAccountOfType(5).getName());
        // The two extra arguments are passed as empty strings.
        duiBaURLHelper.duibaurlInfo(header, "", "");
    }

    /**
     * 赠送礼包
     */
    public synchronized void queryPresentCoin(final Handler handler, String giftCode, String showName) {
        // Reports message 0 or 1 with the SessionInfo depending on status, and empty message 1
        // when no SessionInfo came back; each outcome is also tracked with the network type and
        // account name.
        PresentCoinHelper helper = new PresentCoinHelper("wlan.service.example");
        helper.setListener(new TaskListener() {

            @Override
            public void onTask(String tag, SessionInfo sessionInfo, Object data) {
                if (sessionInfo != null) {
                    String mNetType = WifiUtils.getNetworkType(mCMCCApplication);
                    // The account is looked up again inside the listener for tracking, separately
                    // from the lookup that fills the header.
                    Account account = AccountProvider.getInstance(mCMCCApplication).getAccountOfType(5);
                    String accountName = account.getName();
                    if (sessionInfo.getStatus() == 0) {
                        CmccWifiUtils.trackEvent(mCMCCApplication, "give_presentcoin_success", new String[]{
                                mNetType, accountName});
                        handler.sendMessage(handler.obtainMessage(0, sessionInfo));
                    } else {
                        CmccWifiUtils.trackEvent(mCMCCApplication, "give_presentcoin_fail", new String[]{
                                mNetType, accountName});
                        handler.sendMessage(handler.obtainMessage(1, sessionInfo));
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        String mobileNo = AccountProvider.getInstance(mCMCCApplication).getAccountOfType(5).getName();
        header.setMobileNo(mobileNo);
        long timeNow = System.currentTimeMillis();
        // Signed token like upLoadShareCode but with showName and giftCode: the md5 input is
        // currentUser+showName+giftCode+currentUser+time joined by "+". Example: showName "s",
        // giftCode "g", time 1000 gives sixteen upper-cased characters followed by ".s.g.1000".
        String md5 = Md5Utils.md5(Constant.currentUser + "+" + showName + "+" + giftCode + "+" + Constant.currentUser + "+" + timeNow).substring(8, 24).toUpperCase() + "." + showName + "." + giftCode + "." + timeNow;
        helper.presentCoin(header, md5);
    }

    /**
     * 同步业务套餐信息
     */
    public void businessInfo(String host) {
        // A success with data saves the footer time, flattens every category's packages into one
        // list and saves it through MealHelper; a failure on the primary host retries once on the
        // backup host.
        BusinessInfoQuery mBusinessInfoQuery = new BusinessInfoQuery(host);
        // The list is created per call and filled only inside the callback, so it holds the
        // packages of this one response.
        final List<BusinessModule> bizList = new ArrayList<BusinessModule>();
        mBusinessInfoQuery.setCallback(new EventListener() {

            @Override
            public void onEvent(String tag, ResponseHeader header, Object data, Object asObject, boolean isNeedParseErrorResult) {
                if (header != null && header.getCode() == 0) {
                    if (data != null) {
                        PackageListResponseHandler businessInfoXmlHandler = (PackageListResponseHandler) data;
                        CMCCKeyValueList keyValueList = new CMCCKeyValueList();
                        CMCCEntity lastupdatetime = new CMCCEntity();
                        lastupdatetime.setKey("business_last_down_time");
                        // The footer text is saved as business_last_down_time, which the next call
                        // sends back as its last argument.
                        lastupdatetime.setValue(businessInfoXmlHandler.getFooter().getText());
                        keyValueList.getUpdateList().add(lastupdatetime);

                        mCMCCApplication.syncPerferce(keyValueList);
                        if (businessInfoXmlHandler.getCategories() != null) {
                            for (PackageCategoryModule packageCategoryModule : businessInfoXmlHandler.getCategories()) {
                                for (BusinessModule businessModule : packageCategoryModule.getPackageInfoList()) {
                                    // Each package inherits its category's type and description
                                    // before it is saved, because the saved rows only keep what
                                    // the BusinessModule holds.
                                    businessModule.setPkgType(packageCategoryModule.getPkgType());
                                    businessModule.setTypeDesc(packageCategoryModule.getTypeDesc());
                                    Log.e("bussniess", packageCategoryModule.getPkgType());
                                    Log.e("bussniess", businessModule.getOutPric() + "");
                                    // Every non-zero price is committed at once and overwrites the
                                    // previous one, so the last non-zero price in list order wins.
                                    // Example: prices 0, 10, 20 leave "20"; a list of only zeros
                                    // leaves the old value.
                                    if (businessModule.getOutPric() != 0) {
                                        editor.putString("outPrice", String.valueOf(businessModule.getOutPric()));
                                        editor.commit();
                                    }

                                    bizList.add(businessModule);
                                }
                            }
                        }
                        // An empty result saves nothing, so previously stored packages stay as
                        // they were.
                        if (bizList.size() > 0) {
                            MealHelper mealHelper = new MealHelper();
                            mealHelper.saveSetMeals(mCMCCApplication.getContentResolver(), bizList);
                        }
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, host, "syncWlanPackageInfo.service");
                    }
                    if ("wlan.service.example".equals(host)) {
                        businessInfo("admin.backup.example");
                    }
                }
            }
        });
        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        // The last argument is the footer time saved by the previous successful sync, read from
        // preferences at the moment the request is built.
        mBusinessInfoQuery.queryBusinessInfo(header, "3", "000", mperferce.business_last_down_time);
    }


    /**
     * 请求客户端配置
     */
    public synchronized void clientConfigInfo(String host) {
        // A success with data turns each known config name into a preference entry, collecting
        // most into one batch and writing a few directly. Names that match no branch are ignored.
        // A failure on the primary host retries once on the backup host.
        ClientConfigHelper clientConfigHelper = new ClientConfigHelper(host);
        clientConfigHelper.setListener(new EventListener() {

            @Override
            public void onEvent(String tag, ResponseHeader header, Object data, Object asObject, boolean isNeedParseErrorResult) {
                LogUtil2.logInfo("XZZ_TEST", "CMCCManger response data = " + data);
                if (header != null && header.getCode() == 0) {
                    if (data != null) {
                        String yszc;
                        String localTime;
                        ClientConfigResponseHandler clientConfigHandler = (ClientConfigResponseHandler) data;
                        LogUtil2.logInfo("XZZ_TEST", "response data = " + data);
                        CMCCKeyValueList sp = new CMCCKeyValueList();
                        // The response footer time is stored as client_config_last_down_time in
                        // the same batch as the settings.
                        CMCCEntity tmepCmccEntity = new CMCCEntity("client_config_last_down_time", clientConfigHandler.getFooter().getText());
                        sp.getUpdateList().add(tmepCmccEntity);
                        for (ClientConfigModule clientConfigModule : clientConfigHandler.getConfigs()) {
                            LogUtil2.logInfo("XZZ_TEST", "CMCCManager name =" + clientConfigModule.getName() + " ###  " + clientConfigModule.getValue());
                            if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("IsUseUmeng")) {
                                // Values are trimmed and only "0" or "1" are stored; any other
                                // value, such as "2", leaves the stored use_umeng unchanged. That
                                // stored value decides whether the two analytics methods below
                                // send events.
                                if ("0".equals(clientConfigModule.getValue().trim())) {
                                    // 不上传umeng的事件统计
                                    sp.getUpdateList().add(new CMCCEntity("use_umeng", "0"));
                                } else if ("1".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("use_umeng", "1"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("update_yszc")) {
                                // The value's first part, before "_#_", is compared as a number
                                // with the locally stored update_yszc_time (default "0"); for
                                // example "20_#_text" against a stored "10" posts a TextHolder
                                // carrying the whole value. This method reads that stored time but
                                // does not write it.
                                yszc = clientConfigModule.getValue().trim();
                                if (!TextUtils.isEmpty(yszc)) {
                                    localTime = SharedPrefs.getAppString(mCMCCApplication, "update_yszc_time", "0");
                                    String serverTime = yszc.split("_#_")[0];
                                    if (null != serverTime && null != localTime && Long.valueOf(serverTime) > Long.valueOf(localTime)) {
                                        EventBus.getDefault().post(new TextHolder(yszc));
                                    }
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isOpen139Mail")) {
                                if ("0".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isOpen139Mail", "0"));
                                } else if ("1".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isOpen139Mail", "1"));
                                }

                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isOpenHeadline")) {
                                if ("0".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isOpenHeadline", "0"));
                                } else if ("1".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isOpenHeadline", "1"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("showBannerType")) {
                                // Only the values "1" and "2" are stored for the banner type;
                                // other values leave the previous setting.
                                if ("1".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("showBannerType", "1"));
                                } else if ("2".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("showBannerType", "2"));
                                }

                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("qualityService")) {
                                if ("true".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("qualityService", "true"));
                                } else if ("false".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("qualityService", "false"));
                                }

                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isUseGeekSDK")) {
                                if ("0".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isUseGeekSDK", "0"));
                                } else if ("1".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isUseGeekSDK", "1"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowPackage")) {
                                if ("0".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowPackage", "0"));
                                } else if ("1".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowPackage", "1"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowGiftCertificate")) {
                                if ("0".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowGiftCertificate", "0"));
                                } else if ("1".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowGiftCertificate", "1"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("discoveryURL")) {
                                // URL entries are stored as received, without trimming, unlike the
                                // flag entries above.
                                sp.getUpdateList().add(new CMCCEntity("discoveryURL", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("informationURL")) {
                                sp.getUpdateList().add(new CMCCEntity("informationURL", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("activeURL")) {
                                sp.getUpdateList().add(new CMCCEntity("activeURL", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("southBaseURL")) {
                                sp.getUpdateList().add(new CMCCEntity("southBaseURL", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("giftCertificateURL")) {
                                sp.getUpdateList().add(new CMCCEntity("giftCertificateURL", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("appDownloadListURL")) {
                                sp.getUpdateList().add(new CMCCEntity("appDownloadListURL", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isOpenSouthBase")) {
                                if ("false".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isOpenSouthBase", "false"));
                                } else if ("true".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isOpenSouthBase", "true"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowApp")) {
                                if ("false".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowApp", "false"));
                                } else if ("true".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowApp", "true"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowActive")) {
                                if ("false".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowActive", "false"));
                                } else if ("true".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowActive", "true"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowSIM")) {
                                if ("false".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowSIM", "false"));
                                } else if ("true".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowSIM", "true"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowAd")) {
                                if ("false".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowAd", "false"));
                                } else if ("true".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowAd", "true"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("adUrl")) {
                                sp.getUpdateList().add(new CMCCEntity("adUrl", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("adPicUrl")) {
                                sp.getUpdateList().add(new CMCCEntity("adPicUrl", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowFineService")) {
                                if ("false".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowFineService", "false"));
                                } else if ("true".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowFineService", "true"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowFineNews")) {
                                if ("false".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowFineNews", "false"));
                                } else if ("true".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowFineNews", "true"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowSubscribe")) {
                                if ("false".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowSubscribe", "false"));
                                } else if ("true".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowSubscribe", "true"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowNewExpenses")) {
                                if ("false".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowNewExpenses", "false"));
                                } else if ("true".equals(clientConfigModule.getValue().trim())) {
                                    sp.getUpdateList().add(new CMCCEntity("isShowNewExpenses", "true"));
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("headlineURL")) {
                                sp.getUpdateList().add(new CMCCEntity("headlineURL", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("headlineTitleURL")) {
                                sp.getUpdateList().add(new CMCCEntity("headlineTitleURL", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("CMCCPasswordTips")) {
                                // A few names are stored under a different key: CMCCPasswordTips
                                // as editPasswordTips and CMCCRoamingRules as judgeRoaming.
                                sp.getUpdateList().add(new CMCCEntity("editPasswordTips", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("CMCCRoamingRules")) {
                                sp.getUpdateList().add(new CMCCEntity("judgeRoaming", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("PkgListType")) {
                                sp.getUpdateList().add(new CMCCEntity("PkgListType", clientConfigModule.getValue()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("ShareDesc")) {
                                sp.getUpdateList().add(new CMCCEntity("ShareDesc", clientConfigModule.getValue()));
                            } else if ("cmccFreeSSID".equals(clientConfigModule.getName())) {
                                sp.getUpdateList().add(new CMCCEntity("ssidCMCCFree", clientConfigModule.getValue()));
                                if (clientConfigModule.getValue().trim() != null) {
                                    Constant.freeSsid = clientConfigModule.getValue().trim();
                                }
                            } else if ("SSIDConfig".equals(clientConfigModule.getName())) {
                                String ssidConfig = clientConfigModule.getValue().trim();

                                // The SSID table is replaced only when the JSON yields a non-empty
                                // list: all rows are deleted, then the new ones added. An empty or
                                // unparsable value (null list) leaves the existing rows untouched.
                                List<SSIDConfigInfo> list = JsonUtil.jsonStrToSSIDConfigList(ssidConfig);
                                if (list != null && list.size() > 0) {
                                    CMCCProviderHelper.deleteAllSsidConfig(mCMCCApplication.getContentResolver());
                                    CMCCProviderHelper.addSsidConfig(mCMCCApplication.getContentResolver(), list);
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("findChinaMobileFreeWlanTitle")) {
                                sp.getUpdateList().add(new CMCCEntity("find_chinamobile_freewlan_title", clientConfigModule.getValue().trim()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("findChinaMobileFreeWlan")) {
                                sp.getUpdateList().add(new CMCCEntity("find_chinamobile_freewlan", clientConfigModule.getValue().trim()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("findChinaMobileWlanTitle")) {
                                sp.getUpdateList().add(new CMCCEntity("find_chinamobile_wlan_title", clientConfigModule.getValue().trim()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("findChinaMobileWlan")) {
                                sp.getUpdateList().add(new CMCCEntity("find_chinamobile_wlan", clientConfigModule.getValue().trim()));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("heart_beat_time")) {
                                // Stored straight away as an int under offer_wall_heart_beat_time,
                                // outside the batch; a non-numeric value makes Integer.parseInt
                                // throw NumberFormatException inside the listener.
                                int time = Integer.parseInt(clientConfigModule.getValue().trim());
                                CmccWifiUtils.putInt(mCMCCApplication, "offer_wall_heart_beat_time", time);

                            } else if (clientConfigModule.getName() != null && "DNSConfig".equals(clientConfigModule.getName())) {
                                String dnsConfigServer = clientConfigModule.getValue().trim();
                                // The DNS configuration is saved directly through CmccWifiUtils,
                                // not through the batch.
                                CmccWifiUtils.saveDnsConfig(mCMCCApplication, dnsConfigServer);
                            } else if ("opencheck".equals(clientConfigModule.getName())) {
                                boolean flag = false;
                                // Boolean.parseBoolean returns true only for "true" in any letter
                                // case; every other value, such as "1" or "yes", stores false
                                // under open_check.
                                flag = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                CmccWifiUtils.putBoolean(mCMCCApplication, "open_check", flag);
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("ischeckin")) {
                                boolean flag = false;
                                flag = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                sp.getUpdateList().add(new CMCCEntity("ischeckin", flag));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("checkinicon")) {
                                String icon = clientConfigModule.getValue().trim();
                                sp.getUpdateList().add(new CMCCEntity("checkinicon", icon));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("connect_success_page_btn_state")) {
                                String btn_state = clientConfigModule.getValue();
                                // Unlike the other numeric entry, this value is not trimmed, and
                                // an empty value is skipped instead of stored.
                                if (!TextUtils.isEmpty(btn_state)) {
                                    int i = Integer.parseInt(btn_state);
                                    CmccWifiUtils.putInt(mCMCCApplication, "connect_success_page_btn_state", i);
                                }
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isgetdata")) {
                                boolean flag = false;
                                flag = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                sp.getUpdateList().add(new CMCCEntity("isgetdata", flag));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isgetscore")) {
                                boolean flag = false;
                                flag = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                sp.getUpdateList().add(new CMCCEntity("isgetscore", flag));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isscoreactivities")) {
                                boolean flag = false;
                                flag = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                sp.getUpdateList().add(new CMCCEntity("isscoreactivities", flag));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isluckyturntable")) {
                                boolean flag = false;
                                flag = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                sp.getUpdateList().add(new CMCCEntity("isluckyturntable", flag));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isShowHotMap")) {
                                boolean flag = false;
                                flag = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                // The hot-map flag is stored under the preference key
                                // pref_is_show_hot_map, not under the config name.
                                sp.getUpdateList().add(new CMCCEntity("pref_is_show_hot_map", flag));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("isyellowpage")) {
                                boolean flag = false;
                                flag = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                sp.getUpdateList().add(new CMCCEntity("isyellowpage", flag));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("cmcc_web_free_unavailable_message")) {
                                String cmcc_web_free_unavailable_message = clientConfigModule.getValue();
                                // These web-free entries are written directly with SharedPrefs
                                // under share_prefer_ keys and are not part of the batch synced
                                // below.
                                SharedPrefs.putString(mCMCCApplication,
                                        "share_prefer_cmcc_web_free_unavailable_message", cmcc_web_free_unavailable_message);
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("cmcc_web_free_message_tip_is_visible")) {
                                boolean cmcc_web_free_message_tip_is_visisble = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                SharedPrefs.putBoolean(mCMCCApplication,
                                        "share_prefer_cmcc_web_free_message_tip_is_visible", cmcc_web_free_message_tip_is_visisble);
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("cmcc_web_free_message_tip")) {
                                String cmcc_free_message_tip = clientConfigModule.getValue();
                                SharedPrefs.putString(mCMCCApplication,
                                        "share_prefer_cmcc_web_free_message_tip", cmcc_free_message_tip);
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("cmcc_web_free_exchange_is_available")) {
                                boolean cmcc_free_exchange_is_available = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                SharedPrefs.putBoolean(mCMCCApplication,
                                        "share_prefer_cmcc_web_free_exchange_is_available", cmcc_free_exchange_is_available);
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("cmcc_web_free_exchange_list_is_from_server")) {
                                boolean cmcc_free_exchange_list_is_from_server = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                SharedPrefs.putBoolean(mCMCCApplication,
                                        "share_prefer_cmcc_web_free_exchange_list_is_from_server", cmcc_free_exchange_list_is_from_server);
                            }
                        }
                        // The batch is synced first and the action_receive_config broadcast is
                        // sent only after syncPerferce returns.
                        mCMCCApplication.syncPerferce(sp);

                        Intent intent = new Intent();
                        intent.setAction("action_receive_config");
                        mCMCCApplication.sendBroadcast(intent);
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, host, "getClientConfig.service");
                    }
                    // Only the primary host triggers a fallback, so a failure on the backup host
                    // ends the chain after one retry.
                    if ("wlan.service.example".equals(host)) {
                        clientConfigInfo("admin.backup.example");
                        LogUtil2.logInfo("XZZ_TEST", "CMCCManager------请求失败------clientConfigInfo(Constant.HOST)");
                    }
                }
            }
        });
        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        clientConfigHelper.queryClientConfig(header, "");

    }

    /**
     * Reads the same config response but keeps only ischeckin and checkinicon. On a primary-host
     * failure the fallback runs the full clientConfigInfo on the backup host, not this method.
     */
    public synchronized void clientConfigInfoForIscheckin(String host) {
        ClientConfigHelper clientConfigHelper = new ClientConfigHelper(host);
        clientConfigHelper.setListener(new EventListener() {

            @Override
            public void onEvent(String tag, ResponseHeader header, Object data, Object asObject, boolean isNeedParseErrorResult) {
                if (header != null && header.getCode() == 0) {
                    if (data != null) {
                        ClientConfigResponseHandler clientConfigHandler = (ClientConfigResponseHandler) data;
                        CMCCKeyValueList sp = new CMCCKeyValueList();
                        for (ClientConfigModule clientConfigModule : clientConfigHandler.getConfigs()) {
                            if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("ischeckin")) {
                                boolean flag = false;
                                flag = Boolean.parseBoolean(clientConfigModule.getValue().trim());
                                sp.getUpdateList().add(new CMCCEntity("ischeckin", flag));
                            } else if (clientConfigModule.getName() != null && clientConfigModule.getName().equals("checkinicon")) {
                                String icon = clientConfigModule.getValue().trim();
                                sp.getUpdateList().add(new CMCCEntity("checkinicon", icon));
                            }
                        }
                        mCMCCApplication.syncPerferce(sp);

                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, host, "getClientConfig.service");
                    }
                    if ("wlan.service.example".equals(host)) {
                        clientConfigInfo("admin.backup.example");
                    }
                }
            }
        });
        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        clientConfigHelper.queryClientConfig(header, "");

    }

    /**
     * 获取当前网络类型(IPV4 OR IPV6)
     */
    public synchronized void getNetType(String host) {
        // On success the data is read as a String, and only "true" posts a NameHolder with the
        // IPv6 message through EventBus; "false" or a failure posts nothing.
        GetNetTypeHelper mGetNetTypeHelper = new GetNetTypeHelper();
        mGetNetTypeHelper.setListener(new EventListener() {

            @Override
            public void onEvent(String tag, ResponseHeader header, Object data, Object asObject, boolean isNeedParseErrorResult) {
                if (header != null && header.getCode() == 0) {
                    if (data != null) {
                        String result = (String) data;
                        NameHolder nameHolder = new NameHolder();
                        if ("true".equals(result)) {
                            nameHolder.name = "您当前正通过ipv6网络使用本应用";
                            EventBus.getDefault().post(nameHolder);
                        }
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, host, "judgeIPV6Address.service");
                    }
                }
            }
        });

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        mGetNetTypeHelper.getNetType(header);
    }

    /**
     * 上传访问事件
     */
    public synchronized void uploadVisitEvent(String host, final Context context, final int eventType) {
        // The error report names the login event service when eventType is 2 and the logout event
        // service for any other type.
        final VisitEventUploader uploader = new VisitEventUploader();
        uploader.setListener(new EventListener() {

            @Override
            public void onEvent(String tag, ResponseHeader header, Object data, Object asObject, boolean isNeedParseErrorResult) {
                if (header != null && header.getCode() == 0) {
                    if (data != null && eventType == 1) {
                        //只有登出的时候需要解析
                        String result = (String) data;
                        NameHolder nameHolder = new NameHolder();
                        // The result string is stored under visitFlagSequence only for eventType 1
                        // with non-null data.
                        SharedPrefs.putAppString(context, "visitFlagSequence", result);
                        nameHolder.name = "上传IPV6统计信息成功 ";
                    }
                } else {
                    if (isNeedParseErrorResult) {
                        CmccWifiUtils.reportServiceError(mCMCCApplication, host, eventType == 2 ? "loginEvent.service" : "loginOutEvent.service");
                    }
                }
            }
        });

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        String mobileNo = AccountProvider.getInstance(context).getAccountOfType(5).getName();
        header.setMobileNo(mobileNo);
        uploader.upload(header, context, eventType);
    }


    /**
     * An empty phonebook_update_time counts as never updated and always syncs; a time from today
     * returns without starting a thread. This method does not write the time itself.
     */
    public void updatePBThread() {
        final String time = mperferce.phonebook_update_time;
        LogUtil2.logInfo("CMCCManager", "updatePBThread last update_time " + time);
        CmccWifiUtils.writeLog("updatePBThread last update_time " + time);
        if (!"".equals(time) && !CmccWifiUtils.isNewDay(time)) {
            LogUtil2.logInfo("CMCCManager", "updatePBThread is the same day, not update!");
            CmccWifiUtils.writeLog("updatePBThread is the same day, not update!");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // The sync runs on a fresh thread, so updatePBThread returns before the phonebook
                // work starts.
                RoamingTools.syncPhoneBook(mCMCCApplication);
            }
        }.start();
    }

    /**
     * Only records today's date under upload_log_time, formatted with DATE_PATTERN; that stored
     * date is what loginedOperate checks to run this at most once a day.
     */
    private void uploadLogThread() {
        new Thread() {
            public void run() {
                String date = CmccWifiUtils.formatTime(System.currentTimeMillis(), CmccWifiUtils.DATE_PATTERN);
                CMCCKeyValueList list = new CMCCKeyValueList();
                CMCCEntity entity = new CMCCEntity();
                entity.setKey("upload_log_time");
                entity.setValue(date);
                list.getUpdateList().add(entity);
                mCMCCApplication.syncPerferce(list);
            }
        }.start();
    }


    public void clearPortalPerlogin() {
        // Clears the login manager's session so the next portal login starts without the previous
        // one.
        loginHelper.resetSession();
    }

    public PerferceConfiger getMperferce() {
        return mperferce;
    }

    /**
     * Guards against a missing PerferceConfiger by logging instead of throwing.
     */
    public void updatePerferce(CMCCKeyValueList cmccKeyValueList) {
        if (mperferce != null) {
            mperferce.updatePerferce(cmccKeyValueList);
        } else {
            LogUtil2.logInfo(tag, "mperferce 未初始化");
        }
    }

    /**
     * Events are sent only when the use_umeng preference is exactly "1"; a null map sends the
     * event without attributes and writes a debug line first.
     */
    public void mobclickAgentOnEvent(Context context, String eventID, HashMap<String, String> map) {
        if ("1".equals(getMperferce().use_umeng)) {
            if (map != null) {
                MobclickAgent.onEvent(context, eventID, map);
            } else {
                LogUtil2.logDebug(context.getClass().getSimpleName(), String.format("context %s eventName %s", context.getClass().getSimpleName(), eventID));
                MobclickAgent.onEvent(context, eventID);
            }
        }
    }

    /**
     * @param context  上下文
     * @param eventID  事件ID
     * @param maparray 键值对数组，如 new String[][]{{"key1","value1"},{"key2","value2"}}
     */
    public void mobClickAgentOnEvent(Context context, String eventID, String[]... maparray) {
        // Each inner array gives a key at index 0 and a value at index 1; an inner array shorter
        // than two throws ArrayIndexOutOfBoundsException. A repeated key keeps the last value, for
        // example {"a","1"},{"a","2"} sends a=2.
        if ("1".equals(getMperferce().use_umeng)) {
            if (maparray == null || maparray.length == 0) {
                MobclickAgent.onEvent(context, eventID);
                return;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            for (String[] strings : maparray) {
                map.put(strings[0], strings[1]);
            }
            LogUtil2.logDebug(context.getClass().getSimpleName(), String.format("context %s eventName %s  map %s ", context.getClass().getSimpleName(), eventID, map
                    .toString()));
            MobclickAgent.onEvent(context, eventID, map);
        }
    }


    public CMCCApplication getmCMCCApplication() {
        return mCMCCApplication;
    }

    public long getVaildLoginTreadId() {
        return vaildLoginTreadId;
    }

    public void setVaildLoginTreadId(long vaildLoginTreadId) {
        this.vaildLoginTreadId = vaildLoginTreadId;
    }

    public boolean isNeedFrontGroundDetect() {
        return needFrontGroundDetect;
    }

    public void setNeedFrontGroundDetect(boolean needFrontGroundDetect) {
        this.needFrontGroundDetect = needFrontGroundDetect;
    }

    public String getNeedToExpandSSID() {
        return needToExpandSSID;
    }

    public void setNeedToExpandSSID(String needToExpandSSID) {
        this.needToExpandSSID = needToExpandSSID;
    }

    public long getLastDetectTime() {
        return lastDetectTime;
    }

    public void setLastDetectTime(long lastDetectTime) {
        this.lastDetectTime = lastDetectTime;
    }

    public Map<String, SSIDInfoModule> getOrgSsidCache() {
        return orgSsidCache;
    }

    public Map<String, GovBusinessStatusModule> getOrgStateCache() {
        return orgStateCache;
    }

    /**
     * Runs on a new thread and asks for one resource code. On code 0 each returned module's image
     * is downloaded through CheckInAdDownloader and a success event is tracked per module; a
     * non-zero code tracks one failure event; a null header does nothing.
     */
    public synchronized void getCheckInSupportAd(final Activity activity) {
        new Thread() {
            public void run() {
                List<ReqPushBizMsgModule> reqPushBizMsgModules = new ArrayList<ReqPushBizMsgModule>();
                ReqPushBizMsgModule reqPushBizMsgModule = new ReqPushBizMsgModule();
                reqPushBizMsgModule.resourceCode = "CP0230000007";
                reqPushBizMsgModule.lastTime = "";
                reqPushBizMsgModules.add(reqPushBizMsgModule);
                CmccWifiUtils.writeTimingLog("4-1访问支撑平台");
                // The start time is final so the callback can log how many milliseconds passed
                // between starting the request and handling each module.
                final long oldtime = System.currentTimeMillis();
                PushMarketingManager pushmanager = new PushMarketingManager();
                pushmanager.startVideoRequest(activity, getCmccState(), getMperferce(), reqPushBizMsgModules, new PushMarketingManager.PushBizCallback() {
                    @Override
                    public void onPushResult(ResponseHeader header, Map<String, List> maps) {

                        // The type-5 account name is read inside the callback and used only as a
                        // tracking attribute.
                        Account account = AccountProvider.getInstance(mCMCCApplication)
                                .getAccountOfType(5);
                        String mobileNum = account.getName();

                        if (header != null && header.getCode() == 0) {
                            if (maps != null) {
                                List<ScoreActivitesAdvert> scoreActivitesAdverts = new ArrayList<ScoreActivitesAdvert>();
                                // The map's raw List is read as a list of FreeBizModule by
                                // unchecked conversion, so a different element type would fail at
                                // the assignment inside the loop.
                                List<FreeBizModule> modules = maps.get("CP0230000007");
                                if (modules != null && modules.size() > 0) {
                                    String networkType = WifiUtils.getNetworkType(activity);
                                    for (int j = 0; j < modules.size(); j++) {
                                        FreeBizModule freeBizModule = modules.get(j);
                                        ScoreActivitesAdvert scoreActivitesAdvert = new ScoreActivitesAdvert();
                                        CmccWifiUtils.writeTimingLog("4-2得到广告信息 resourceId=" + freeBizModule.getResouceid());
                                        long time = System.currentTimeMillis();
                                        CmccWifiUtils.writeTimingLog("4访问支撑平台，得到广告信息" + "  Time=" + (time - oldtime) + "ms");
                                        scoreActivitesAdvert.setImgUrl(freeBizModule.getImgURL(activity));
                                        scoreActivitesAdvert.setImgDesc(freeBizModule.getImgTitle());
                                        scoreActivitesAdvert.setImgWebUrl(freeBizModule.getImgLink());
                                        scoreActivitesAdverts.add(scoreActivitesAdvert);
                                        CheckInAdDownloader.getInstance().downloadAdImage(mCMCCApplication,
                                                CMCCManager.this, freeBizModule);
                                        CmccWifiUtils.trackEvent(activity, "activities_get_checkin_support_ad_success",
                                                new String[]{"CP0230000007", networkType, mobileNum});
                                    }
                                }
                            }
                        } else if (header != null && header.getCode() != 0) {
                            String mNetType = WifiUtils.getNetworkType(activity);
                            CmccWifiUtils.trackEvent(activity, "activities_get_checkin_support_ad_fail",
                                    new String[]{"CP0230000007", mNetType, mobileNum});
                        }
                    }
                }, "", false, "");
            }
        }.start();
    }

    /**
     * Follows the same steps as getCheckInSupportAd but asks for a different resource code and
     * tracks success under the welcome-ad event name.
     */
    public synchronized void getWelcomeAd(final Activity activity) {
        new Thread() {
            public void run() {
                List<ReqPushBizMsgModule> reqPushBizMsgModules = new ArrayList<ReqPushBizMsgModule>();
                ReqPushBizMsgModule reqPushBizMsgModule = new ReqPushBizMsgModule();
                reqPushBizMsgModule.resourceCode = "CP0230000014";
                reqPushBizMsgModule.lastTime = "";
                reqPushBizMsgModules.add(reqPushBizMsgModule);
                CmccWifiUtils.writeTimingLog("4-1访问支撑平台");
                final long oldtime = System.currentTimeMillis();
                PushMarketingManager pushmanager = new PushMarketingManager();
                pushmanager.startVideoRequest(activity, getCmccState(), getMperferce(), reqPushBizMsgModules, new PushMarketingManager.PushBizCallback() {
                    @Override
                    public void onPushResult(ResponseHeader header, Map<String, List> maps) {

                        Account account = AccountProvider.getInstance(mCMCCApplication)
                                .getAccountOfType(5);
                        String mobileNum = account.getName();

                        if (header != null && header.getCode() == 0) {
                            if (maps != null) {
                                List<ScoreActivitesAdvert> scoreActivitesAdverts = new ArrayList<ScoreActivitesAdvert>();
                                List<FreeBizModule> modules = maps.get("CP0230000014");
                                if (modules != null && modules.size() > 0) {
                                    String networkType = WifiUtils.getNetworkType(activity);
                                    for (int j = 0; j < modules.size(); j++) {
                                        FreeBizModule freeBizModule = modules.get(j);
                                        ScoreActivitesAdvert scoreActivitesAdvert = new ScoreActivitesAdvert();
                                        CmccWifiUtils.writeTimingLog("4-2得到广告信息 resourceId=" + freeBizModule.getResouceid());
                                        long time = System.currentTimeMillis();
                                        CmccWifiUtils.writeTimingLog("4访问支撑平台，得到广告信息" + "  Time=" + (time - oldtime) + "ms");
                                        scoreActivitesAdvert.setImgUrl(freeBizModule.getImgURL(activity));
                                        scoreActivitesAdvert.setImgDesc(freeBizModule.getImgTitle());
                                        scoreActivitesAdvert.setImgWebUrl(freeBizModule.getImgLink());
                                        scoreActivitesAdverts.add(scoreActivitesAdvert);
                                        CheckInAdDownloader.getInstance().downloadAdImage(mCMCCApplication,
                                                CMCCManager.this, freeBizModule);
                                        CmccWifiUtils.trackEvent(activity, "activities_get_welcome_ad_success",
                                                new String[]{"CP0230000014", networkType, mobileNum});
                                    }
                                }
                            }
                        } else if (header != null && header.getCode() != 0) {
                            String mNetType = WifiUtils.getNetworkType(activity);
                            CmccWifiUtils.trackEvent(activity, "activities_get_checkin_support_ad_fail",
                                    new String[]{"CP0230000014", mNetType, mobileNum});
                        }
                    }
                }, "", false, "");
            }
        }.start();

    }

    /**
     * Asks the LingXi telephony service for the fee and the data flow of phoneNum; the results
     * reach listener. Without a telephony instance both are reported as failed (4) at once.
     */
    public void lingXiQuery(Context context, com.iflytek.common.telephony.OnTelephonyListener listener, String phoneNum) {
        // The listener is registered before both requests are sent, so both answers reach it;
        // phoneNum is passed unchanged to the fee and the flow request.
        com.iflytek.common.telephony.ITelephony telephony = com.iflytek.common.telephony.TelephonyUtility.getInstance();
        if (telephony == null) {
            listener.onTelephonyFee(4, null);
            listener.onTelephonyFlow(4, null);
            return;
        }
        telephony.registTelephonyListener(listener);
        telephony.requestTelephonyFee(phoneNum);
        telephony.requestTelephonyFlow(phoneNum);
    }

    /**
     * 领取积分奖励
     *
     * @param application
     * @param shareRecordListener
     * @param data
     */
    public void receiveScoreReward(String host, Context application, ShareRecordListener shareRecordListener, List<ScoreDetail> data) {
        // An empty type-5 account name shows a toast asking the user to log in and returns without
        // a request, so shareRecordListener is not called.
        Account account = AccountProvider.getInstance(application).getAccountOfType(5);
        String mobileNum = account.getName();
        if (TextUtils.isEmpty(mobileNum)) {
            ToastUtil.showShortTip(application, application.getString(R.string.empty_account_to_login));
            return;
        }

        ShareRecordHelper sharedHelper = ShareRecordHelper.getInstance(application);
        sharedHelper.setHost(host);
        sharedHelper.setNetCallBack(shareRecordListener);

        RequestHeaderModule header = null;
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        header = RequestHeaderModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        header.setMobileNo(mobileNum);
        // The score details in data are sent as they are, together with the header carrying the
        // account name.
        sharedHelper.receiveAndConsume(header, data);
    }


    /**
     * 获取校验码请求
     *
     * @param handler
     * @param host
     * @param timeOut
     * @param retryTime
     */
    public void getVerifyCode(final Handler handler, String host, int timeOut, int retryTime) {
        final VerifyCodeRequester verifyCodeRequester = new VerifyCodeRequester(host);
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);

        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        RequestHeaderNewModule headerModule = RequestHeaderNewModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        // The SSID code mapping differs from the other methods: only the WEB literal sends "02",
        // the EDU literal sends "09", and every other SSID, including the plain literal, keeps the
        // header's own code.
        String requestBizParam, ssid = headerModule.getWlanSsid();
        if ("CMCC-WEB".equals(pHead)) {
            ssid = "02";
        } else if ("CMCC-EDU".equals(pHead)) {
            ssid = "09";
        }
        requestBizParam = ssid;
        verifyCodeRequester.setListener(new EventListener() {
            @Override
            public void onEvent(String tag, ResponseHeader responseHeader, Object data, Object asObject, boolean isNeedParseErrorResult) {
                // The VerifyCode is stored in the state reached through the application's manager
                // on every path that has one. A result code of "0" sends message 0, any other
                // result code sends -1.
                if (responseHeader != null && responseHeader.getCode() == 0) {
                    if (data != null) {
                        VerifyCode code = (VerifyCode) data;
                        if (code.getResult().getResultCode().equals("0")) {
                            mCMCCApplication.getCmccManager().getCmccState().setVerifyCode(code);
                            handler.obtainMessage(0, code).sendToTarget();
                        } else {
                            mCMCCApplication.getCmccManager().getCmccState().setVerifyCode(code);
                            handler.obtainMessage(-1, code).sendToTarget();
                        }
                    }
                } else {
                    // Unlike most requests here, the service error is reported on every failure,
                    // regardless of the parse flag; the reply is message -1 with the code when
                    // data exists, otherwise with null.
                    CmccWifiUtils.reportServiceError(mCMCCApplication, host, "acquireVerifyCode");
                    if (data != null) {
                        VerifyCode code = (VerifyCode) data;
                        mCMCCApplication.getCmccManager().getCmccState().setVerifyCode(code);
                        handler.obtainMessage(-1, code).sendToTarget();
                    } else {
                        handler.obtainMessage(-1, null).sendToTarget();
                    }
                }
            }
        });
        // The phone number sent is the one the header module already holds, and the timeout and
        // retry count travel as decimal strings, for example 60 becomes "60".
        verifyCodeRequester.sendVerifyCodeRequest(headerModule, headerModule.getMobileNo(), requestBizParam, String.valueOf(timeOut), String.valueOf(retryTime));
    }

    public void wlanBusinessThreadNew(Activity activity, String priceCode, String pageNo, String pageCount, String time, Handler mHandler) {
        String pHead = WifiUtils.getCurrentSsid(mCMCCApplication);
        String govOutPhoneNum = "";
        boolean isGov = false;
        GovBusinessStatusModule status = getOrgStateCache().get(pHead);
        if (null != status) {
            govOutPhoneNum = status.getPhone_num();
            isGov = true;
        }
        RequestHeaderNewModule headerModule = RequestHeaderNewModule.initRequestHeader(mCMCCApplication, getCmccState().isRoaming(), mperferce, pHead, isGov, govOutPhoneNum);
        // The code starts at "02", so every SSID except the EDU literal ends with "02"; the EDU
        // literal sends "92", which is then passed on as the business parameter.
        String requestBizParam, ssid = "02";
        if ("CMCC".equals(pHead) || "CMCC-WEB".equals(pHead)) {
            ssid = "02";
        } else if ("CMCC-EDU".equals(pHead)) {
            ssid = "92";
        }
        requestBizParam = ssid;
        PackageWithHeaderLoader.fetchPackageWithHeader(headerModule, activity, priceCode, pageNo, requestBizParam, pageCount, time, mHandler);
    }

}
