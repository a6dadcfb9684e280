package com.cmcc.sso.sdk.auth;

import android.content.Context;

/**
 * The calls of the SSO SDK (AuthnHelper hands them to the implementation in use).
 */
public interface IAuthHelper {
    void init(Context context);

    void setDefaultUI(boolean isDefaultUI);

    /**
     * Calls taking a TokenListener report their result through it as a JSON object; see
     * TokenListener for resultCode.
     */
    void getAccessToken(String appId, String appKey, String username, String loginType, TokenListener listener);

    void getAppPassword(String appId, String appKey, String username, String loginType, TokenListener listener);

    void getAppPasswordWithoutCache(String appId, String appKey, String username, String loginType, TokenListener listener);

    /**
     * The ByCondition variants take the same arguments as the plain calls plus simNumber.
     */
    void getAccessTokenByCondition(String appId, String appKey, int simNumber, String username, String loginType, TokenListener listener);

    void getAppPasswordByCondition(String appId, String appKey, int simNumber, String username, String loginType, TokenListener listener);

    void changeAccount(String appId, TokenListener listener);

    void getAccountList(String appId, String appKey, TokenListener listener);

    void cleanSSO(TokenListener listener);

    void getSmsCode(String appId, String appKey, String expando, String tel, TokenListener listener);

    void checkSmsCode(String appId, String appKey, String expando, String mobile, String smsCode, TokenListener listener);

    void selectSimLogin(int simNumber, long defaultSelectTime, TokenListener listener);

    void registerUser(String appId, String appKey, String password, String tel, String smsCode, TokenListener listener);

    void registerForRandom(String appId, String appKey, String expando, String tel, String code, TokenListener listener);

    void resetPassword(String appId, String appKey, String password, String tel, String smsCode, TokenListener listener);

    void resetPwdForRandom(String appId, String appKey, String expando, String tel, String code, TokenListener listener);

    void changePassword(String appId, String appKey, String oldPassword, String newPassword, String expando, TokenListener listener);

    /**
     * One URL is kept per SIM operator code.
     */
    void setConnectUrl(String simOperatorCode, String url);

    void checkNewVersion(TokenListener listener);

    void getSimInfo(String appId, String appKey, TokenListener listener);

    void sendMessage(String appId, String appKey, String message, String toMobile, int simNumber, TokenListener listener);

    void dial(String appId, String appKey, String toMobile, int simNumber, TokenListener listener);

    void disableLog();

    void enableLog(boolean enable);

    /**
     * The BySimId variants take an int simId in place of username and loginType.
     */
    void getAccessTokenBySimId(String appId, String appKey, int simId, TokenListener listener);

    void getAppPasswordBySimId(String appId, String appKey, int simId, TokenListener listener);

    void disableWapInWifi();

    void openSecurityCodeActivity(String appId, String appKey, String username, TokenListener listener);

    void operateSecurityCode(String appId, String appKey, String authKey, String securityCode, String settingType, TokenListener listener);
}
