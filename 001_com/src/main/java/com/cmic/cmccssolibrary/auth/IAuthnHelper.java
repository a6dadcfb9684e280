package com.cmic.cmccssolibrary.auth;

/**
 * The calls of the quick-login SDK, done by the core loaded at run time.
 */
public interface IAuthnHelper {
    void init(String appid, String appkey);

    void init(String appid, String appkey, boolean isOpenTrace);

    /**
     * Results arrive through the cmic TokenListener, not the one in com.cmcc.sso.sdk.auth.
     */
    void getSimInfo(TokenListener listener);

    void umcLoginPre(int authType, TokenListener listener);

    void getTokenImp(String phone, TokenListener listener);

    void sendSMS(String tel, TokenListener listener);

    void getTokenSms(String token, String smsVerifyCode, TokenListener listener);

    void setDebugMode(boolean isDebugMode);

    void clearChache();

    int getTimeOut();

    void setTimeOut(int timeOut);
}
