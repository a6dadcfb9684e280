/*
 * Logs in through the mobile gateway by getting a phone-number token from AuthnHelper, then either
 * reporting it or falling back to a verification page. startGatewayLogin reads the UMC app id, key
 * and optional phone number from the callback held by CallbackHolder and picks one of two token
 * fetchers. Each fetcher blocks its caller on a CountDownLatch until the SDK listener fires. With
 * a token it builds a report request whose listener redirects on both completion and error;
 * without one it redirects at once. Results reach the caller only through LoginCallback.
 */
package com.evledex.scanlib.module.login.umc;

import android.content.Context;
import android.util.Log;

import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.cmcc.sso.sdk.auth.TokenListener;
import com.evledex.scanlib.core.CallbackHolder;
import com.evledex.scanlib.core.ScanRequestManager;
import com.evledex.scanlib.core.ServerConfig;
import com.evledex.scanlib.data.bean.ScanGatewayLoginParam;
import com.evledex.scanlib.interfaces.callback.IGetScanParamCallback;
import com.evledex.scanlib.task.Request2;
import com.evledex.scanlib.task.RequestListener;
import com.evledex.scanlib.request.task.BaseScanRequest;
import com.evledex.scanlib.request.task.ReportTokenRequest;
import com.evledex.scanlib.util.LogUtil2;
import com.evledex.scanlib.util.StringCipher;
import com.evledex.scanlib.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * 移动网关登录辅助类
 *
 */
public class UmcLoginHandler {
    /**
     * Its application context builds each AuthnHelper; the context itself feeds ServerConfig,
     * StringCipher and ScanRequestManager.
     */
    private Context context;
    /**
     * May be null; every use checks it, so results are dropped silently when no callback was
     * given.
     */
    private LoginCallback loginCallback;

    public UmcLoginHandler(Context context, LoginCallback loginCallback) {
        this.context = context;
        this.loginCallback = loginCallback;
    }

    /**
     * Asks the SDK for a token for the device's own number. Returns a map with token, msisdn and
     * simFlag "0" on result code 102000, or an empty map on any other code, an SDK exception or an
     * interrupted wait.
     */
    private Map<String, String> getUmcAccessToken(final String appId, final String appKey) {
        Log.d("getUmcAccessToken", "start get token...");
        final Map<String, String> tokenMap = new HashMap<>();
        // One count, released by the listener or, if the SDK call throws, by the catch block; the
        // caller waits on it so the asynchronous answer can be returned synchronously, and it
        // makes the listener's writes to tokenMap visible after await.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            AuthnHelper authnHelper = new AuthnHelper(context.getApplicationContext());
            // A null phone number requests a token for the number of the SIM in this device.
            authnHelper.getAccessToken(appId, appKey, null, "wap", new TokenListener() {
                @Override
                public void onGetTokenComplete(JSONObject jobj) {
                    // A missing resultCode reads as -1 and counts as failure; only 102000 fills
                    // the map.
                    int resultCode = jobj.optInt("resultCode", -1);
                    if (resultCode == 102000) {
                        LogUtil2.info("获取本机号码token成功");
                        String token = jobj.optString("token", null);
                        // msisdn may be absent; that is logged as a warning, but the value is
                        // still stored, possibly as null.
                        String msisdn = jobj.optString("msisdn", null);
                        if (StringUtil.isEmpty(msisdn)) {
                            LogUtil2.warn("msisdn is not found,请确认统一认证SDK版本为3.2.0 +");
                        }
                        tokenMap.put("token", token);
                        tokenMap.put("msisdn", msisdn);
                        // "0" marks the token as belonging to this device's own number.
                        tokenMap.put("simFlag", "0");
                    } else {
                        LogUtil2.info("获取本机号码token失败");
                    }
                    // Counted down on both branches so the waiting caller resumes even when the
                    // SDK reports failure.
                    latch.countDown();
                }
            });
        } catch (Throwable e) {
            LogUtil2.errorThrowable(e);
            // Without this, a throw from the SDK before the listener runs would leave await
            // waiting with no release.
            latch.countDown();
        }
        try {
            // Blocks with no timeout until the latch opens; on interruption the map is returned as
            // it stands, possibly empty.
            latch.await();
        } catch (InterruptedException e) {
            LogUtil2.warn(e.toString());
        }
        return tokenMap;
    }

    /**
     * Appends appId from ServerConfig and platform=Android with an ampersand, so verifyUrl is
     * expected to carry a query already; for example, verify?s=1 with app id A becomes
     * verify?s=1&appId=A&platform=Android.
     */
    private void handleLoginVerify(String verifyUrl) {
        LogUtil2.info("dealLoginVerify is called");
        String newUrl = String.format("%s&appId=%s&platform=Android", verifyUrl,
                ServerConfig.getInstance(context).getAppId());
        if (loginCallback != null) {
            loginCallback.onRedirectUrl(newUrl);
        }
    }

    /**
     * 上报登录请求的相关数据
     */
    private void reportSceneLogin(final String verifyUrl, String sceneId, String uuid, String simFlag, String token, String msisdn) {
        LogUtil2.info("getaway login scene report token");
        // Both completion and error open the verification page, so a failed token report still
        // lets the user log in through H5.
        RequestListener listener = new RequestListener() {
            @Override
            public void onComplete(Request2 currentRequest) {
                handleLoginVerify(verifyUrl);
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                // 触发加载H5页面进行登录
                handleLoginVerify(verifyUrl);
            }
        };
        // The msisdn is ciphered into phoneMask and sent next to the plain msisdn; a null msisdn
        // is passed to StringCipher as is.
        String phoneMask = StringCipher.cipher(context, msisdn);
        ReportTokenRequest request = ScanRequestManager.getInstance(context).reportTokenWithGatewayLogin(
                sceneId, uuid, simFlag, token, msisdn, phoneMask, listener);
        // The built request is handed to the caller through the callback rather than returned.
        if (loginCallback != null) {
            loginCallback.onLoginResult(request);
        }
    }

    /***
     * 移动网关 手机号模式取号
     * 使用用户的手机号参数，通过统一认证SDK获取token
     *
     * @param appId 统一认证的APPID
     * @param appKey 统一认证的APPKEY
     * @param phoneNumber 希望进行取号的手机号码
     */
    private Map<String, String> getUmcTokenByUserName(final String appId, final String appKey, final String phoneNumber) {
        // Tries a token for the given number first and, if that does not match this device,
        // fetches the device's own number instead. Returns the map with simFlag "0" or "1", or an
        // empty map on failure.
        Log.d("getUmcTokenByUserName", "start get token...");
        final Map<String, String> tokenMap = new HashMap<>();
        // Same single-count latch as in getUmcAccessToken, but which listener releases it depends
        // on whether the fallback runs.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            final AuthnHelper mAuthnHelper = new AuthnHelper(context.getApplicationContext());
            mAuthnHelper.getAccessToken(appId, appKey, phoneNumber, "wap", new TokenListener() {
                @Override
                public void onGetTokenComplete(JSONObject jobj) {
                    int resultCode = jobj.optInt("resultCode", -1);
                    // A missing simId reads as -1; a non-negative simId together with 102000 is
                    // taken to mean the number matches a SIM in this device.
                    int simId = jobj.optInt("simId", -1);
                    /*
                     * 判断获取token的用户手机号码是否与本机号码一致。
                     * 若不一致，则重新获取本机号码的token。
                     */
                    if (resultCode == 102000 && simId >= 0) {
                        LogUtil2.info("获取token的用户手机号码与本机号码一致，获取token成功");
                        String token = jobj.optString("token", null);
                        String msisdn = jobj.optString("msisdn", null);
                        if (StringUtil.isEmpty(msisdn)) {
                            LogUtil2.warn("msisdn is not found,请确认统一认证SDK版本为3.2.0 +");
                        }
                        tokenMap.put("token", token);
                        tokenMap.put("msisdn", msisdn);
                        tokenMap.put("simFlag", "0");
                        // Released here only on the matching path; the other path releases inside
                        // the nested listener.
                        latch.countDown();
                    } else {
                        LogUtil2.info("获取token的用户与本机号码不一致，重新获取本机号码");
                        // No countdown before this call, because releasing now would let await
                        // return an empty map before the fallback token arrives.
                        mAuthnHelper.getAccessToken(appId, appKey, null, "wap", new TokenListener() {
                            @Override
                            public void onGetTokenComplete(JSONObject jobj) {
                                int resultCode = jobj.optInt("resultCode", -1);
                                if (resultCode == 102000) {
                                    LogUtil2.info("获取本机号码token成功");
                                    String token = jobj.optString("token", null);
                                    String msisdn = jobj.optString("msisdn", null);
                                    if (StringUtil.isEmpty(msisdn)) {
                                        LogUtil2.warn("msisdn is not found,请确认统一认证SDK版本为3.2.0 +");
                                    }
                                    tokenMap.put("token", token);
                                    tokenMap.put("msisdn", msisdn);
                                    // "1" records that the supplied number was not this device's
                                    // number, even though the token is for the device's own
                                    // number.
                                    tokenMap.put("simFlag", "1");
                                } else {
                                    LogUtil2.info("获取本机号码token失败");
                                }
                                // Reached on both fallback outcomes, so the caller resumes with
                                // either the own-number token or an empty map.
                                latch.countDown();
                            }
                        });
                    }
                }
            });
        } catch (Throwable e) {
            LogUtil2.errorThrowable(e);
            latch.countDown();
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            LogUtil2.warn(e.toString());
        }
        return tokenMap;
    }

    /**
     * 移动网关登录相关操作
     *
     * @param verifyUrl 认证页面地址
     */
    public void startGatewayLogin(final String verifyUrl, String sceneId, String uuid) {
        // Blocks the calling thread on one of the token fetchers, then either reports the token or
        // redirects; the outcome arrives only through loginCallback.
        Map<String, String> map;
        // 获取手机相关信息
        IGetScanParamCallback scanParamCallback = CallbackHolder.getInstance().getScanParamCallback();
        LogUtil2.info("getScanGatewayLoginParam will invoke");
        ScanGatewayLoginParam scanGatewayLoginParam = null;
        // With no callback or no gateway parameters, appId, appKey and phone number stay null and
        // are passed to the SDK as null.
        if (scanParamCallback != null) {
            scanGatewayLoginParam = scanParamCallback.getScanGatewayLoginParam();
        }
        LogUtil2.info("getScanGatewayLoginParam:" + (scanGatewayLoginParam != null ? scanGatewayLoginParam.toString() : null));

        String phoneNumber = null;
        String umcAppId = null;
        String umcAppKey = null;
        if (scanGatewayLoginParam != null) {
            phoneNumber = scanGatewayLoginParam.getPhoneNumber();
            umcAppId = scanGatewayLoginParam.getUmcAppId();
            umcAppKey = scanGatewayLoginParam.getUmcAppKey();
        }
        // A null or empty phone number selects the own-number fetch; any other value goes through
        // the match-then-fallback path.
        if (StringUtil.isEmpty(phoneNumber)) {
            LogUtil2.info("phoneNumber is null or empty");
            map = getUmcAccessToken(umcAppId, umcAppKey);
        } else {
            LogUtil2.info("phoneNumber:" + phoneNumber);
            map = getUmcTokenByUserName(umcAppId, umcAppKey, phoneNumber);
        }

        String token = map.get("token");
        String msisdn = map.get("msisdn");
        // An empty map yields a null token here, so every fetch failure lands on the H5
        // verification page instead of a report.
        if (StringUtil.isEmpty(token)) {
            LogUtil2.info("调用统一认证SDK获取Token失败,加载认证页面尝试进行H5取号");
            handleLoginVerify(verifyUrl);
        } else {
            reportSceneLogin(verifyUrl, sceneId, uuid, map.get("simFlag"), token, msisdn);
        }
    }

    /**
     * Receives either the token report request or the verification URL built by handleLoginVerify;
     * with a token, the request comes from reportSceneLogin and the URL from its request listener.
     */
    public interface LoginCallback {
        /**
         * 登录结果
         */
        void onLoginResult(BaseScanRequest request);

        /**
         * 登录认证地址
         */
        void onRedirectUrl(String url);
    }
}
