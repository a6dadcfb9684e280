// Stand-in for the operator's quick-login core com.cmic.sso.sdk.auth.AuthnHelper, a sign-in service that no
// registry serves. On a phone com.cmic.cmccssolibrary's DynamicLoader finds the core in the asset
// quick_login_android_*.jar and loads it; here that asset holds no classes the platform's loader can read, so the
// class comes from the app's own loader. Plain stand-in written from the wrapper's calls (IAuthnHelper): it asks the
// sign-on server (http://sso.example/quicklogin/..., the server replacement's SignOn) and hands each answer to the
// listener on a thread of its own as the callers read it: resultCode (103000 on success), des, and for a login the
// token and msisdn.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cmic.cmccssolibrary.auth.IAuthnHelper;
import com.cmic.cmccssolibrary.auth.TokenListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AuthnHelper implements IAuthnHelper {
    public static final String SDK_VERSION = "quick_login_android_stand-in_1.0";
    private static final String SERVER = "http://sso.example/quicklogin/";
    private static AuthnHelper instance;

    private final Context context;
    private int timeOut = 8000;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    @Override
    public void init(String appid, String appkey) {
    }

    @Override
    public void init(String appid, String appkey, boolean isOpenTrace) {
    }

    /** The SIM of the phone: ready or not, its operator. */
    @Override
    public void getSimInfo(final TokenListener listener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final JSONObject result = new JSONObject();
        try {
            boolean ready = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
            result.put("resultCode", ready ? 103000 : 200002);
            result.put("des", ready ? "SIM ready" : "no SIM");
            if (ready) {
                result.put("operator", tm.getSimOperator());
            }
        } catch (Exception e) {
            // a JSON key is never null
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(result);
            }
        }).start();
    }

    @Override
    public void umcLoginPre(int authType, TokenListener listener) {
        getSimInfo(listener);
    }

    /** Login with the SIM: the network knows the number of the phone's SIM (its IMSI). */
    @Override
    public void getTokenImp(String phone, TokenListener listener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm == null ? null : tm.getSubscriberId();
        ask("sim", "imsi=" + encode(imsi) + "&phone=" + encode(phone), listener);
    }

    @Override
    public void sendSMS(String tel, TokenListener listener) {
        ask("sms", "phone=" + encode(tel), listener);
    }

    @Override
    public void getTokenSms(String phone, String smsVerifyCode, TokenListener listener) {
        ask("token", "phone=" + encode(phone) + "&code=" + encode(smsVerifyCode), listener);
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
    }

    @Override
    public void clearChache() {
        // nothing is cached: each login asks the server
    }

    @Override
    public int getTimeOut() {
        return timeOut;
    }

    @Override
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Posts the form to the sign-on server on a thread of its own; a failure to reach it answers 102102. */
    private void ask(final String path, final String form, final TokenListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
                    c.setConnectTimeout(timeOut);
                    c.setReadTimeout(timeOut);
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = c.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    result = new JSONObject(body.toString("UTF-8"));
                } catch (Exception e) {
                    result = new JSONObject();
                    try {
                        result.put("resultCode", 102102);
                        result.put("des", "network error");
                    } catch (Exception ignored) {
                        // a JSON key is never null
                    }
                }
                listener.onGetTokenComplete(result);
            }
        }).start();
    }
}
