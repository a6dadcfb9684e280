package com.iflytek.common.telephony.impl;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.log.LogUtil;
import com.iflytek.common.telephony.BliConstant;
import com.iflytek.common.telephony.data.TelephonyCredits;
import com.iflytek.common.telephony.data.TelephonyErrorCode;
import com.iflytek.common.telephony.data.TelephonyFee;
import com.iflytek.common.telephony.data.TelephonyFlow;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Sends a telephony query (1001 fee, 1002 flow, 1003 credits, ...) as a JSON POST to the open-API
 * address and hands the parsed answer to the ResultCallback, one request after the other on a
 * worker thread.
 * Request: {"cmd":type,"caller":..,"appkey":..,"appsecret":..,"productcode":..,"channel":..,
 * "version":..,"param":{..}}; answer: {"retcode":"000000","desc":..,"result":{..}}.
 */
public final class BusinessRequester {

    private static final String TAG = "BusinessRequester";
    /**
     * Applied to the connect and to the reads separately.
     */
    private static final int TIMEOUT = 20 * 1000;

    private final Context mContext;
    private final ResultCallback mCallback;
    /**
     * One thread, so requests run in the order request() was called. Callbacks arrive on this
     * thread.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * The first id is 1. Each request adds one, so 0 is never returned.
     */
    private final AtomicLong mRequestId = new AtomicLong();
    private String mUrl = BliConstant.BASE_URL;
    private String mAppKey;
    private String mAppSecret;

    public BusinessRequester(Context context, ResultCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * An empty url keeps the open-API address of BliConstant.
     */
    public void setServer(String url, String appKey, String appSecret) {
        if (!TextUtils.isEmpty(url)) {
            mUrl = url;
        }
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns the id at once. The answer comes later through onResult with the same id. This class
     * never calls onError.
     */
    public long request(final int type, final JSONObject param, final String caller) {
        final long requestId = mRequestId.incrementAndGet();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(type, param, caller, requestId);
            }
        });
        return requestId;
    }

    private void execute(int type, JSONObject param, String caller, long requestId) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("cmd", type);
            body.put("caller", caller);
            body.put("appkey", mAppKey);
            body.put("appsecret", mAppSecret);
            // AppConfig is read for each request, so a product code or channel set later goes with
            // later requests.
            AppConfig config = Environment.getInstance(mContext).getAppConfig();
            body.put("productcode", config.getProductCode());
            body.put("channel", config.getChannelId());
            body.put("version", config.getVersion());
            // A null param is sent as {}. org.json drops a key whose value is null, so a null
            // caller, key or secret leaves that key out.
            body.put("param", param == null ? new JSONObject() : param);

            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The login follows "Basic " unchanged, so it must already be in the encoded form the
            // header needs.
            String login = Environment.getInstance(mContext).getBasicLogin();
            if (login != null) {
                conn.setRequestProperty("Proxy-Authorization", "Basic " + login);
            }
            OutputStream out = conn.getOutputStream();
            // UTF-8, to match the charset in the Content-Type.
            out.write(body.toString().getBytes("utf-8"));
            out.close();

            // Any status other than 200, other 2xx codes included, gives ERROR_EXCEPTION.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, "request " + type + " http " + conn.getResponseCode());
                mCallback.onResult(type, requestId, errorData(TelephonyErrorCode.ERROR_EXCEPTION));
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int read;
            // Reads until the stream ends.
            while ((read = in.read(bytes)) > 0) {
                buffer.write(bytes, 0, read);
            }
            in.close();
            // The answer is decoded as UTF-8 whatever the server declares. Text that is not JSON
            // makes parse throw, which ends in ERROR_EXCEPTION.
            mCallback.onResult(type, requestId, parse(type, buffer.toString("utf-8")));
        } catch (SocketTimeoutException e) {
            // Connect and read timeouts report ERROR_TIMEOUT. Every other failure reports
            // ERROR_EXCEPTION.
            LogUtil.e(TAG, "request " + type + " timeout", e);
            mCallback.onResult(type, requestId, errorData(TelephonyErrorCode.ERROR_TIMEOUT));
        } catch (Exception e) {
            LogUtil.e(TAG, "request " + type + " error", e);
            mCallback.onResult(type, requestId, errorData(TelephonyErrorCode.ERROR_EXCEPTION));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Turns the answer text into the data class of the request type; an answer without a result
     * object gives null (an empty result).
     */
    static TelephonyData parse(int type, String text) throws Exception {
        JSONObject json = new JSONObject(text);
        // A missing retcode is null, not "".
        String retCode = json.optString("retcode", null);
        JSONObject result = json.optJSONObject("result");
        TelephonyData data;
        // With no result object, a missing or "000000" retcode gives null. Any other retcode gives
        // a bare TelephonyData, e.g. {"retcode":"100001","desc":"x"} gives retCode "100001" and
        // desc "x".
        if (result == null) {
            if (TextUtils.isEmpty(retCode) || "000000".equals(retCode)) {
                return null;
            }
            data = new TelephonyData();
        } else if (type == 1001) {
            TelephonyFee fee = new TelephonyFee();
            fee.setLeftFee(result.optString("leftfee", null));
            fee.setUsedFee(result.optString("usedfee", null));
            data = fee;
        } else if (type == 1002) {
            TelephonyFlow flow = new TelephonyFlow();
            flow.setUrl(result.optString("url", null));
            data = flow;
        } else if (type == 1003) {
            TelephonyCredits credits = new TelephonyCredits();
            credits.setCredits(result.optString("credits", null));
            credits.setBrand(result.optString("brand", null));
            data = credits;
        } else {
            data = new TelephonyData();
        }
        data.setRetCode(retCode);
        data.setDesc(json.optString("desc", null));
        return data;
    }

    /**
     * The local error code goes into retCode as decimal text, the same field that carries the
     * server's retcode.
     */
    private static TelephonyData errorData(int error) {
        TelephonyData data = new TelephonyData();
        data.setRetCode(String.valueOf(error));
        return data;
    }
}
