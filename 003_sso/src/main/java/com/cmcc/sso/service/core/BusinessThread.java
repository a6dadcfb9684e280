/*
 * Runs SSO requests one at a time on a single worker thread: other threads queue a Bundle plus a
 * callback, and run() takes each packet, checks whether the SIM cards changed, and dispatches on
 * its "commandid". Most commands start a network task whose callback object later calls back into
 * this class. The result then goes through sendResult, which fills in the result code and message
 * and may fall back to a stashed cached token. Finally dispatchCallback delivers the bundle on a
 * helper thread. The processing flag keeps commands from overlapping: it is set before a command
 * runs and cleared only when its result is dispatched or its packet is requeued. requestBundle,
 * callback and simpleCallback describe the command in progress, so every handler reads its
 * arguments from them and writes its results into them.
 */
package com.cmcc.sso.service.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.proxy.GbaSession;
import com.cmcc.proxy.SimInfo;
import com.cmcc.sso.address.EnvironmentHolder;
import com.cmcc.sso.auth.AppSignCheckTask;
import com.cmcc.sso.auth.AuthStateStore;
import com.cmcc.sso.auth.BusinessTypeTask;
import com.cmcc.sso.auth.ChangePasswordTask;
import com.cmcc.sso.auth.CleanSsoRequest;
import com.cmcc.sso.auth.DualSmsAuth;
import com.cmcc.sso.auth.KeyHandlerNative;
import com.cmcc.sso.auth.KsRequestTask;
import com.cmcc.sso.auth.KsUpdateRequest;
import com.cmcc.sso.auth.LogUploadTask;
import com.cmcc.sso.auth.NetworkAuthenticator;
import com.cmcc.sso.auth.PasswordAuthRequest;
import com.cmcc.sso.auth.QueryUserTask;
import com.cmcc.sso.auth.RegisterTask;
import com.cmcc.sso.auth.ResetPasswordTask;
import com.cmcc.sso.auth.SecCodeSetTask;
import com.cmcc.sso.auth.SecCodeVerifyTask;
import com.cmcc.sso.auth.SmsHandshakeRequest;
import com.cmcc.sso.auth.ValidateCodeTask;
import com.cmcc.sso.auth.VerificationCodeRequest;
import com.cmcc.sso.auth.VersionCheckTask;
import com.cmcc.sso.service.IPCCallback;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.service.SsoServiceDao;
import com.cmcc.sso.util.LogStore;
import com.cmcc.sso.util.Logger;
import com.cmcc.sso.util.NetworkOperator;
import com.cmcc.sso.util.Prefs;
import com.cmcc.sso.util.StringUtil;
import com.cmcc.sso.sdk.auth.ResString;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessThread extends ContextThread implements SsoServiceDao {

    /**
     * Shared by all instances and keyed by a request's "randomsso" value boxed as a Long. Within
     * this class entries are only removed, in excuteDataSmsForSelect, which also hands the removed
     * bundle back as the request.
     */
    private static HashMap bundleMap = new HashMap();
    static Thread workerThread = null;
    /**
     * Set from the current packet when it was queued through addSimplePacket. dispatchCallback
     * uses it only when callback is null, so a packet that carries both kinds is answered through
     * callback.
     */
    SimpleQuickHttpRequest.Callback simpleCallback;
    /**
     * Bounded to 30 waiting packets. put blocks a caller of addPacket while the queue is full, and
     * take blocks run() while it is empty, so packets are handled strictly in arrival order.
     */
    private BlockingQueue packetQueue = new LinkedBlockingQueue(30);
    /**
     * Read once per pass of the run loop. Clearing it ends the loop only after the current
     * blocking take has returned and that packet has been handled.
     */
    private boolean running = true;
    /**
     * The Bundle of the packet being processed, replaced on every take. Handlers read their
     * arguments from it and write results into it, and sendResult returns this same object to the
     * caller.
     */
    Bundle requestBundle;
    /**
     * IPC callback of the current packet; null when the packet came through addSimplePacket.
     */
    IPCCallback callback;
    boolean ready = true;
    /**
     * True from just before processCommand until the command's result is dispatched or its packet
     * is requeued. run() will not take another packet while it is set, so an async task that never
     * reports back blocks the worker for good.
     */
    boolean processing = false;

    public BusinessThread() {
        Logger.logInfo("default businessthread created...");
    }

    /**
     * The context is handed to ContextThread; the appContext used throughout this class is read
     * from there.
     */
    public BusinessThread(Context context) {
        super(context);
        Logger.logInfo("businessthread created...");
    }

    /**
     * Wraps the bundle with an IPC callback; run() later reads the bundle and both callback kinds
     * back out of the Packet.
     */
    public void addPacket(Bundle bundle, IPCCallback callback) {
        addPacket(new Packet(bundle, callback));
    }

    /**
     * Same as addPacket, but the result is delivered through the simple HTTP callback instead of
     * IPC.
     */
    public void addSimplePacket(Bundle bundle, SimpleQuickHttpRequest.Callback simpleCallback) {
        addPacket(new Packet(bundle, simpleCallback));
    }

    /**
     * Blocks while 30 packets are already waiting. If the wait is interrupted the packet is
     * dropped and a generic 102299 is reported through sendResult, which writes into whatever
     * requestBundle currently holds.
     */
    private void addPacket(Packet packet) {
        try {
            packetQueue.put(packet);
        } catch (InterruptedException e) {
            e.printStackTrace();
            sendResult(102299, null, 0L);
            return;
        }
    }

    /**
     * Only flags the loop to stop; nothing here interrupts a worker that is blocked in take().
     */
    public void cancelThread() {
        running = false;
    }

    /**
     * Returns one of three things. If the key was last updated today, it returns the value of
     * KeyHandlerNative.a unchanged, and callers use a non-empty value as the login token. If no
     * btid can be found, it returns null after clearing that passId's cache. Otherwise it starts
     * an asynchronous KsUpdateRequest and returns the marker "updateKsResult". Callers must check
     * for the marker first and return at once, because LoginCallback will produce the result
     * later. The rn they pass is normally the stored sqn plus one.
     */
    final String updateKsToken(Context context, String selectedName, String appKey,
                               long lastRn, String isSipApp, String loginChannel) {
        long lastUpdateKsTime = AuthStateStore.getLastUpdateKsTime(context,
                AuthStateStore.getPassId(context, selectedName));
        Logger.logInfo("last update ks time: " + lastUpdateKsTime);
        Logger.logInfo("getToken for username: " + selectedName);

        // The stored time is a long turned into a string by concatenation, so a value of 0 (never
        // updated) is simply compared as "0".
        if (GbaSession.isToday("" + lastUpdateKsTime)) {
            String traceId = requestBundle.getString("traceid");
            // A missing trace id is replaced by a fixed default, so the native call always gets
            // one.
            if (TextUtils.isEmpty(traceId)) {
                traceId = "00000000000000000000000000000000";
            }

            Logger.logInfo("last new version check time is today, skip this...");
            return KeyHandlerNative.a(context, selectedName, appKey, lastRn, traceId);
        } else {
            String passId = null;
            // For login types that isUpdateKsLoginType accepts, passId stays null. The fallback
            // btid lookup and the cache clearing below then both run without a passId.
            if (!AuthStateStore.isUpdateKsLoginType(loginChannel)) {
                passId = AuthStateStore.getPassId(appContext, selectedName);
            }
            int cacheVersion = AuthStateStore.getCacheVersion(appContext, selectedName);
            // The btid kept by the native layer is tried first; the one cached in AuthStateStore
            // for this passId and cache version is used only when the native one is empty.
            String btid = KeyHandlerNative.c(context, selectedName);
            Logger.logInfo("native btid for updating ks: " + btid);

            if (TextUtils.isEmpty(btid)) {
                btid = AuthStateStore.getBtid(appContext, null, passId, cacheVersion);
                Logger.logInfo("old btid for updating ks: " + btid);

                // With no btid anywhere the key cannot be refreshed. The cache for this passId is
                // dropped and null is returned, so callers fall back to a fresh handshake, or
                // autoLogin reports 102206.
                if (TextUtils.isEmpty(btid)) {
                    AuthStateStore.clearPassIdCache(context, passId);
                    return null;
                }
            }

            // Marks the request bundle so that the rest of the update flow can see the request
            // went through a KS update.
            if (AuthStateStore.isUpdateKsLoginType(loginChannel)) {
                requestBundle.putBoolean("updateKsRequest", true);
            }

            String appid = requestBundle.getString("appid");
            String traceId = requestBundle.getString("traceid");

            // The callback gets the app key, SIP flag, user name and login channel so it can
            // finish the login once the server answers. processing stays true until it does.
            new KsUpdateRequest(appContext, isSipApp, appid, btid,
                    selectedName, lastRn, traceId).start(new LoginCallback(this, appKey, isSipApp, selectedName, loginChannel));
            return "updateKsResult";
        }
    }

    /**
     * Static entry to the private resolveLoginChannel, usable by other code in the package.
     */
    static String resolveLoginChannel(BusinessThread thread, String loginChannel, Context context) {
        return thread.resolveLoginChannel(loginChannel, context);
    }

    /**
     * Chooses a login channel that the caller's "logintype" filter allows. Matching is by
     * substring, so a filter holding "wapInWifi" also admits "wap". The requested channel is
     * returned if the filter contains it and it is usable now. Otherwise the fallback order is:
     * wap or wapInWifi go to datasms (when the operator type is not negative) and then to mannal;
     * datasms goes to mannal; gba has no fallback. Example: channel "wap", filter "datasms,mannal"
     * and operator type -1 give "mannal". Every failed case returns "disabled".
     */
    private String resolveLoginChannel(String loginChannel, Context context) {
        String channelFilter = requestBundle.getString("logintype");
        Logger.logDebug("loginChannel is " + channelFilter);

        // Without a channel or a filter nothing can match, so the answer is "disabled" rather than
        // an exception.
        if (TextUtils.isEmpty(loginChannel) || TextUtils.isEmpty(channelFilter)) {
            return "disabled";
        }

        if (channelFilter.indexOf(loginChannel) != -1) {
            if (loginChannel.equals("wapInWifi")) {
                // wapInWifi is used only when the device is not on mobile data. On mobile data it
                // falls through to the fallback chain, which may pick datasms or mannal.
                if (GbaSession.getNetworkType(appContext) != GbaSession.NETWORK_MOBILE) {
                    return loginChannel;
                }

                Logger.logDebug("ignore wap in wifi in wap environment");
            } else if ("datasms".equals(loginChannel)) {
                NetworkOperator operatorInfo = new NetworkOperator(context);
                // datasms needs an operator type of zero or more; a negative type skips it.
                if (operatorInfo.getOperatorType() >= 0) {
                    return loginChannel;
                }
            } else {
                return loginChannel;
            }
        }

        // A rejected gba gets no substitute here; resolveDataChannel is what disables gba and
        // retries with the store's next channel.
        if ("gba".equals(loginChannel)) {
            if (channelFilter.indexOf("gba") != -1) {
                return "gba";
            }
            return "disabled";
        }

        // wap falls back first to datasms, which needs a usable operator type, and then to mannal.
        if ("wap".equals(loginChannel)) {
            if (channelFilter.indexOf("datasms") != -1) {
                NetworkOperator operatorInfo = new NetworkOperator(context);
                if (operatorInfo.getOperatorType() >= 0) {
                    return "datasms";
                }
            }

            if (channelFilter.indexOf("mannal") != -1) {
                return "mannal";
            }
        } else if ("wapInWifi".equals(loginChannel)) {
            if (channelFilter.indexOf("datasms") != -1) {
                NetworkOperator operatorInfo = new NetworkOperator(context);
                if (operatorInfo.getOperatorType() >= 0) {
                    return "datasms";
                }
            }

            if (channelFilter.indexOf("mannal") != -1) {
                return "mannal";
            }
        } else if ("datasms".equals(loginChannel)) {
            if (channelFilter.indexOf("mannal") != -1) {
                return "mannal";
            }
        }

        return "disabled";
    }

    @Override
    public void run() {
        Logger.logDebug("BusinessThread start.");
        while (running) {
            try {
                int waitTime = 0;
                // Polls every 100 ms and logs once per ten polls, about once a second. Example: 25
                // polls are reported as "totally wait: 2500ms".
                while (processing == true) {
                    if (waitTime % 10 == 0) {
                        Logger.logDebug("waiting other process finishing...");
                    }

                    waitTime++;
                    Thread.sleep(100);
                }

                Logger.logDebug("START processing next command in sso core..., totally wait: " + waitTime * 100 + "ms");
                // Blocks until a packet is queued. Nothing else runs on this thread meanwhile, so
                // cancelThread takes effect only after the next packet.
                Packet packet = (Packet) packetQueue.take();
                requestBundle = packet.getBundle();
                callback = packet.getCallback();
                simpleCallback = packet.getSimpleCallback();

                int commandid = requestBundle.getInt("commandid");
                // A negative command id is ignored: processing stays false and no result is sent.
                if (commandid >= 0) {
                    Logger.logDebug("checkSimSame start.");
                    // Labelled block: the break inside leaves only this block, so the IMSI
                    // comparison and storage are skipped. The command still runs.
                    checkSimSame:
                    {
                        String newImsi;
                        String allImsi;
                        try {
                            newImsi = GbaSession.getImsi(appContext);
                            allImsi = GbaSession.getAllImsi(appContext);
                        } catch (Exception e) {
                            // If the IMSIs cannot be read, all cached login state is cleared,
                            // because a SIM change could not be detected.
                            Logger.logDebug("WARN: read phone state privilidge not granted, clearing cache...");
                            AuthStateStore.clearAllCache(appContext);
                            break checkSimSame;
                        }

                        Logger.logDebug("new imsi: " + newImsi);
                        Logger.logDebug("new imsi all: " + allImsi);
                        // A missing IMSI is stored as "nosimcard", so inserting or removing a card
                        // shows up as a change next time.
                        if (TextUtils.isEmpty(newImsi)) {
                            newImsi = "nosimcard";
                        }

                        if (TextUtils.isEmpty(allImsi)) {
                            allImsi = "nosimcard";
                        }

                        // needClearCache keeps the cache from being cleared twice when both the
                        // data-SIM IMSI and the full IMSI list changed.
                        boolean needClearCache = true;
                        String oldImsi = Prefs.getString(appContext, "IMSI", null);

                        Logger.logDebug("old imsi: " + oldImsi);
                        // On the first run the stored value is empty, so nothing is cleared; the
                        // current IMSI is only recorded below.
                        if (!newImsi.equals(oldImsi) && !TextUtils.isEmpty(oldImsi)) {
                            Logger.logDebug("local simcard is changed, imsi [" + oldImsi + "] to [ " + newImsi + " ].");
                            AuthStateStore.clearAllCache(appContext);
                            needClearCache = false;
                        }

                        oldImsi = Prefs.getString(appContext, "ALL_IMSI", null);

                        Logger.logDebug("old imsi all: " + oldImsi);

                        if (!allImsi.equals(oldImsi) && !TextUtils.isEmpty(oldImsi)) {
                            Logger.logDebug("local simcard all is changed, imsi [" + oldImsi + "] to [ " + allImsi + " ].");
                            if (needClearCache) {
                                AuthStateStore.clearAllCache(appContext);
                            }
                        }

                        // Both values are stored on every command, so the next command compares
                        // against the SIMs seen now.
                        Prefs.putString(appContext, "IMSI", newImsi);
                        Prefs.putString(appContext, "ALL_IMSI", allImsi);
                    }

                    // Set only after the SIM check and before dispatch. Handlers that start async
                    // tasks return with it still true, and it is cleared when their result is
                    // dispatched.
                    processing = true;

                    Logger.logDebug("commandid = " + commandid);

                    // Without a "logEnabled" key the current state is kept. With one, logging is
                    // switched for the whole process and stays that way for later requests.
                    boolean logEnabled = requestBundle.getBoolean("logEnabled", Logger.isLogEnabled());

                    if (!logEnabled) {
                        Logger.disableLog();
                    } else {
                        Logger.enableLog();
                    }

                    String sdkVersion = requestBundle.getString("sdkVersion");
                    Logger.logDebug("excuteVersionCheck() sdkVersion: " + sdkVersion);

                    // An empty sdkVersion marks a caller from the older protocol. The user name is
                    // copied to "showuname", and for command 8 the name is emptied, so
                    // removeCachedUser skips its list filtering.
                    if (sdkVersion == null || sdkVersion.length() <= 0) {
                        Logger.logDebug("++++++++++OLD VERSION : starting process... ");
                        requestBundle.putBoolean("isdefault", false);
                        String username = requestBundle.getString("username");
                        if (!TextUtils.isEmpty(username))
                            requestBundle.putString("showuname", username);
                        int commandId = requestBundle.getInt("commandid");
                        Logger.logDebug("excuteVersionCheck(), commandid = " + commandId);
                        switch (commandId) {
                            case 8:
                                requestBundle.putString("username", "");
                                break;
                            default:
                                break;
                        }

                    }
                    processCommand(commandid);
                }
            } catch (Exception e) {
                e.printStackTrace();
                processing = false;
            }
        }

        Logger.logDebug("businessthread exit...");
    }

    /**
     * Calls KeyHandlerNative.a with the app context before the thread starts. Starting through
     * this method rather than start() is what makes that call happen.
     */
    public void startProcess() {
        KeyHandlerNative.a(appContext);
        Logger.logInfo("process started...");
        super.start();
    }

    /**
     * Static entry to the private processCommand.
     */
    static void processCommand(BusinessThread thread, int commandId) {
        thread.processCommand(commandId);
    }

    /**
     * Goes on with an app's auth once its password has come back: the password goes into the
     * request and the next step is queued on this thread, as after the app sign check. nextStep is
     * that step's command id; without one the password login (command 5) runs.
     */
    final void continueAuth(String appId, String password, String authScope, String authType,
                            int flags, String nextStep) {
        requestBundle.putString("appid", appId);
        requestBundle.putString("password", password);
        // Example: nextStep "17" requeues the request as command 17, while null, "" or "abc" fall
        // back to command 5.
        requestBundle.putInt("commandid", TextUtils.isEmpty(nextStep) || !TextUtils.isDigitsOnly(nextStep)
                ? 5 : Integer.parseInt(nextStep));
        // The same bundle object is queued again with the callback kind it came with, so the next
        // command answers the original caller.
        if (callback != null) {
            addPacket(requestBundle, callback);
        } else {
            addSimplePacket(requestBundle, simpleCallback);
        }
        // Releases the run loop so it can take the requeued packet; this command sends no result
        // of its own.
        processing = false;
    }

    /**
     * Maps command ids to handlers. Ids 14, 37 and 38, and any id not listed, report at once: 14
     * with 102301 and the others with 102299. The other handlers either report directly or start a
     * network task and return, leaving the result to that task's callback.
     */
    private void processCommand(int commandId) {
        switch (commandId) {
            case 2:
                procAppSignCheck();
                break;
            case 3:
                startGetToken();
                break;
            case 4:
                autoLogin();
                break;
            case 5:
                mannalLogin();
                break;
            case 6:
                smsCodeLogin();
                break;
            case 7:
                getOnlineUser();
                break;
            case 8:
                removeCachedUser();
                break;
            case 9:
                startCleanSSO();
                break;
            case 10:
                registerUser();
                break;
            case 11:
                resetPassword();
                break;
            case 12:
                changePassword();
                break;
            case 13:
                insertBusiType();
                break;
            case 14:
                sendResult(102301, null, 0L);
                break;
            case 16:
                excuteDataSmsForSelect();
                break;
            case 17:
                verifyCode();
                break;
            case 18:
                registerUserBySmsCode();
                break;
            case 19:
                resetPasswordBySmsCode();
                break;
            case 36:
                reportSimInfo();
                break;
            case 37:
                sendResult(102299, null, 0L);
                break;
            case 38:
                sendResult(102299, null, 0L);
                break;
            case 39:
                getAccessTokenBySimId();
                break;
            case 40:
                queryUsername();
                break;
            case 41:
                secCodeVerify();
                break;
            case 48:
                secCodeSet();
                break;
            default:
                sendResult(102299, null, 0L);
                break;
        }
    }

    /**
     * Finishes a command. It tells AuthStateStore the request ended and stores the code, and for
     * anything but 102000 adds a matching message. It attaches a non-empty user list. On failure
     * it may substitute a cached login stashed earlier under "cacheTokenBundle". Then it delivers
     * the bundle. The requestNumber argument is not read here.
     */
    final void sendResult(int resultCode, String userlist, long requestNumber) {
        AuthStateStore.onRequestFinished(appContext);
        requestBundle.putInt("resultCode", resultCode);
        if (102000 != resultCode) {
            Bundle bundle = requestBundle;
            String resultString;
            // Several codes share one message; for example 102102 and 102220 to 102223 all map to
            // the network-error string. Any code not listed gets the unknown-error string.
            switch (resultCode) {
                case 102101:
                    resultString = ResString.str_network_disable;
                    break;
                case 102102:
                    resultString = ResString.str_network_error;
                    break;
                case 102201:
                    resultString = ResString.str_autologin_failed;
                    break;
                case 102202:
                    resultString = ResString.str_check_appsign_failed;
                    break;
                case 102203:
                    resultString = ResString.str_input_param_error;
                    break;
                case 102204:
                    resultString = ResString.str_gettoken_running;
                    break;
                case 102205:
                    resultString = ResString.str_network_no_support;
                    break;
                case 102206:
                    resultString = ResString.str_selected_user_no_exist;
                    break;
                case 102207:
                    resultString = ResString.str_sipapp_no_support;
                    break;
                case 102208:
                    resultString = ResString.str_data_sms_failed;
                    break;
                case 102209:
                    resultString = ResString.str_app_password_isnull;
                    break;
                case 102210:
                    resultString = ResString.str_not_master_phone;
                    break;
                case 102220:
                    resultString = ResString.str_network_error;
                    break;
                case 102221:
                    resultString = ResString.str_network_error;
                    break;
                case 102222:
                    resultString = ResString.str_network_error;
                    break;
                case 102223:
                    resultString = ResString.str_network_error;
                    break;
                case 102224:
                    resultString = ResString.str_response_not_compat;
                    break;
                case 102300:
                    resultString = ResString.str_result_double_sim;
                    break;
                case 102301:
                    resultString = ResString.str_user_cancellogin;
                    break;
                case 103101:
                    resultString = ResString.str_result_string_sign_validate_fail;
                    break;
                case 103102:
                    resultString = ResString.str_result_string_sign_auth_fail;
                    break;
                case 103103:
                    resultString = ResString.str_result_string_user_no_exist;
                    break;
                case 103104:
                    resultString = ResString.str_result_string_no_support_auth;
                    break;
                case 103105:
                    resultString = ResString.str_result_string_error_password;
                    break;
                case 103106:
                    resultString = ResString.str_result_string_error_username;
                    break;
                case 103107:
                    resultString = ResString.str_result_string_random_exist;
                    break;
                case 103108:
                    resultString = ResString.str_result_string_sms_password_error;
                    break;
                case 103109:
                    resultString = ResString.str_result_string_sms_password_expire_error;
                    break;
                case 103110:
                    resultString = ResString.str_result_string_rand_error;
                    break;
                case 103111:
                    resultString = ResString.str_result_string_wapip_error;
                    break;
                case 103112:
                    resultString = ResString.str_result_string_req_error;
                    break;
                case 103113:
                    resultString = ResString.str_result_string_token_validate_error;
                    break;
                case 103114:
                    resultString = ResString.str_result_string_ks_expire_error;
                    break;
                case 103115:
                    resultString = ResString.str_result_string_ks_no_exist;
                    break;
                case 103116:
                    resultString = ResString.str_result_string_tv_sqn_error;
                    break;
                case 103117:
                    resultString = ResString.str_result_string_mac_error;
                    break;
                case 103118:
                    resultString = ResString.str_result_string_user_no_exist;
                    break;
                case 103119:
                    resultString = ResString.str_result_string_appid_no_exist;
                    break;
                case 103120:
                    resultString = ResString.str_result_string_clientauth_not_exist;
                    break;
                case 103121:
                    resultString = ResString.str_result_string_passid_not_exist;
                    break;
                case 103122:
                    resultString = ResString.str_result_string_btid_not_exist;
                    break;
                case 103123:
                    resultString = ResString.str_result_string_redisinfo_noexist_code;
                    break;
                case 103124:
                    resultString = ResString.str_result_string_ksnaf_calidate_fail;
                    break;
                case 103125:
                    resultString = ResString.str_result_string_msisdn_format;
                    break;
                case 103126:
                    resultString = ResString.str_result_string_mobilenumber_noexist_code;
                    break;
                case 103127:
                    resultString = ResString.str_result_string_crt_check_timeout;
                    break;
                case 103128:
                    resultString = ResString.str_result_string_btid_no_exist;
                    break;
                case 103129:
                    resultString = ResString.str_result_string_msgtype;
                    break;
                case 103130:
                    resultString = ResString.str_result_string_oldpwd_cannotbe_newpwd;
                    break;
                case 103131:
                    resultString = ResString.str_result_string_password_too_simple;
                    break;
                case 103132:
                    resultString = ResString.str_result_string_register_user;
                    break;
                case 103133:
                    resultString = ResString.str_result_string_sourceid_ilegal_code;
                    break;
                case 103135:
                    resultString = ResString.str_result_string_nickname_ilegal;
                    break;
                case 103136:
                    resultString = ResString.str_result_string_email_ilegal;
                    break;
                case 103150:
                    resultString = ResString.str_result_string_sec_code_unseted;
                    break;
                case 103151:
                    resultString = ResString.str_result_string_sec_code_already_seted;
                    break;
                case 103152:
                    resultString = ResString.str_result_string_sec_code_decode_error;
                    break;
                case 103153:
                    resultString = ResString.str_result_string_sec_code_varify_error;
                    break;
                case 103154:
                    resultString = ResString.str_result_string_sec_code_user_blacklist;
                    break;
                case 103201:
                    resultString = ResString.str_result_string_dm_error;
                    break;
                case 103202:
                    resultString = ResString.str_result_string_sbdec_error;
                    break;
                case 103203:
                    resultString = ResString.str_result_string_cache_userno_exist;
                    break;
                case 103204:
                    resultString = ResString.str_result_string_cache_rand_no_exist;
                    break;
                case 103205:
                    resultString = ResString.str_result_string_service_error;
                    break;
                case 103206:
                    resultString = ResString.str_result_string_sec_error;
                    break;
                case 103207:
                    resultString = ResString.str_result_string_sendmsg_error;
                    break;
                case 103208:
                    resultString = ResString.str_result_string_interface_error;
                    break;
                case 103209:
                    resultString = ResString.str_result_string_synpasswd_error;
                    break;
                case 103210:
                    resultString = ResString.str_result_string_changepwd_error;
                    break;
                case 103211:
                    resultString = ResString.str_result_string_other_error;
                    break;
                case 103212:
                    resultString = ResString.str_result_string_validatauser_error;
                    break;
                case 103213:
                    resultString = ResString.str_result_string_old_password;
                    break;
                case 103227:
                    resultString = ResString.str_response_ctcc_net_error;
                    break;
                case 103228:
                    resultString = ResString.str_response_cucc_net_error;
                    break;
                case 103265:
                    resultString = ResString.str_result_string_user_exist_error;
                    break;
                case 103266:
                    resultString = ResString.str_result_string_userpwd_error;
                    break;
                case 103270:
                    resultString = ResString.str_result_check_random_timeout;
                    break;
                case 103271:
                    resultString = ResString.str_result_check_random_error;
                    break;
                case 103272:
                    resultString = ResString.str_result_check_random_noexist;
                    break;
                case 103300:
                    resultString = ResString.str_result_string_sip_success_code;
                    break;
                case 103301:
                    resultString = ResString.str_result_string_sip_token_check_failed;
                    break;
                case 103302:
                    resultString = ResString.str_result_string_sip_user_exist;
                    break;
                case 103303:
                    resultString = ResString.str_result_string_sip_getpass_user_not_exist;
                    break;
                case 103304:
                    resultString = ResString.str_result_string_sip_off_user_not_exist;
                    break;
                case 103305:
                    resultString = ResString.str_result_string_sip_openaccount_username;
                    break;
                case 103306:
                    resultString = ResString.str_result_string_sip_getpass_username_notnull;
                    break;
                case 103307:
                    resultString = ResString.str_result_string_sip_off_username_notnull;
                    break;
                case 103308:
                    resultString = ResString.str_result_string_sip_username;
                    break;
                case 103309:
                    resultString = ResString.str_result_string_sip_opertype_null;
                    break;
                case 103310:
                    resultString = ResString.str_result_string_sip_sourceid_not_exist;
                    break;
                case 103311:
                    resultString = ResString.str_result_string_sourceid_ilegal_code;
                    break;
                case 103312:
                    resultString = ResString.str_result_string_sip_btid_not_exist;
                    break;
                case 103313:
                    resultString = ResString.str_result_string_sip_ks_not_exist;
                    break;
                case 103399:
                    resultString = ResString.str_result_string_sip_sys_error;
                    break;
                case 103400:
                    resultString = ResString.str_result_string_authorization_null;
                    break;
                case 103401:
                    resultString = ResString.str_result_string_signature_null;
                    break;
                case 103402:
                    resultString = ResString.str_result_string_authway_invalid;
                    break;
                case 103403:
                    resultString = ResString.str_result_string_default_register_user;
                    break;
                case 103404:
                    resultString = ResString.str_result_string_encryption;
                    break;
                case 103405:
                    resultString = ResString.str_result_string_msisdn_isnull;
                    break;
                case 103406:
                    resultString = ResString.str_result_string_datamsg_isnull;
                    break;
                case 103407:
                    resultString = ResString.str_result_string_exist;
                    break;
                case 103408:
                    resultString = ResString.str_result_string_sourceid_upper_limit;
                    break;
                case 103409:
                    resultString = ResString.str_result_string_query_null;
                    break;
                case 103410:
                    resultString = ResString.str_result_string_mac_invalid;
                    break;
                case 103411:
                    resultString = ResString.str_result_string_qurey_invalid;
                    break;
                case 103412:
                    resultString = ResString.str_result_string_sys_reqest_null;
                    break;
                case 103413:
                    resultString = ResString.str_result_string_sys_runtime_exception;
                    break;
                case 103414:
                    resultString = ResString.str_result_string_sys_parameter_validate_failed;
                    break;
                case 103500:
                    resultString = ResString.str_result_string_sec_register_user_in_blacklist_code;
                    break;
                case 103501:
                    resultString = ResString.str_result_string_sec_changepass_user_in_blacklist_code;
                    break;
                case 103502:
                    resultString = ResString.str_result_string_sec_resetpass_user_in_blacklist_code;
                    break;
                case 103503:
                    resultString = ResString.str_result_string_sec_login_user_in_blacklist_code;
                    break;
                case 103801:
                    resultString = ResString.str_result_string_at_mobile_number_error;
                    break;
                case 103802:
                    resultString = ResString.str_result_string_at_mobile_number_not_register;
                    break;
                case 103803:
                    resultString = ResString.str_result_string_at_request_timeout;
                    break;
                case 103804:
                    resultString = ResString.str_result_string_at_user_affirm;
                    break;
                case 103805:
                    resultString = ResString.str_result_string_at_user_cancel;
                    break;
                case 103806:
                    resultString = ResString.str_result_string_at_sourceid_error;
                    break;
                case 103807:
                    resultString = ResString.str_result_string_at_user_no_online;
                    break;
                case 103808:
                    resultString = ResString.str_result_string_at_user_no_affirm;
                    break;
                case 103809:
                    resultString = ResString.str_result_string_at_msg_send_fail;
                    break;
                case 103899:
                    resultString = ResString.str_result_string_at_other_error;
                    break;
                case 103901:
                    resultString = ResString.str_result_sms_extend_limit_error;
                    break;
                case 104101:
                    resultString = ResString.str_result_passid_error;
                    break;
                case 104102:
                    resultString = ResString.str_result_msisdn_error;
                    break;
                case 104103:
                    resultString = ResString.str_result_email_error;
                    break;
                case 104104:
                    resultString = ResString.str_result_nicname_error;
                    break;
                case 104105:
                    resultString = ResString.str_result_authtype_error;
                    break;
                case 104106:
                    resultString = ResString.str_result_enc_algorithm_idendtify_error;
                    break;
                case 104107:
                    resultString = ResString.str_result_sim_authtype_error;
                    break;
                case 104108:
                    resultString = ResString.str_result_code_format_error;
                    break;
                case 104109:
                    resultString = ResString.str_result_operattion_error;
                    break;
                case 104110:
                    resultString = ResString.str_result_transaction_id_error;
                    break;
                case 104111:
                    resultString = ResString.str_result_quick_auth_result_error;
                    break;
                case 104112:
                    resultString = ResString.str_result_url_error;
                    break;
                case 104113:
                    resultString = ResString.str_result_verification_type_error;
                    break;
                case 104114:
                    resultString = ResString.str_result_reset_type_error;
                    break;
                case 104115:
                    resultString = ResString.str_result_token_format_error;
                    break;
                case 104120:
                    resultString = ResString.str_result_header_msg_error;
                    break;
                case 104121:
                    resultString = ResString.str_result_sim_sms_length_error;
                    break;
                case 104122:
                    resultString = ResString.str_result_sim_auth_unnormal_phonestatus;
                    break;
                case 104199:
                    resultString = ResString.str_result_other_format_error;
                    break;
                case 104201:
                    resultString = ResString.str_result_token_invalidate_no_exist;
                    break;
                case 104202:
                    resultString = ResString.str_result_online_userinfo_no_exist;
                    break;
                case 104203:
                    resultString = ResString.str_result_sim_no_ability;
                    break;
                case 104204:
                    resultString = ResString.str_result_user_already_exist;
                    break;
                case 104205:
                    resultString = ResString.str_result_no_setting_security_question;
                    break;
                case 104206:
                    resultString = ResString.str_result_security_question_validate_fail;
                    break;
                case 104207:
                    resultString = ResString.str_result_over_three_security_question;
                    break;
                case 104208:
                    resultString = ResString.str_result_security_question_no_exist;
                    break;
                case 104209:
                    resultString = ResString.str_result_passowrd_validate_fail;
                    break;
                case 104210:
                    resultString = ResString.str_result_send_sms_fail;
                    break;
                case 104211:
                    resultString = ResString.str_result_send_email_fail;
                    break;
                case 104212:
                    resultString = ResString.str_result_auth_code_verification_fail;
                    break;
                case 104213:
                    resultString = ResString.str_result_password_illegal;
                    break;
                case 104214:
                    resultString = ResString.str_result_customer_password_validate_fail;
                    break;
                case 104215:
                    resultString = ResString.str_result_is_implicit_ua;
                    break;
                case 104216:
                    resultString = ResString.str_result_not_is_ua;
                    break;
                default:
                    resultString = ResString.str_unknow_error;
                    break;
            }
            bundle.putString("resultString", resultString);
        }

        // An empty or null list is left out, so a key left by the caller is kept.
        if (!TextUtils.isEmpty(userlist)) {
            requestBundle.putString("userlist", userlist);
        }

        if (0L > 0L) {
            requestBundle.putLong("randomsso", 0L);
        }

        // A failed fresh login can still succeed from the cache: loginWithAppInfo or startGetToken
        // stash a token in "cacheTokenBundle" when it belongs to a SIM other than the current data
        // SIM, and then try a new handshake.
        if (resultCode != 102000 && resultCode != 103000) {
            if (requestBundle.containsKey("cacheTokenBundle")) {
                Bundle cacheTokenBundle = requestBundle.getBundle("cacheTokenBundle");
                if (cacheTokenBundle != null) {
                    Logger.logInfo("new auto login failed, using cache token");
                    // Only the stash built by startGetToken's SIP branch carries "sqn". So a new
                    // KS request is made only for SIP apps ("2") with that stash, and this returns
                    // without dispatching because KsRequestCallback finishes the login.
                    if (requestBundle.containsKey("issipapp") && cacheTokenBundle.containsKey("sqn")) {
                        if ("2".equals(requestBundle.getString("issipapp"))) {
                            requestKsForLogin(cacheTokenBundle.getString("username"), cacheTokenBundle.getString("passid"),
                                    cacheTokenBundle.getString("token"), cacheTokenBundle.getLong("sqn"),
                                    cacheTokenBundle.getInt("simId"), cacheTokenBundle.getString("operator"), cacheTokenBundle.getString("openid"));
                            return;
                        }
                    }

                    // The cached bundle holds its own resultCode of 102000, and putAll overwrites
                    // the user name, passid, token and SIM id left by the failed attempt.
                    requestBundle.putInt("resultCode", 102000);
                    requestBundle.putAll(cacheTokenBundle);
                }
            }
        }

        dispatchCallback(requestBundle);
    }

    /**
     * Delivers a finished result. It starts a background check thread, loads the log-upload config
     * (a failure there is only logged), starts a thread that logs the result, and then hands the
     * bundle to the caller's callback on its own thread. Clearing processing at the end lets the
     * next command start while the caller may still be receiving this result. It is synchronized,
     * so two deliveries never interleave.
     */
    private synchronized void dispatchCallback(Bundle loginResult) {
        Logger.logDebug("starting callback with bundle");
        // Only the keys are logged; the values hold tokens and passwords.
        Logger.logDebug(loginResult.keySet().toString());

        new ContextThread(appContext, new BackgroundCheckRunnable(this)).start();

        try {
            LogStore.loadUploadConfig(appContext);
        } catch (Exception exp) {
            Logger.logError("read log upload config failed....");
        }

        new ContextThread(appContext, new ResultLogRunnable(this, loginResult)).start();
        // The callback fields are copied before the threads start, because the next packet will
        // overwrite them.
        IPCCallback localCallback = callback;
        SimpleQuickHttpRequest.Callback localSimpleCallback = simpleCallback;

        // The IPC callback wins when both are set. If neither is set no one is told, but
        // processing is still cleared below.
        if (localCallback != null) {
            Logger.logDebug("callback with normal callback");
            new ContextThread(appContext, new CallbackRunnable(this, localCallback, loginResult)).start();
        } else if (localSimpleCallback != null) {
            Logger.logDebug("callback with simple callback");
            new ContextThread(appContext, new SimpleRequestTask(this, localSimpleCallback, loginResult)).start();
        }

        Logger.logDebug("starting processing next request");
        processing = false;
    }

    /**
     * Static entry to sendResult with no user list.
     */
    static void sendResult(BusinessThread thread, int resultCode) {
        thread.sendResult(resultCode, null, 0L);
    }

    /**
     * Static entry to dispatchCallback, which bypasses the result-code messages and the cache
     * fallback of sendResult.
     */
    static void dispatchCallback(BusinessThread thread, Bundle bundle) {
        thread.dispatchCallback(bundle);
    }

    /**
     * Handles a log upload response. The returned config is always saved. A config-only check
     * stops there. On 103000 the batch size counts against the mobile daily quota when on mobile
     * data, and uploadLogs runs again while logs remain, which chains batches until none are left.
     * Any other code puts the batch back into LogStore for a later try. Example: five logs
     * accepted on mobile data add 5 to the mobile count.
     */
    static void onLogUploadResult(BusinessThread thread, Bundle bundle, JSONArray logArray) {
        int networkType = GbaSession.getNetworkType(thread.appContext);
        int resultCode = bundle.getInt("resultCode");
        Logger.logInfo("LOG UPLOAD RESULT: " + resultCode);
        LogStore.saveUploadConfig(thread.appContext, bundle.getString("config"));
        if (bundle.containsKey("checkuploadconfig")) {
            Logger.logInfo("Check upload config finished.... ");
        } else if (103000 == resultCode) {
            if (networkType == GbaSession.NETWORK_MOBILE) {
                LogStore.addMobileUploadCount(thread.appContext, logArray.length());
            }
            if (LogStore.hasPendingLogs(thread.appContext)) {
                thread.uploadLogs();
            }
        } else {
            LogStore.restoreLogs(thread.appContext, logArray);
        }
    }

    /**
     * Static entry to onAutoLoginFailed.
     */
    static void onAutoLoginFailed(BusinessThread thread, String userList) {
        thread.onAutoLoginFailed(userList);
    }

    /**
     * Static entry to completeLogin.
     */
    static void completeLogin(BusinessThread thread, String username, String password, String passId, String token,
                            int phoneStatus, String operator, String openId) {
        thread.completeLogin(username, password, passId, token, phoneStatus, operator, openId);
    }

    /**
     * Reports 102201. A non-null list lets the caller offer the cached accounts for manual login.
     */
    private void onAutoLoginFailed(String userList) {
        sendResult(102201, userList, 0L);
    }

    /**
     * Used for SIP apps: starts a KsRequestTask for the user with the current appid and trace id.
     * The callback keeps the sqn, openid, passid, token, SIM id and operator name, so it can
     * finish the login after the server answers. processing stays set until then.
     */
    private synchronized void requestKsForLogin(String selectedName, final String passId, final String token,
                                                final long rn, final int smsId, final String operatorName,
                                                final String openId) {
        String appKey = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");
        new KsRequestTask(appContext, selectedName, appKey, traceId).start(
                new KsRequestCallback(this, selectedName, rn, openId, passId, token, smsId, operatorName));
        return;
    }

    /**
     * Starts a fresh network login on the chosen channel; each channel's task reports through a
     * LoginCallback tagged with its channel. gba gets its details in a separate bundle for
     * GbaCallback. wap and wapInWifi both authenticate on the current data SIM and write it to
     * "simno". "mannal" needs no network and reports 102201 at once. "disabled" or any other value
     * starts nothing, because resolveDataChannel has already sent the result.
     */
    final void handleShake(String appKey, String isSipApp, String username, String loginChannel) {
        Logger.logDebug("key handleShake start, loginChannel is [" + loginChannel + "].");

        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");

        if ("gba".equals(loginChannel)) {
            Bundle bundle = new Bundle();
            bundle.putString("sourceId", appKey);
            bundle.putString("isSipApp", isSipApp);
            bundle.putString("username", username);
            bundle.putString("loginChannel", loginChannel);
            new GbaSession().startGba(appContext, new GbaCallback(this, bundle), false);
        } else if ("wap".equals(loginChannel)) {
            requestBundle.remove("simno");
            int dataSim = GbaSession.getCurrentSimId(appContext);
            requestBundle.putInt("simno", dataSim);
            NetworkAuthenticator task = new NetworkAuthenticator(appContext, isSipApp, appid, dataSim, traceId);
            task.start(new LoginCallback(this, appKey, isSipApp, username, loginChannel));
        } else if ("wapInWifi".equals(loginChannel)) {
            requestBundle.remove("simno");
            int dataSim = GbaSession.getCurrentSimId(appContext);
            requestBundle.putInt("simno", dataSim);
            NetworkAuthenticator task = new NetworkAuthenticator(appContext, isSipApp, appid, dataSim, traceId);
            task.start(new LoginCallback(this, appKey, isSipApp, username, loginChannel));
        } else if ("datasms".equals(loginChannel)) {
            // A caller that set "dualSimDefault" chose the SIM in "simno", and that choice is used
            // as given.
            if (requestBundle.getBoolean("dualSimDefault")) {
                int smsId = requestBundle.getInt("simno");
                DualSmsAuth task = new DualSmsAuth(appContext, isSipApp, appid, traceId);
                task.startWithSim(new LoginCallback(this, appKey, isSipApp, username, "datasms"), smsId);
            } else {
                // The SIM id from getDataSmsSimId decides the path: 0 uses the single-SIM SMS
                // handshake, a positive id uses the dual-SIM flow on that card, and a negative one
                // fails with 102201.
                int phoneStatus = GbaSession.getDataSmsSimId(appContext);
                requestBundle.remove("simno");
                requestBundle.putInt("simno", phoneStatus);
                if (phoneStatus == 0) {
                    SmsHandshakeRequest task = new SmsHandshakeRequest(appContext, isSipApp, appid, traceId);
                    task.start(new LoginCallback(this, appKey, isSipApp, username, loginChannel));
                } else if (phoneStatus > 0) {
                    DualSmsAuth task = new DualSmsAuth(appContext, isSipApp, appid, traceId);
                    task.startWithSim(new LoginCallback(this, appKey, isSipApp, username, "datasms"), phoneStatus);
                } else {
                    onAutoLoginFailed(null);
                }
            }
        } else if ("mannal".equals(loginChannel)) {
            // SIP apps get no cached user list for a manual fallback; the others get the full list
            // from AuthStateStore.
            if ("2".equals(isSipApp)) {
                onAutoLoginFailed(null);
            } else {
                onAutoLoginFailed(AuthStateStore.getUserList(appContext));
            }
        }
    }

    /**
     * Builds a success bundle with code 102000. The token is whatever updateKsToken produced;
     * openid and sqn are not set here.
     */
    private static void fillLoginBundle(String username, String password, String passId, String token,
                                        int phoneStatus, String operator, Bundle bundle) {
        bundle.putInt("resultCode", 102000);
        bundle.putString("username", username);
        bundle.putString("passid", passId);
        bundle.putString("token", token);
        bundle.putString("password", password);
        bundle.putInt("simId", phoneStatus);
        bundle.putString("operator", operator);
    }

    /**
     * Writes the successful login into the request and delivers it. An empty openId becomes the
     * passId. After delivery, optional threads report the login user and app, using the appid read
     * from requestBundle.
     */
    private void completeLogin(String username, String password, String passId, String token,
                               int phoneStatus, String operator, String openId) {
        fillLoginBundle(username, password, passId, token, phoneStatus, operator, requestBundle);

        openId = TextUtils.isEmpty(openId) ? passId : openId;
        requestBundle.putString("openid", openId);
        dispatchCallback(requestBundle);

        if (EnvironmentHolder.postLoginUserEnabled) {
            final String appId = requestBundle.getString("appid");
            new Thread(new PostLoginUserRunnable(this, appContext, username, appId)).start();
        }

        if (EnvironmentHolder.postLoginAppEnabled) {
            final String appId = requestBundle.getString("appid");
            new Thread(new PostLoginAppRunnable(this, appContext, appId)).start();
        }
    }

    /**
     * Login for non-SIP apps, and for SIP apps whose caller passed issipapp "1". appInfo[0] is the
     * app's source id and appInfo[1] its SIP flag. It tries, in order, a named user's cached key,
     * the key cached for the current SIM or last user, and a cached manual user when "mannal" is
     * allowed; each refreshes with sqn plus one. When none of them finishes, it resolves a channel
     * and starts a handshake. Example: a stored sqn of 41 sends rn 42, and 42 is saved only when a
     * token comes back.
     */
    private void loginWithAppInfo(String[] appInfo, String username) {
        if (!TextUtils.isEmpty(username)) {
            JSONObject userInfo = AuthStateStore.getUserInfo(appContext, username);
            long lastRn = AuthStateStore.getSqn(appContext, username);
            if (userInfo != null && lastRn > 0) {
                long rn = lastRn + 1;
                String loginType = userInfo.optString("logintype");

                // The SIP flag is fixed at "1" on this path, whatever the caller sent.
                String loginChannel = updateKsToken(appContext, username, appInfo[0], rn, "1", loginType);
                if ("updateKsResult".equals(loginChannel)) {
                    return;
                }

                if (!TextUtils.isEmpty(loginChannel)) {
                    AuthStateStore.saveSqn(appContext, username, rn);
                    AuthStateStore.setLastLoginUser(appContext, username);

                    int simId = userInfo.optInt("simId");
                    // SIM ids other than 0, 1 or 2 are reported as -1.
                    simId = isDataSim(simId) ? simId : -1;

                    completeLogin(username, null, userInfo.optString("passid"), loginChannel, simId, null, null);
                    return;
                }
            } else {
                // The named user has no usable cache. If the last logged-in user is someone else,
                // the request is refused: 102201 when manual login is allowed, so the caller can
                // ask for a password, otherwise 102210.
                JSONObject oldUserInfo = AuthStateStore.getLastUserInfo(appContext);
                if (oldUserInfo != null && !username.equals(oldUserInfo.optString("username"))) {
                    if (requestBundle.getString("logintype").indexOf("mannal") != -1) {
                        onAutoLoginFailed(null);
                        return;
                    }

                    sendResult(102210, null, 0L);
                    return;
                }
            }
        } else {
            JSONObject userInfo = pickCachedLoginInfo();
            String loginType = requestBundle.getString("logintype");

            if (userInfo != null) {
                username = userInfo.optString("username");
                String passId = userInfo.optString("passid");
                String type = userInfo.optString("logintype");
                long lastRn = AuthStateStore.getSqn(appContext, username);

                // A request that allows only "gba" skips a token cached from another login type.
                // Example: logintype "gba" with a cached type "wap" skips straight to the
                // handshake.
                if (!("gba".equals(loginType) && !"gba".equals(type)) && lastRn > 0) {
                    long rn = lastRn + 1;
                    String loginChannel = updateKsToken(appContext, username, appInfo[0], rn, "1", type);
                    if ("updateKsResult".equals(loginChannel)) {
                        return;
                    }

                    if (!TextUtils.isEmpty(loginChannel)) {
                        AuthStateStore.saveSqn(appContext, username, rn);
                        AuthStateStore.setLastLoginUser(appContext, username);

                        int phoneStatus = userInfo.optInt("simId");
                        // Unlike the -1 used elsewhere, an unknown SIM id becomes 0 here, so it
                        // can be compared with the current data SIM id.
                        phoneStatus = phoneStatus == 1 || phoneStatus == 2 ? phoneStatus : 0;

                        // The cached token is used at once only if it belongs to the current data
                        // SIM, or if wap login is unavailable anyway.
                        if (GbaSession.getCurrentSimId(appContext) == phoneStatus || !AuthStateStore.isWapAvailable(appContext)) {
                            completeLogin(username, null, passId, loginChannel, phoneStatus, null, null);
                            return;
                        }

                        Logger.logInfo("cache ks doesn't match default data sim id");
                        Bundle bundle = new Bundle();
                        fillLoginBundle(username, null, passId, loginChannel, phoneStatus, null, bundle);
                        // The token is kept as a fallback for sendResult, and the user name is
                        // dropped so the handshake starts without a preset user.
                        requestBundle.putBundle("cacheTokenBundle", bundle);
                        username = null;
                    }
                }
            }

            // Also reached after a token was stashed above; a cached manual user can then still
            // finish the login directly.
            if (loginType != null && loginType.indexOf("mannal") != -1) {
                userInfo = AuthStateStore.getMannalUserInfo(appContext);

                if (userInfo != null) {
                    username = userInfo.optString("username");
                    String passId = userInfo.optString("passid");
                    long lastRn = AuthStateStore.getSqn(appContext, username);

                    if (lastRn > 0) {
                        long rn = lastRn + 1;
                        String type = userInfo.optString("logintype");
                        String loginChannel = updateKsToken(appContext, username, appInfo[0], rn, "1", type);

                        if ("updateKsResult".equals(loginChannel)) {
                            return;
                        }

                        if (!TextUtils.isEmpty(loginChannel)) {
                            AuthStateStore.saveSqn(appContext, username, rn);
                            int phoneStatus = userInfo.optInt("simId");
                            phoneStatus = isDataSim(phoneStatus) ? phoneStatus : -1;
                            completeLogin(username, null, passId, loginChannel, phoneStatus, null, null);

                            return;
                        }
                    }
                }
            }
        }

        // Reached when no cached path finished the login. resolveDataChannel may already have sent
        // an error and returned "disabled", which handleShake then ignores.
        String loginChannel = resolveDataChannel();
        handleShake(appInfo[0], appInfo[1], username, loginChannel);
    }

    /**
     * Static entry to checkAppSign; the arguments are passed through in order.
     */
    static boolean access$3400(BusinessThread thread, String encryptedPackage, String appSign) {
        return thread.checkAppSign(encryptedPackage, appSign);
    }

    /**
     * Clears processing whatever value is passed and always returns false.
     */
    static boolean clearProcessing(BusinessThread thread, boolean value) {
        thread.processing = false;
        return false;
    }

    /**
     * Tries the user cached for the given SIM id. It returns true when a result is on its way: a
     * KS update started, a KS request started for a SIP app, or a completed login. It returns
     * false when there is no cached user, no sqn or no token, so the caller can try the network.
     * The sqn is saved here only on the non-SIP branch.
     */
    private boolean tryLoginBySim(String sourceId, int phoneStatus) {
        JSONObject userInfo = AuthStateStore.getUserInfoBySim(appContext, phoneStatus);
        if (userInfo != null) {
            String username = userInfo.optString("username");
            long lastRn = AuthStateStore.getSqn(appContext, username);

            if (!TextUtils.isEmpty(username) && lastRn > 0) {
                long rn = lastRn + 1;

                String loginType = userInfo.optString("logintype");
                String loginChannel = updateKsToken(appContext, username, sourceId, rn, "1", loginType);
                if ("updateKsResult".equals(loginChannel)) {
                    return true;
                }

                String passId = AuthStateStore.getPassId(appContext, username);
                if (!TextUtils.isEmpty(loginChannel)) {
                    if ("2".equals(requestBundle.getString("issipapp"))) {
                        requestKsForLogin(username, passId, loginChannel, rn, phoneStatus,
                                AuthStateStore.getOperator(appContext, username), AuthStateStore.getOpenId(appContext, username));
                    } else {
                        AuthStateStore.saveSqn(appContext, username, rn);
                        AuthStateStore.setLastLoginUser(appContext, username);
                        completeLogin(username, null, passId, loginChannel, phoneStatus, null, null);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Verifies a caller against stored app info. The "appkey" value is the cipher key: used whole
     * when the appid has 8 characters, otherwise only its first 16 characters. The stored
     * encrypted package name must decrypt to the caller's "packagename". Then the installed
     * signature of that package is encrypted both as an MD5 hex string and as a plain hex string,
     * and either may match appSign, ignoring case.
     */
    private boolean checkAppSign(String appKey, String appSign) {
        String appid = requestBundle.getString("appid");
        String appPasswd = requestBundle.getString("appkey");
        String localAppKey = requestBundle.getString("packagename");

        appPasswd = appid.length() == 8 ? appPasswd : appPasswd.substring(0, 16);
        String localKey = GbaSession.decrypt(appPasswd, appKey);
        if (TextUtils.isEmpty(localAppKey) || !localAppKey.equals(localKey)) {
            Logger.logDebug("checkAppSign, package is error.");
            return false;
        }

        byte[] signBytes = GbaSession.getSignature(appContext, localKey);
        if (signBytes == null) {
            Logger.logDebug("checkAppSign, signByte is null.");
            return false;
        }

        String localMd5Sign = StringUtil.md5Hex(signBytes);
        String localHexSign = GbaSession.signToHex(signBytes);

        String md5 = GbaSession.encrypt(appPasswd, localMd5Sign);
        String hexsign = GbaSession.encrypt(appPasswd, localHexSign);

        if (md5.equalsIgnoreCase(appSign) || hexsign.equalsIgnoreCase(appSign)) {
            Logger.logDebug(" app ckeck ok.");
            return true;
        }

        Logger.logDebug("checkAppSign, sign is error.");
        return false;
    }

    /**
     * Command 3, the main get-token flow. Non-SIP apps, and SIP apps whose caller passed issipapp
     * "1", go through loginWithAppInfo. Other SIP apps refresh a cached key and then finish
     * through requestKsForLogin, or stash it and start a handshake. An unknown appid reports
     * 102299.
     */
    final void startGetToken() {
        Logger.logDebug("startGetToken start");
        String appid = requestBundle.getString("appid");
        String[] appInfo = GbaSession.getAppInfo(appContext, appid);
        if (appInfo == null) {
            Logger.logDebug("appinfo is null.");
            sendResult(102299, null, 0L);
            return;
        }

        String username = requestBundle.getString("username");
        // Drops the first three characters; this is the "+86" prefix when the name starts with it.
        if (username != null && username.contains("+86")) {
            username = username.substring("+86".length());
        }

        String isSipApp = requestBundle.getString("issipapp");
        if (!"2".equals(appInfo[1])) {
            loginWithAppInfo(appInfo, username);
        } else if ("1".equals(isSipApp)) {
            loginWithAppInfo(appInfo, username);
        } else {
            // An empty flag is set to "2" so that tryLoginBySim and sendResult later see this
            // request as SIP.
            if (TextUtils.isEmpty(isSipApp)) {
                requestBundle.putString("issipapp", "2");
            }

            // An empty channel means no cached token was found. phoneStatus stays 0 on the
            // named-user path, because no SIM id is read from the cache there.
            String loginChannel = "";
            String passId = "";
            long lastRn = 0;
            int phoneStatus = 0;

            if (!TextUtils.isEmpty(username)) {
                JSONObject userInfo = AuthStateStore.getUserInfo(appContext, username);
                lastRn = AuthStateStore.getSqn(appContext, username);
                if (userInfo != null && lastRn > 0) {
                    lastRn += 1;
                    String loginType = userInfo.optString("logintype");
                    loginChannel = updateKsToken(appContext, username, appInfo[0], lastRn, "2", loginType);
                    passId = userInfo.optString("passid");
                } else {
                    JSONObject oldUserInfo = AuthStateStore.getLastUserInfo(appContext);
                    if (oldUserInfo != null && !username.equals(oldUserInfo.optString("username"))) {
                        if (requestBundle.getString("logintype").indexOf("mannal") != -1) {
                            onAutoLoginFailed(null);
                            return;
                        }

                        sendResult(102210, null, 0L);
                        return;
                    }
                }
            } else {
                // A cached user is picked only when the request is explicitly SIP; names
                // containing "@" are skipped.
                if ("2".equals(isSipApp)) {
                    JSONObject userInfo = pickCachedLoginInfo();
                    if (userInfo != null) {
                        username = userInfo.optString("username");
                        if (!TextUtils.isEmpty(username) && !username.contains("@")) {
                            passId = userInfo.optString("passid");
                            lastRn = AuthStateStore.getSqn(appContext, username);
                            if (lastRn > 0) {
                                lastRn += 1;
                                phoneStatus = userInfo.optInt("simId");
                                phoneStatus = phoneStatus == 1 || phoneStatus == 2 ? phoneStatus : 0;
                                String loginType = userInfo.optString("logintype");
                                loginChannel = updateKsToken(appContext, username, appInfo[0], lastRn, "2", loginType);
                            }
                        }
                    }
                }
            }

            if ("updateKsResult".equals(loginChannel)) {
                return;
            }

            // Unlike the non-SIP path, the stashed bundle carries the sqn and openid, so
            // sendResult can request a new KS for it if the handshake fails.
            if (!TextUtils.isEmpty(loginChannel)) {
                String operatorName = AuthStateStore.getOperator(appContext, username);
                String openId = AuthStateStore.getOpenId(appContext, username);
                if (GbaSession.getCurrentSimId(appContext) == phoneStatus || !AuthStateStore.isWapAvailable(appContext)) {
                    requestKsForLogin(username, passId, loginChannel, lastRn, phoneStatus,
                            operatorName, openId);
                    return;
                }

                Logger.logInfo("cache ks doesn't match default data sim id");
                Bundle bundle = new Bundle();
                bundle.putInt("resultCode", 102000);
                bundle.putString("username", username);
                bundle.putString("passid", passId);
                bundle.putString("token", loginChannel);
                bundle.putLong("sqn", lastRn);
                bundle.putInt("simId", phoneStatus);
                bundle.putString("operator", operatorName);
                bundle.putString("openid", openId);
                requestBundle.putBundle("cacheTokenBundle", bundle);
                username = null;
            }

            // username is null here when the cached token was stashed, so the handshake is not
            // tied to that user.
            loginChannel = resolveDataChannel();
            handleShake(appInfo[0], appInfo[1], username, loginChannel);
        }
    }

    /**
     * Chooses the cached user for a login with no given name. With operator type 3, or a negative
     * type when allowNonCmcc is set, it looks up the user cached for the current data SIM, if that
     * id is positive. With types 1 or 2 it looks up the user cached under that number as a SIM id.
     * Otherwise it uses the last user. On a two-SIM phone a user with no positive SIM id is
     * refused, because the cache cannot say which card it belongs to.
     */
    private JSONObject pickCachedLoginInfo() {
        JSONObject userInfo = null;
        int phoneStatus = GbaSession.getCurrentSimId(appContext);

        NetworkOperator networkOperator = new NetworkOperator(appContext);
        int operatorStatus = networkOperator.getOperatorType();
        // && binds tighter than ||: type 3 always qualifies, and a negative type qualifies only
        // when allowNonCmcc is set.
        if (operatorStatus == 3 || operatorStatus < 0 && EnvironmentHolder.allowNonCmcc) {
            if (phoneStatus > 0) {
                userInfo = AuthStateStore.getUserInfoBySim(appContext, phoneStatus);
            }
        }

        if (operatorStatus == 1 || operatorStatus == 2) {
            userInfo = AuthStateStore.getUserInfoBySim(appContext, operatorStatus);
        }

        if (userInfo == null) {
            userInfo = AuthStateStore.getLastUserInfo(appContext);
        }

        if (userInfo != null) {
            int userSimId = userInfo.optInt("simId", -1);
            int simCount = GbaSession.getSimCount(appContext);

            if (userSimId <= 0 && simCount == 2) {
                return null;
            }
        }

        return userInfo;
    }

    /**
     * Another static entry to sendResult, with no user list.
     */
    static void sendResultCode(BusinessThread thread, int resultCode) {
        thread.sendResult(resultCode, null, 0L);
    }

    /**
     * Returns the channel for a fresh handshake, or "disabled" after sending the failure itself.
     * 102101 is sent when AuthStateStore has no channel, and 102205 when the filter admits none. A
     * rejected gba is disabled in the store and the store's next channel is tried once. Example:
     * store "gba" and filter "wap,mannal": gba is rejected and disabled, and if the store then
     * offers "wap", "wap" is returned.
     */
    private String resolveDataChannel() {
        String networkChannel = AuthStateStore.getLoginChannel(appContext);
        String loginChannel;
        if ("disabled".equals(networkChannel)) {
            sendResult(102101, null, 0L);
            loginChannel = "disabled";
        } else {
            loginChannel = resolveLoginChannel(networkChannel, appContext);
            if ("disabled".equals(loginChannel)) {
                if ("gba".equals(networkChannel)) {
                    AuthStateStore.disableGba();
                    String retryChannel = AuthStateStore.getLoginChannel(appContext);
                    if ("disabled".equals(retryChannel)) {
                        sendResult(102101, null, 0L);
                        loginChannel = "disabled";
                    } else {
                        loginChannel = resolveLoginChannel(retryChannel, appContext);
                        if ("disabled".equals(loginChannel)) {
                            sendResult(102205, null, 0L);
                            loginChannel = "disabled";
                        }
                    }
                } else {
                    sendResult(102205, null, 0L);
                    loginChannel = "disabled";
                }
            }
        }

        return loginChannel;
    }

    /**
     * Accepts SIM ids 0, 1 and 2; callers map anything else to -1.
     */
    private boolean isDataSim(int status) {
        return status == 1 || status == 2 || status == 0;
    }

    /**
     * Command 8. It removes the named user from the cache and returns the remaining users as a
     * JSON array string, or "" when none remain. When the name does not appear in the list, or the
     * list does not parse, the list is returned unchanged. AuthStateStore.removeUser runs in every
     * case.
     */
    private void removeCachedUser() {
        String allCachedUser = AuthStateStore.getUserList(appContext);
        String username = requestBundle.getString("username");

        // A cheap substring test on the raw JSON before parsing; the exact name comparison happens
        // in the loop.
        if (!TextUtils.isEmpty(allCachedUser) && !TextUtils.isEmpty(username) && allCachedUser.indexOf(username) != -1) {
            try {
                JSONArray newCachedUserArray = new JSONArray();
                JSONArray userArray = new JSONArray(allCachedUser);

                for (int i = 0; i < userArray.length(); ++i) {
                    JSONObject cachedUser = userArray.getJSONObject(i);
                    String cachedName = cachedUser.optString("username", "");

                    if (!cachedName.equals(username)) {
                        newCachedUserArray.put(cachedUser);
                    }
                }
                if (newCachedUserArray.length() <= 0) {
                    allCachedUser = "";
                } else {
                    allCachedUser = newCachedUserArray.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AuthStateStore.removeUser(appContext, username);
        sendResult(102000, allCachedUser, 0L);
    }

    /**
     * Command 36. It answers with the SIM count, the API level under "sdkVersion" (replacing the
     * caller's string) and, when cards exist, a JSON list of the cards plus the default data SIM
     * id. Cards are numbered from 1 when there are several and 0 when there is one. Example: two
     * cards give simIds 1 and 2. A JSON error stops the loop and reports 102299.
     */
    private void reportSimInfo() {
        Bundle bundle = requestBundle;
        List<SimInfo> simInfoList = GbaSession.getSimInfoList(appContext);

        if (simInfoList.size() <= 0) {
            bundle.putInt("simCount", 0);
            bundle.putInt("resultCode", 102000);
            bundle.putInt("sdkVersion", Build.VERSION.SDK_INT);
            dispatchCallback(bundle);
        } else {
            JSONArray simArray = new JSONArray();
            for (int i = 0; i < simInfoList.size(); ++i) {
                JSONObject simObject = new JSONObject();

                try {
                    simObject.put("simId", simInfoList.size() > 1 ? i + 1 : i);
                    simObject.put("imsi", simInfoList.get(i).getImsi());
                    simObject.put("subId", simInfoList.get(i).getSubId());
                    String imsi = simInfoList.get(i).getImsi();
                    String operator;
                    // The operator is classified from the IMSI with NetworkOperator's static
                    // checks; an empty IMSI or no match gives "NULL".
                    if (!TextUtils.isEmpty(imsi)) {
                        new NetworkOperator(appContext);
                        if (NetworkOperator.isCmcc(imsi)) {
                            operator = "CMCC";
                        } else if (NetworkOperator.isCucc(imsi)) {
                            operator = "CUCC";
                        } else if (NetworkOperator.isCtcc(imsi)) {
                            operator = "CTCC";
                        } else {
                            operator = "NULL";
                        }
                    } else {
                        operator = "NULL";
                    }
                    simObject.put("operator", operator);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(102299, null, 0L);
                    return;
                }
                simArray.put(simObject);
            }

            bundle.putInt("resultCode", 102000);
            bundle.putInt("simCount", simInfoList.size());
            bundle.putInt("defaultDataSimId", GbaSession.getDefaultDataSimId(appContext));
            bundle.putInt("sdkVersion", Build.VERSION.SDK_INT);
            bundle.putString("simInfo", simArray.toString());
            dispatchCallback(bundle);
        }
    }

    /**
     * Uploads one batch of stored logs. On mobile data up to five of today's logs are sent,
     * limited by the day's remaining quota; if there are none, forced logs are sent regardless of
     * quota. On wifi up to five logs are sent with no date filter. Other network types send
     * nothing. Example: a quota of 3 reads 3 logs and a quota of 12 reads 5. onLogUploadResult
     * calls this again while logs remain.
     */
    final void uploadLogs() {
        int type = GbaSession.getNetworkType(appContext);
        boolean shouldUploadLog = false;
        JSONArray logArray = null;

        if (type == GbaSession.NETWORK_MOBILE) {
            int dayLeft = LogStore.getMobileUploadQuota(appContext);
            Logger.logInfo("allow upload today in mobile net: " + dayLeft);
            if (dayLeft > 0) {
                int uploadCount = dayLeft > 5 ? 5 : dayLeft;
                logArray = LogStore.readLogs(appContext, uploadCount, false, new Date());
                shouldUploadLog = true;
            }

            if (logArray == null || logArray.length() <= 0) {
                JSONArray forcedLogArray = LogStore.readForcedLogs(appContext);
                if (forcedLogArray != null && forcedLogArray.length() > 0) {
                    Logger.logInfo("starting force uploading...");
                    shouldUploadLog = true;
                    logArray = forcedLogArray;
                }
            }
        } else if (type == GbaSession.NETWORK_WIFI) {
            logArray = LogStore.readLogs(appContext, 5, false, null);
            shouldUploadLog = true;
        }

        if (!shouldUploadLog) {
            Logger.logInfo("log upload condition is not reached..., network type: " + type);
            return;
        }

        Logger.logInfo("log count for upload: " + logArray.length());
        if (logArray.length() > 0) {
            LogUploadTask logUploadTask = new LogUploadTask(appContext, logArray);
            logUploadTask.start(new LogUploadCallback(this, logArray));
        }
    }

    /**
     * Sends an upload request with no logs, only to fetch the upload config; the answer reaches
     * onLogUploadResult.
     */
    static void startUploadConfigCheck(BusinessThread thread) {
        new LogUploadTask(thread.appContext, null).start(new UploadConfigCallback(thread));
    }

    /**
     * Checks for a new version at most once a day, unless the environment pins the SDK version.
     * The appid and trace id are read from the thread's current request.
     */
    static void startVersionCheck(BusinessThread thread) {
        if (EnvironmentHolder.fixedSdkVersion) {
            Logger.logInfo("specified sdk version, skip updating...");
        } else {
            String lastCheckTime = Prefs.getString(thread.appContext, "lastCheckTime", "");
            Logger.logInfo("last check time: " + lastCheckTime);
            if (GbaSession.isToday(lastCheckTime)) {
                Logger.logInfo("last new version check time is today, skip this...");
            } else {
                String appid = thread.requestBundle.getString("appid");
                String traceId = thread.requestBundle.getString("traceid");
                new VersionCheckTask(thread.appContext, appid, traceId).start(new UpdateCheckCallback(thread));
            }
        }
    }

    /**
     * Command 4: login as a given cached user. It needs app info, cached user info and a nonzero
     * sqn, else 102299; SIP apps get 102207. The key is refreshed with sqn plus one, and a null
     * token reports 102206.
     */
    private void autoLogin() {
        Logger.logDebug("procGetTokenBySelected start");
        String appid = requestBundle.getString("appid");
        String username = requestBundle.getString("username");

        String[] appInfo = GbaSession.getAppInfo(appContext, appid);
        JSONObject userInfo = AuthStateStore.getUserInfo(appContext, username);
        long rn = AuthStateStore.getSqn(appContext, username);

        if (appInfo == null || userInfo == null || rn == 0) {
            Logger.logDebug("appinfo is null or sqn is 0 or username is no exist.");
            sendResult(102299, null, 0L);
            return;
        }

        if ("2".equals(appInfo[1])) {
            Logger.logDebug("sip app not support selected login type.");
            sendResult(102207, null, 0L);
            return;
        }

        rn += 1;
        String loginType = userInfo.optString("logintype");
        String nextLoginChannel = updateKsToken(appContext, username, appInfo[0], rn, "1", loginType);
        if ("updateKsResult".equals(nextLoginChannel)) {
            return;
        }

        if (nextLoginChannel != null) {
            AuthStateStore.saveSqn(appContext, username, rn);
            AuthStateStore.setLastLoginUser(appContext, username);
            int phoneStatus = userInfo.optInt("simId");
            phoneStatus = phoneStatus != 1 && phoneStatus != 2 && phoneStatus != 0 ? -1 : phoneStatus;
            completeLogin(username, null, userInfo.optString("passid"), nextLoginChannel, phoneStatus, null, null);
        } else {
            sendResult(102206, null, 0L);
        }
    }

    /**
     * Command 5: password login. appInfo[1] tells the request whether the app is SIP, and the
     * callback finishes under channel "mannal".
     */
    private void mannalLogin() {
        Logger.logDebug("procGetTokenByPassword start");

        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");
        String username = requestBundle.getString("username");
        String password = requestBundle.getString("password");
        String isSipApp = requestBundle.getString("issipapp");

        String[] appInfo = GbaSession.getAppInfo(appContext, appid);

        if (appInfo == null) {
            Logger.logDebug("appinfo is null.");
            sendResult(102299, null, 0L);
            return;
        }

        PasswordAuthRequest loginTask = new PasswordAuthRequest(appContext, username, password, appInfo[1], requestBundle.getString("appid"), traceId);
        loginTask.start(new LoginCallback(this, appInfo[0], isSipApp, username, "mannal"));
    }

    /**
     * Command 6: the bundle's "password" value is sent with the user name through
     * VerificationCodeRequest, and the result is finished as a "mannal" login.
     */
    private void smsCodeLogin() {
        Logger.logDebug("procGetTokenBySmsCode start");

        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");
        String username = requestBundle.getString("username");
        String password = requestBundle.getString("password");
        String isSipApp = requestBundle.getString("issipapp");

        String[] appInfo = GbaSession.getAppInfo(appContext, appid);

        if (appInfo == null) {
            Logger.logDebug("appinfo is null.");
            sendResult(102299, null, 0L);
            return;
        }

        VerificationCodeRequest loginTask = new VerificationCodeRequest(appContext, username, password, appInfo[1], appid, traceId);
        loginTask.start(new LoginCallback(this, appInfo[0], isSipApp, username, "mannal"));
    }

    /**
     * Command 7: returns the cached user list at once with 102000.
     */
    private void getOnlineUser() {
        sendResult(102000, AuthStateStore.getUserList(appContext), 0L);
    }

    /**
     * Command 9: with no passid there is nothing to clear, so success is reported without a
     * network call. Otherwise the server request carries the cache version stored for this passid.
     */
    private void startCleanSSO() {
        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");
        String passid = requestBundle.getString("passid");

        if (TextUtils.isEmpty(passid)) {
            sendResult(102000, null, 0L);
            return;
        }

        Logger.logDebug("startCleanSSO, passid = " + passid);

        int version = AuthStateStore.getCacheVersion(appContext, passid);
        CleanSsoRequest cleanSSO = new CleanSsoRequest(appContext, passid, appid, version, traceId);
        cleanSSO.start(new CleanSsoCallback(this, passid));
    }

    /**
     * Command 10. Like commands 11, 12, 13, 18 and 19, it rejects a user name that is not a phone
     * number with 103106 before any network call. The code goes in RegisterTask's first code slot;
     * registerUserBySmsCode uses the second.
     */
    private void registerUser() {
        String username = requestBundle.getString("username");
        String password = requestBundle.getString("password");
        String validCode = requestBundle.getString("validcode");

        if (!StringUtil.isPhoneNumber(username)) {
            sendResult(103106, null, 0L);
            return;
        }

        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");

        RegisterTask task = new RegisterTask(appContext, username, password, validCode, null, appid, traceId);
        task.start(new RegisterCallback(this));
    }

    /**
     * Command 11: reset by "validcode"; resetPasswordBySmsCode passes the code in the other slot.
     */
    private void resetPassword() {
        String username = requestBundle.getString("username");
        String password = requestBundle.getString("password");
        String validCode = requestBundle.getString("validcode");

        if (!StringUtil.isPhoneNumber(username)) {
            sendResult(103106, null, 0L);
            return;
        }

        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");

        ResetPasswordTask task = new ResetPasswordTask(appContext, username, password, validCode, null, appid, traceId);
        task.start(new ResetPasswordCallback(this));
    }

    /**
     * Command 12: "password" holds the current password and "newpassword" the new one.
     */
    private void changePassword() {
        String username = requestBundle.getString("username");
        String oldPassword = requestBundle.getString("password");
        String password = requestBundle.getString("newpassword");

        if (!StringUtil.isPhoneNumber(username)) {
            sendResult(103106, null, 0L);
            return;
        }

        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");
        ChangePasswordTask task = new ChangePasswordTask(appContext, username, oldPassword, password, appid, traceId);
        task.start(new ChangePasswordCallback(this));
    }

    /**
     * Command 13: records the given "busitype" for the user.
     */
    private void insertBusiType() {
        String username = requestBundle.getString("username");
        String busiType = requestBundle.getString("busitype");

        if (!StringUtil.isPhoneNumber(username)) {
            sendResult(103106, null, 0L);
            return;
        }

        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");

        BusinessTypeTask task = new BusinessTypeTask(appContext, username, busiType, appid, traceId);
        task.start(new BusinessTypeCallback(this));
    }

    /**
     * Command 16. It takes the bundle stashed under "randomsso" out of bundleMap and makes it the
     * current request, with the caller's "reqestNumber" and "simno" copied in. Either way 102299
     * is reported; the difference is which bundle carries it back.
     */
    private void excuteDataSmsForSelect() {
        long randomSso = requestBundle.getLong("randomsso");
        int simId = requestBundle.getInt("simno");
        long requestNumber = requestBundle.getLong("reqestNumber");
        Bundle bundle = (Bundle) bundleMap.remove(Long.valueOf(randomSso));

        if (bundle == null) {
            Logger.logDebug("procDataSmsForSelect, mBundleMap is null for key = " + randomSso);
            sendResult(102299, null, 0L);
            return;
        }

        bundle.putLong("reqestNumber", requestNumber);
        requestBundle = bundle;
        requestBundle.putInt("simno", simId);
        sendResult(102299, null, 0L);
    }

    /**
     * Command 17: checks a code for a user and business type; no phone-number check is made here.
     */
    private void verifyCode() {
        String username = requestBundle.getString("username");
        String validCode = requestBundle.getString("validcode");
        String busiType = requestBundle.getString("busitype");
        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");

        ValidateCodeTask task = new ValidateCodeTask(appContext, username, validCode, busiType, appid, traceId);
        task.start(new ValidateCodeCallback(this));
    }

    /**
     * Command 18: same as registerUser, with the code passed in RegisterTask's second code slot.
     */
    private void registerUserBySmsCode() {
        String username = requestBundle.getString("username");
        String password = requestBundle.getString("password");
        String validCode = requestBundle.getString("validcode");

        if (!StringUtil.isPhoneNumber(username)) {
            sendResult(103106, null, 0L);
            return;
        }

        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");

        RegisterTask task = new RegisterTask(appContext, username, password, null, validCode, appid, traceId);
        task.start(new SmsRegisterCallback(this));
    }

    /**
     * Command 19: same as resetPassword, with the code passed in the second code slot.
     */
    private void resetPasswordBySmsCode() {
        String username = requestBundle.getString("username");
        String password = requestBundle.getString("password");
        String validCode = requestBundle.getString("validcode");

        if (!StringUtil.isPhoneNumber(username)) {
            sendResult(103106, null, 0L);
            return;
        }

        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");

        ResetPasswordTask task = new ResetPasswordTask(appContext, username, password, null, validCode, appid, traceId);
        task.start(new SmsResetPasswordCallback(this));
    }

    /**
     * Command 39: get a token on a chosen SIM. "simno" must be 0, 1 or 2, where 0 means the
     * current data SIM. Below API 22, or with a single card (where 2 is refused), it falls back to
     * startGetToken. Example: two cards, simno 2 and current data SIM 1: the current-SIM steps are
     * skipped, SIM 2's cache is tried, and without a cache the dual-SIM SMS login runs on SIM 2.
     */
    private void getAccessTokenBySimId() {
        Logger.logDebug("getAccessTokenBySimId start");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            Logger.logInfo("sdk version below 5.1, using default process...");
            requestBundle.remove("dualSimDefault");
            startGetToken();
            return;
        }

        int simId = requestBundle.getInt("simno");
        Logger.logInfo("specified sim id: " + simId);
        // Any other SIM id is a parameter error, 102203.
        if (simId != 0 && simId != 1 && simId != 2) {
            sendResult(102203, null, 0L);
            return;
        }

        int simCount = GbaSession.getSimCount(appContext);
        Logger.logInfo("sim card count: " + simCount);
        if (simCount <= 0) {
            sendResult(102205, null, 0L);
            return;
        }

        if (simCount < 2) {
            if (simId > 1) {
                sendResult(102203, null, 0L);
                return;
            }
            requestBundle.remove("dualSimDefault");
            startGetToken();
            return;
        }

        // With two cards, 1 and 2 are both valid, so this only refuses ids beyond the card count.
        if (simId > simCount) {
            sendResult(102203, null, 0L);
            return;
        }

        try {
            // The IMSIs come comma-separated and entry simno minus one is the chosen card; for
            // example simno 2 reads the second entry. An unreadable or short list ends in 102201
            // through the catch.
            String allImsi = GbaSession.getAllImsi(appContext);
            if (TextUtils.isEmpty(allImsi)) {
                sendResult(102201, null, 0L);
                return;
            }
            new NetworkOperator(appContext);
            // Only the CMCC card may be chosen unless other operators are allowed.
            if (simId > 0 && !NetworkOperator.isCmcc(allImsi.split(",")[simId - 1]) && !EnvironmentHolder.allowNonCmcc) {
                sendResult(102201, null, 0L);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(102201, null, 0L);
            return;
        }

        String appid = requestBundle.getString("appid");
        String[] appInfo = GbaSession.getAppInfo(appContext, appid);
        if (appInfo == null) {
            Logger.logDebug("appinfo is null.");
            sendResult(102299, null, 0L);
            return;
        }

        String sourceId = appInfo[0];
        String isSipApp = appInfo[1];
        // The app's stored SIP flag replaces the caller's, so tryLoginBySim and sendResult see the
        // registered value.
        requestBundle.remove("issipapp");
        requestBundle.putString("issipapp", isSipApp);
        int currentSimId = GbaSession.getCurrentSimId(appContext);
        String appId = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");

        // For the current data SIM the cached key is tried first, then wap, then wapInWifi; if
        // none starts, the SMS path below runs.
        if (simId == 0 || simId == currentSimId) {
            if (tryLoginBySim(appInfo[0], currentSimId)) {
                return;
            }

            if (AuthStateStore.isWapAvailable(appContext)) {
                requestBundle.remove("simno");
                requestBundle.putInt("simno", currentSimId);
                new NetworkAuthenticator(appContext, isSipApp, appId, currentSimId, traceId)
                        .start(new LoginCallback(this, sourceId, isSipApp, null, "wap"));
                return;
            }

            if (AuthStateStore.isWapInWifiAvailable(appContext)) {
                requestBundle.remove("simno");
                requestBundle.putInt("simno", currentSimId);
                new NetworkAuthenticator(appContext, isSipApp, appId, currentSimId, traceId)
                        .start(new LoginCallback(this, sourceId, isSipApp, null, "wapInWifi"));
                return;
            }
        }

        // 0 is resolved to the SIM that can send data SMS; -1 there means no card can, and 102201
        // is reported.
        if (simId == 0) {
            simId = GbaSession.getDataSmsSimId(appContext);
            if (simId == -1) {
                sendResult(102201, null, 0L);
                return;
            }
            requestBundle.remove("simno");
            requestBundle.putInt("simno", simId);
        }

        if (!tryLoginBySim(appInfo[0], simId)) {
            // SIM ids outside 0 to 2 from getDataSmsSimId end in 102201 instead of an SMS login.
            if (simId >= 0 && simId <= 2) {
                new DualSmsAuth(appContext, isSipApp, appId, traceId)
                        .startWithSim(new LoginCallback(this, sourceId, isSipApp, null, "datasms"), simId);
                return;
            }
            sendResult(102201, null, 0L);
        }
    }

    /**
     * Command 40: asks the server about the given user name; the result comes through
     * QueryUserCallback.
     */
    private void queryUsername() {
        String username = requestBundle.getString("username");
        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");
        QueryUserTask task = new QueryUserTask(appContext, appid, username, traceId);

        task.start(new QueryUserCallback(this));
    }

    /**
     * Command 41: sends the user's "seccode" for verification.
     */
    private void secCodeVerify() {
        String username = requestBundle.getString("username");
        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");
        String seccode = requestBundle.getString("seccode");
        SecCodeVerifyTask task = new SecCodeVerifyTask(appContext, appid, username, seccode, traceId);

        task.start(new SecCodeVerifyCallback(this));
    }

    /**
     * Command 48: sends "seccode" to be set for the user.
     */
    private void secCodeSet() {
        String username = requestBundle.getString("username");
        String appid = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");
        String seccode = requestBundle.getString("seccode");
        SecCodeSetTask task = new SecCodeSetTask(appContext, appid, username, seccode, traceId);

        task.start(new SecCodeSetCallback(this));
    }

    /**
     * Command 2: checks the calling app. If app info is stored, the signature is checked locally.
     * On success, a new-SDK caller has its request requeued as "nextcommandid", and an old-SDK
     * caller gets 102000. With no stored info or a failed local check, the check goes to the
     * server. Without a network that gives 102101.
     */
    private void procAppSignCheck() {
        Logger.logDebug("procAppSignCheck start");
        String appKey = requestBundle.getString("appid");

        String[] resultArrayValues = GbaSession.getAppInfo(appContext, appKey);
        if (resultArrayValues != null) {
            Logger.logDebug("procAppSignCheck, not first login.");
            boolean check = checkAppSign(resultArrayValues[2], resultArrayValues[3]);
            if (check) {
                String sdkVersion = requestBundle.getString("sdkVersion");
                Logger.logDebug("SSO Local sign check success, sdkVersion: " + sdkVersion);

                if (sdkVersion != null && sdkVersion.length() > 0) {
                    Logger.logDebug("++++++++App Sign Check NEW VERSION starting next process");
                    requestBundle.remove("commandid");
                    // getInt gives 0 when "nextcommandid" is absent, and command 0 then ends in
                    // processCommand's default 102299.
                    requestBundle.putInt("commandid", requestBundle.getInt("nextcommandid"));
                    if (callback != null) {
                        addPacket(requestBundle, callback);
                    } else {
                        addSimplePacket(requestBundle, simpleCallback);
                    }

                    // Requeuing sends no result, so processing is cleared here to let the run loop
                    // take the requeued packet.
                    processing = false;
                } else {
                    Logger.logDebug("++++++++App Sign Check OLD VERSION starting callback");
                    sendResult(102000, null, 0L);
                }
                return;
            }

            Logger.logDebug("procAppSignCheck, loacl app check sign failed, go network check.");
        }

        Logger.logDebug("procAppSignCheck, first login.");
        boolean hasNet = GbaSession.isNetworkAvailable(appContext);
        if (!hasNet) {
            Logger.logDebug("procAppSignCheck, network unavailable.");
            sendResult(102101, null, 0L);
        } else {
            String appSign = null;
            // For app keys not 8 or 32 characters long, the hex signature of this host package is
            // sent. For those two lengths the signature is left null.
            if (appKey.length() != 8 && appKey.length() != 32) {
                byte[] signByte = GbaSession.getSignature(appContext, appContext.getPackageName());
                if (signByte == null) {
                    Logger.logDebug("checkAppSign, signByte is null.");
                    sendResult(102202, null, 0L);
                    return;
                }
                appSign = GbaSession.signToHex(signByte);
            }
            String traceId = requestBundle.getString("traceid");
            AppSignCheckTask task = new AppSignCheckTask(appContext, appKey, appSign, traceId);
            final String tempAppKey = appKey;
            // The server's answer comes back through SignCheckCallback, which keeps the app key;
            // processing stays set until then.
            task.start(new SignCheckCallback(this, tempAppKey));
        }
    }
}
