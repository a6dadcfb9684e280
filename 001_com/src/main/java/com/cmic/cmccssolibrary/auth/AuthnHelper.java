/*
 * Forwards each IAuthnHelper call to a login SDK implementation that DynamicLoader loads at
 * runtime, and keeps one process-wide instance of itself. The constructor loads the SDK's
 * AuthnHelper class by reflection. It gets that class's instance through its static
 * getInstance(Context) and reads its public SDK_VERSION field. If loading fails, the delegate
 * stays null and each method falls back: methods taking a listener report failure to it with a
 * JSON object, getTimeOut returns -1, and the rest do nothing.
 */
package com.cmic.cmccssolibrary.auth;

import android.content.Context;

import com.cmic.cmccssolibrary.util.DebugLog;
import com.cmic.cmccssolibrary.dynamic.DynamicLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 登录授权类
 */
public class AuthnHelper implements IAuthnHelper {

    /**
     * Null when dynamic loading or reflection failed, which is why every forwarding method checks
     * it first.
     */
    private IAuthnHelper delegate;
    private static AuthnHelper instance;
    private String coreSdkVersion;

    private AuthnHelper(Context context) {
        if (null == delegate) {
            try {
                // loadSdkClass returns null when the SDK files were not resolved. The getMethod
                // call below then throws NullPointerException, which the catch absorbs.
                Class clazz = new DynamicLoader(context).loadSdkClass("com.cmic.sso.sdk.auth.AuthnHelper");
                Method getInstanceMethod = clazz.getMethod("getInstance", Context.class);
                // The method is static, so the receiver is null. The result must implement this
                // library's IAuthnHelper, or the cast throws and delegate stays unset.
                delegate = (IAuthnHelper) getInstanceMethod.invoke(null, context);
                // This is read after delegate is assigned, so a missing SDK_VERSION field leaves a
                // working delegate with a null version.
                Field versionField = clazz.getField("SDK_VERSION");
                coreSdkVersion = (String) versionField.get(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCoreSdkVersion() {
        return coreSdkVersion;
    }

    /**
     * Only the first call's Context builds the instance and later arguments are ignored. A failed
     * load is never retried, because the failed instance is kept.
     */
    public static AuthnHelper getInstance(final Context context) {
        if (null == instance) {
            synchronized (AuthnHelper.class) {
                if (null == instance) {
                    instance = new AuthnHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void init(String appid, String appkey) {
        if (null != delegate) {
            delegate.init(appid, appkey);
        }
    }

    @Override
    public void init(String appid, String appkey, boolean isOpenTrace) {
        if (null != delegate) {
            delegate.init(appid, appkey, isOpenTrace);
        }
    }

    @Override
    public void getSimInfo(TokenListener listener) {
        if (null != delegate) {
            delegate.getSimInfo(listener);
        } else {
            callbackLoadFailure(listener);
        }
    }

    @Override
    public void umcLoginPre(int authType, TokenListener mListener) {
        if (null != delegate) {
            delegate.umcLoginPre(authType, mListener);
        } else {
            callbackLoadFailure(mListener);
        }
    }

    @Override
    public void getTokenImp(String phone, TokenListener mListener) {
        if (null != delegate) {
            delegate.getTokenImp(phone, mListener);
        } else {
            callbackLoadFailure(mListener);
        }
    }

    @Override
    public void sendSMS(String tel, TokenListener mListener) {
        if (null != delegate) {
            delegate.sendSMS(tel, mListener);
        } else {
            callbackLoadFailure(mListener);
        }
    }

    @Override
    public void getTokenSms(String token, String SMSVerifyCode, TokenListener mListener) {
        if (null != delegate) {
            delegate.getTokenSms(token, SMSVerifyCode, mListener);
        } else {
            callbackLoadFailure(mListener);
        }
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        DebugLog.setEnabled(true);
        if (null != delegate) {
            delegate.setDebugMode(isDebugMode);
        }
    }

    @Override
    public void clearChache() {
        if (null != delegate) {
            delegate.clearChache();
        }
    }

    @Override
    public int getTimeOut() {
        if (null != delegate) {
            return delegate.getTimeOut();
        }
        // -1 signals that no SDK is loaded.
        return -1;
    }

    @Override
    public void setTimeOut(int timeOut) {
        if (null != delegate) {
            delegate.setTimeOut(timeOut);
        }
    }

    /**
     * Gives the caller a completion callback even when no SDK is loaded, carrying only a des
     * message, so code waiting on onGetTokenComplete still hears back.
     */
    private void callbackLoadFailure(TokenListener listener) {
        if (null != listener) {
            JSONObject object = new JSONObject();
            try {
                object.put("des", "动态加载失败");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onGetTokenComplete(object);
        }
    }
}
