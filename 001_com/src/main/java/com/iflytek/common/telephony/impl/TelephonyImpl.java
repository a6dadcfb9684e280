/*
 * Implements the telephony query API. Fee and flow queries go to a BusinessRequester under type
 * codes 1001 and 1002, and replies come back through the ResultCallback methods onResult and
 * onError. Each reply becomes a MessageHandler message whose what is a MSG_ constant, arg1 an
 * error code and obj the payload. handleMessage maps what back to the type code and notifies every
 * registered listener on the handler's Looper thread. Construction also prepares the shared
 * Environment, so the constructor must run on a thread that has a Looper.
 */
package com.iflytek.common.telephony.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.common.telephony.ITelephony;
import com.iflytek.common.telephony.OnTelephonyListener;
import com.iflytek.common.telephony.data.TelephonyErrorCode;
import com.iflytek.common.telephony.data.TelephonyFee;
import com.iflytek.common.telephony.data.TelephonyFlow;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import com.iflytek.common.log.LogUtil;

public final class TelephonyImpl implements ResultCallback, ITelephony {

    private static final String TAG = "TelephonyImpl";

    private Context mContext;

    private BusinessRequester mBizHelper = null;

    /**
     * Copy-on-write set, so listeners can be added or removed while a notification loop walks its
     * snapshot; each listener is also kept only once.
     */
    private CopyOnWriteArraySet<OnTelephonyListener> mListenerSets;

    /**
     * Created in the constructor on the calling thread's Looper, and every listener callback is
     * delivered through it.
     */
    private MessageHandler mHandler;

    /**
     * Handler message codes. onResult maps each request type code to one of these and
     * MessageHandler maps it back; 4 pairs with 1005 and 5 with 1004.
     */
    private static final int MSG_QUERYFEE = 1;
    private static final int MSG_QUERYFLOW = 2;
    private static final int MSG_QUERYCREDIT = 3;
    private static final int MSG_QUERYCOMBO = 4;
    private static final int MSG_QUERYBUSINESS = 5;
    private static final int MSG_QUERYBILL = 6;

    public TelephonyImpl(Context context) {
        mContext = context;
        mListenerSets = new CopyOnWriteArraySet<OnTelephonyListener>();
        // Passing this makes the instance the requester's ResultCallback.
        mBizHelper = new BusinessRequester(mContext, this);
        mHandler = new MessageHandler();
        initEnviroment();
    }

    public TelephonyImpl(Context context, String url, String appKey, String appSecret) {
        this(context);
        // Server address and credentials are applied after the one-argument constructor has built
        // the requester and prepared Environment.
        mBizHelper.setServer(url, appKey, appSecret);
    }

    @Override
    public void setLogging(boolean logEnable) {
        LogUtil.setEnabled(logEnable);
    }

    /**
     * Order matters. onConfigurationChanged loads version and channel into AppConfig, then the
     * product code is set, then networkConnectionChange gives Environment the Context that
     * isNetworkAvailable needs and sets the APN proxy. Logging is switched on last, so
     * setLogging(false) only holds when it is called after construction.
     */
    private void initEnviroment() {
        Environment.getInstance(mContext).onConfigurationChanged(
                mContext.getResources().getConfiguration(), mContext);
        String productCode = "100AEL";
        Environment.getInstance(mContext).getAppConfig().setProductCode(productCode);
        Environment.getInstance(mContext).networkConnectionChange(mContext, new TelephonyInfo(mContext));
        LogUtil.setEnabled(true);
    }

    @Override
    public void registTelephonyListener(OnTelephonyListener listener) {
        // Null listeners are ignored, and one already present is not added twice.
        if (listener != null) {
            if (mListenerSets == null) {
                mListenerSets = new CopyOnWriteArraySet<OnTelephonyListener>();
            }
            if (!mListenerSets.contains(listener)) {
                mListenerSets.add(listener);
            }
        }

    }

    @Override
    public void unRegistTelephonyListener(OnTelephonyListener listener) {
        // Null or unregistered listeners are ignored.
        if (listener != null) {
            if (mListenerSets == null) {
                mListenerSets = new CopyOnWriteArraySet<OnTelephonyListener>();
            }
            if (mListenerSets.contains(listener)) {
                mListenerSets.remove(listener);
            }
        }
    }

    @Override
    public void requestTelephonyFee(String caller) {
        // An empty or null caller is never sent. The error is posted through the handler instead,
        // so listeners learn of it asynchronously, like a server reply.
        if (TextUtils.isEmpty(caller)) {
            LogUtil.e(TAG, "requestTelephonyFee user caller is empty");
            sendMessage(MSG_QUERYFEE, TelephonyErrorCode.ERROR_CALLER,
                    null);
        } else if (mBizHelper != null) {
            JSONObject paramElement = new JSONObject();
            // 1001 is the fee query type, which onResult and MessageHandler map to MSG_QUERYFEE;
            // the parameter object is sent empty.
            mBizHelper.request(1001, paramElement, caller);
        }
    }

    @Override
    public void requestTelephonyFlow(String caller) {
        if (TextUtils.isEmpty(caller)) {
            LogUtil.e(TAG, "requestTelephonyFlow user caller is empty");
            sendMessage(MSG_QUERYFLOW, TelephonyErrorCode.ERROR_CALLER,
                    null);
        } else if (mBizHelper != null) {
            JSONObject paramElement = new JSONObject();
            // 1002 is the flow query type, which maps to MSG_QUERYFLOW.
            mBizHelper.request(1002, paramElement,
                    caller);
        }
    }

    @Override
    public void onResult(int type, long requestId, TelephonyData result) {
        LogUtil.d(TAG, "onResult type = " + type);
        // Unknown types leave messageWhat at 0, which MessageHandler turns into type 0, and no
        // listener is notified.
        int messageWhat = 0;
        switch (type) {
            case 1001:
                messageWhat = MSG_QUERYFEE;
                break;
            case 1002:
                messageWhat = MSG_QUERYFLOW;
                break;
            case 1003:
                messageWhat = MSG_QUERYCREDIT;
                break;
            case 1004:
                messageWhat = MSG_QUERYBUSINESS;
                break;
            case 1005:
                messageWhat = MSG_QUERYCOMBO;
                break;
            case 1006:
                messageWhat = MSG_QUERYBILL;
                break;
            default:
                break;
        }
        if (result == null) {
            sendMessage(messageWhat, TelephonyErrorCode.ERROR_EMPTY_RESULT, null);
        } else {
            String retCode = result.getRetCode();
            // An empty return code or 000000 counts as success and passes the data on. Any other
            // code becomes the numeric error, so 100001 becomes arg1 100001. A code that is not a
            // number makes parseInt throw; the exception is logged, no message is sent and
            // listeners hear nothing.
            if (TextUtils.isEmpty(retCode)
                    || retCode.equals("000000")) {
                sendMessage(messageWhat, TelephonyErrorCode.SUCCESS,
                        result);
            } else {
                try {
                    sendMessage(messageWhat, Integer.parseInt(retCode), null);
                } catch (Exception e) {
                    LogUtil.e(TAG, "", e);
                }
            }
        }
    }

    @Override
    public void onError(int error, int type, long requestId) {
        LogUtil.d(TAG, "onError error = " + error + " type = " + type);
        // Only the fee and flow types are mapped here; other types post message 0, which reaches
        // no listener.
        int messageWhat = type == 1001 ? MSG_QUERYFEE : (type == 1002 ? MSG_QUERYFLOW : 0);
        sendMessage(messageWhat, error, null);
    }

    private void sendMessage(int what, int error, TelephonyData info) {
        // Posting, instead of calling listeners directly, moves delivery onto the handler's
        // thread, whichever thread the requester called back on.
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = what;
            message.arg1 = error;
            message.obj = info;
            mHandler.sendMessage(message);
        }
    }

    private void notifyResult(int type, Object result) {
        // Only TelephonyFee or TelephonyFlow payloads reach listeners, always with
        // TelephonyErrorCode.SUCCESS. A null or other payload, or a type other than 1001 or 1002,
        // is dropped.
        if (mListenerSets != null && mListenerSets.size() > 0) {
            switch (type) {
                case 1001:
                    if (result != null && result instanceof TelephonyFee) {
                        Iterator<OnTelephonyListener> iterator = mListenerSets
                                .iterator();
                        while (iterator.hasNext()) {
                            iterator.next()
                                    .onTelephonyFee(
                                            TelephonyErrorCode.SUCCESS,
                                            (TelephonyFee) result);
                        }
                    }
                    break;
                case 1002:
                    if (result != null && result instanceof TelephonyFlow) {
                        Iterator<OnTelephonyListener> iterator = mListenerSets
                                .iterator();
                        while (iterator.hasNext()) {
                            iterator.next()
                                    .onTelephonyFlow(
                                            TelephonyErrorCode.SUCCESS,
                                            (TelephonyFlow) result);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void notifyError(int type, int error) {
        // Listeners get the error code with a null payload; types other than 1001 and 1002 notify
        // nobody.
        if (mListenerSets != null && mListenerSets.size() > 0) {
            switch (type) {
                case 1001:
                    Iterator<OnTelephonyListener> iterator1 = mListenerSets
                            .iterator();
                    while (iterator1.hasNext()) {
                        iterator1.next().onTelephonyFee(error, null);
                    }
                    break;
                case 1002:
                    Iterator<OnTelephonyListener> iterator2 = mListenerSets
                            .iterator();
                    while (iterator2.hasNext()) {
                        iterator2.next().onTelephonyFlow(error, null);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 将查询结果分发给已注册的监听器
     */
    class MessageHandler extends Handler {

        /**
         * The no-argument Handler constructor binds to the Looper of the thread running
         * TelephonyImpl's constructor.
         */
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = 0;
            int error = msg.arg1;
            switch (msg.what) {
                case MSG_QUERYFEE:
                    LogUtil.d(TAG, "MSG_QUERYFEE");
                    type = 1001;
                    break;
                case MSG_QUERYFLOW:
                    LogUtil.d(TAG, "MSG_QUERYFLOW");
                    type = 1002;
                    break;
                case MSG_QUERYCREDIT:
                    LogUtil.d(TAG, "MSG_QUERYCREDIT");
                    type = 1003;
                    break;
                case MSG_QUERYCOMBO:
                    LogUtil.d(TAG, "MSG_QUERYCOMBO");
                    type = 1005;
                    break;
                case MSG_QUERYBUSINESS:
                    LogUtil.d(TAG, "MSG_QUERYBUSINESS");
                    type = 1004;
                    break;
                case MSG_QUERYBILL:
                    LogUtil.d(TAG, "MSG_QUERYBILL");
                    type = 1006;
                    break;
                default:
                    break;
            }

            // arg1 0 counts as success; any other value, including a parsed server return code,
            // goes to notifyError. Types 1003 to 1006 are mapped above, but both notify methods
            // act only on 1001 and 1002.
            if (error == 0) {
                notifyResult(type, msg.obj);
            } else {
                notifyError(type, error);
            }

        }

    }
}
