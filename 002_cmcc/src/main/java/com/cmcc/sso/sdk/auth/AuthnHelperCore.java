package com.cmcc.sso.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcc.sso.address.ServerAddress;
import com.cmcc.sso.auth.AuthStateStore;
import com.cmcc.sso.service.ISsoService;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.util.HashUtil;
import com.cmcc.sso.util.Logger;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The SDK's client: each call becomes a request bundle (app sign check first, then the command)
 * that goes to the SSO service of this app over its binder; the result comes back on the main
 * thread to the call's TokenListener. One request runs at a time; a request that gets no answer
 * within 60 s ends with 102302.
 */
public class AuthnHelperCore implements IAuthHelper {

    static final long REQUEST_TIMEOUT_MS = 60000L;
    private static final AtomicLong REQUEST_COUNTER = new AtomicLong(System.currentTimeMillis() % 100000);

    final Context context;
    final String packageName;
    volatile long currentRequestNumber = -1;
    SsoServiceConnection serviceConnection;
    volatile ISsoService ssoService;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AuthnCallback authnCallback = new AuthnCallback(this);
    private TokenListener pendingListener;
    private Timer timer;
    private String lastPassId;

    /** Result path when the request ran in this process without the service. */
    final SimpleQuickHttpRequest.Callback quickHttpCallback = new SimpleQuickHttpRequest.Callback() {
        @Override
        public void callback(Bundle result) {
            if (result.getLong("reqestNumber") != currentRequestNumber) {
                Logger.warn("quick request callback with invalid request number, ignored");
                return;
            }
            currentRequestNumber = -1;
            handleCallback(result);
        }
    };

    public AuthnHelperCore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.packageName = this.context.getPackageName();
    }

    // ------------------------------------------------------------------ request path

    private Bundle newRequest(String appId, String appKey, int command) {
        Bundle b = new Bundle();
        b.putInt("commandid", 2);
        b.putInt("nextcommandid", command);
        b.putString("appid", appId);
        b.putString("appkey", appKey);
        b.putString("packagename", packageName);
        b.putString("traceid", HashUtil.hash(System.nanoTime() + ":" + appId));
        return b;
    }

    /** The channel filter the core takes for a login type. */
    static String loginTypeFilter(String loginType) {
        if (TextUtils.isEmpty(loginType) || "default".equals(loginType)) {
            return "gba,wap,wapInWifi,datasms,mannal";
        }
        if ("wap".equals(loginType)) {
            return "gba,wap,wapInWifi,datasms";
        }
        return loginType;
    }

    private void send(Bundle params, TokenListener listener) {
        if (listener == null) {
            Logger.error("listener is null, request dropped");
            return;
        }
        executor.execute(new AuthRequestTask(this, params, listener));
    }

    synchronized void startRequest(TokenRequest request) {
        if (currentRequestNumber != -1) {
            Logger.warn("another request is running");
            notifyTo(request.listener, 102204);
            return;
        }
        long number = REQUEST_COUNTER.incrementAndGet();
        request.params.putLong("reqestNumber", number);
        currentRequestNumber = number;
        pendingListener = request.listener;
        timer = new Timer();
        timer.schedule(new TimeoutTask(this), REQUEST_TIMEOUT_MS);
        if (ssoService != null) {
            requestService(request.params);
        } else {
            new ServiceBindTask(this, request.params).run();
        }
    }

    void requestService(Bundle params) {
        try {
            ssoService.request(params, authnCallback);
        } catch (Exception e) {
            Logger.error("request sso service failed: " + e.getClass().getName());
            ssoService = null;
            notifyError(102302);
        }
    }

    synchronized void stopRequest() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** The service's result: all its fields go to the listener as JSON. */
    void handleCallback(Bundle bundle) {
        stopRequest();
        JSONObject result = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null && !(value instanceof Bundle)) {
                    result.put(key, value);
                }
            }
        } catch (Exception e) {
            Logger.error(e.getClass().getName());
        }
        if (bundle.getInt("resultCode") == 102000 && !TextUtils.isEmpty(bundle.getString("passid"))) {
            lastPassId = bundle.getString("passid");
        }
        TokenListener l = takeListener();
        if (l != null) {
            mainHandler.post(new TokenSuccessTask(this, l, result));
        }
    }

    void notifyError(int resultCode) {
        stopRequest();
        currentRequestNumber = -1;
        notifyTo(takeListener(), resultCode);
    }

    private void notifyTo(TokenListener l, int resultCode) {
        if (l == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
            String text = ResString.getResultString(resultCode);
            result.put("resultString", text == null ? String.valueOf(resultCode) : text);
        } catch (Exception e) {
            Logger.error(e.getClass().getName());
        }
        mainHandler.post(new TokenNotifyTask(this, l, result));
    }

    private synchronized TokenListener takeListener() {
        TokenListener l = pendingListener;
        pendingListener = null;
        return l;
    }

    // ------------------------------------------------------------------ calls

    @Override
    public void init(Context context) {
        Logger.info("sso core helper ready");
    }

    @Override
    public void setDefaultUI(boolean isDefaultUI) {
        Logger.info("default ui: " + isDefaultUI);
    }

    private void login(String appId, String appKey, String username, String loginType, String isSipApp,
                       TokenListener listener) {
        Bundle b = newRequest(appId, appKey, 3);
        b.putString("username", username);
        b.putString("logintype", loginTypeFilter(loginType));
        b.putString("issipapp", isSipApp);
        send(b, listener);
    }

    @Override
    public void getAccessToken(String appId, String appKey, String username, String loginType, TokenListener listener) {
        login(appId, appKey, username, loginType, "1", listener);
    }

    @Override
    public void getAppPassword(String appId, String appKey, String username, String loginType, TokenListener listener) {
        login(appId, appKey, username, loginType, "2", listener);
    }

    @Override
    public void getAppPasswordWithoutCache(String appId, String appKey, String username, String loginType, TokenListener listener) {
        login(appId, appKey, username, loginType, "2", listener);
    }

    private void loginBySim(String appId, String appKey, int simId, String username, String loginType,
                            String isSipApp, TokenListener listener) {
        Bundle b = newRequest(appId, appKey, 39);
        b.putInt("simno", simId);
        b.putBoolean("dualSimDefault", true);
        b.putString("username", username);
        b.putString("logintype", loginTypeFilter(loginType));
        b.putString("issipapp", isSipApp);
        send(b, listener);
    }

    @Override
    public void getAccessTokenByCondition(String appId, String appKey, int simNumber, String username, String loginType, TokenListener listener) {
        loginBySim(appId, appKey, simNumber, username, loginType, "1", listener);
    }

    @Override
    public void getAppPasswordByCondition(String appId, String appKey, int simNumber, String username, String loginType, TokenListener listener) {
        loginBySim(appId, appKey, simNumber, username, loginType, "2", listener);
    }

    @Override
    public void getAccessTokenBySimId(String appId, String appKey, int simId, TokenListener listener) {
        loginBySim(appId, appKey, simId, null, "default", "1", listener);
    }

    @Override
    public void getAppPasswordBySimId(String appId, String appKey, int simId, TokenListener listener) {
        loginBySim(appId, appKey, simId, null, "default", "2", listener);
    }

    @Override
    public void changeAccount(String appId, TokenListener listener) {
        Bundle b = newRequest(appId, null, 7);
        send(b, listener);
    }

    @Override
    public void getAccountList(String appId, String appKey, TokenListener listener) {
        send(newRequest(appId, appKey, 7), listener);
    }

    @Override
    public void cleanSSO(TokenListener listener) {
        Bundle b = newRequest(null, null, 9);
        b.putInt("commandid", 9);
        b.putString("passid", lastPassId);
        send(b, listener);
    }

    @Override
    public void getSmsCode(String appId, String appKey, String expando, String tel, TokenListener listener) {
        Bundle b = newRequest(appId, appKey, 13);
        b.putString("username", tel);
        b.putString("busitype", expando);
        send(b, listener);
    }

    @Override
    public void checkSmsCode(String appId, String appKey, String expando, String mobile, String smsCode, TokenListener listener) {
        Bundle b = newRequest(appId, appKey, 17);
        b.putString("username", mobile);
        b.putString("busitype", expando);
        b.putString("validcode", smsCode);
        send(b, listener);
    }

    @Override
    public void selectSimLogin(int simNumber, long defaultSelectTime, TokenListener listener) {
        Bundle b = newRequest(null, null, 16);
        b.putInt("commandid", 16);
        b.putInt("simno", simNumber);
        b.putLong("randomsso", defaultSelectTime);
        send(b, listener);
    }

    private void account(String appId, String appKey, int command, String tel, String password, String code,
                         TokenListener listener) {
        Bundle b = newRequest(appId, appKey, command);
        b.putString("username", tel);
        b.putString("password", password);
        b.putString("validcode", code);
        send(b, listener);
    }

    @Override
    public void registerUser(String appId, String appKey, String password, String tel, String smsCode, TokenListener listener) {
        account(appId, appKey, 10, tel, password, smsCode, listener);
    }

    @Override
    public void registerForRandom(String appId, String appKey, String expando, String tel, String code, TokenListener listener) {
        account(appId, appKey, 18, tel, expando, code, listener);
    }

    @Override
    public void resetPassword(String appId, String appKey, String password, String tel, String smsCode, TokenListener listener) {
        account(appId, appKey, 11, tel, password, smsCode, listener);
    }

    @Override
    public void resetPwdForRandom(String appId, String appKey, String expando, String tel, String code, TokenListener listener) {
        account(appId, appKey, 19, tel, expando, code, listener);
    }

    @Override
    public void changePassword(String appId, String appKey, String oldPassword, String newPassword, String expando, TokenListener listener) {
        Bundle b = newRequest(appId, appKey, 12);
        b.putString("username", expando);
        b.putString("password", oldPassword);
        b.putString("newpassword", newPassword);
        send(b, listener);
    }

    /** Points the SSO core at another server address. */
    @Override
    public void setConnectUrl(String simOperatorCode, String url) {
        Logger.info("connect url set for " + simOperatorCode);
        ServerAddress.setBaseUrl(url);
    }

    @Override
    public void checkNewVersion(TokenListener listener) {
        notifyTo(listener, 102299);
    }

    @Override
    public void getSimInfo(String appId, String appKey, TokenListener listener) {
        send(newRequest(appId, appKey, 36), listener);
    }

    @Override
    public void sendMessage(String appId, String appKey, String message, String toMobile, int simNumber, TokenListener listener) {
        send(newRequest(appId, appKey, 37), listener);
    }

    @Override
    public void dial(String appId, String appKey, String toMobile, int simNumber, TokenListener listener) {
        send(newRequest(appId, appKey, 38), listener);
    }

    @Override
    public void disableLog() {
        Logger.disableLog();
    }

    @Override
    public void enableLog(boolean enable) {
        if (enable) {
            Logger.enableLog();
        } else {
            Logger.disableLog();
        }
    }

    @Override
    public void disableWapInWifi() {
        AuthStateStore.setWapInWifiDisabled(context, true);
    }

    @Override
    public void openSecurityCodeActivity(String appId, String appKey, String username, TokenListener listener) {
        Bundle b = newRequest(appId, appKey, 40);
        b.putString("username", username);
        send(b, listener);
    }

    @Override
    public void operateSecurityCode(String appId, String appKey, String authKey, String securityCode,
                                    String settingType, TokenListener listener) {
        Bundle b = newRequest(appId, appKey, "0".equals(settingType) ? 48 : 41);
        b.putString("username", authKey);
        b.putString("seccode", securityCode);
        send(b, listener);
    }
}
