package com.qihoo360.mobilesafe.cloudsafe.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * One cloud-check query: sends the encoded request through the transport and hands back the
 * server's answer. With server keys the payload goes through the V6 codec (which also fetches a
 * session key) and, while that session key is valid, through the packet codec; without keys the
 * request is posted as it is.
 */
public class ProtocolRequest {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_PARAM = 1;
    public static final int ERROR_NETWORK = 2;

    /** Receives the result of an asynchronous query on the main thread. */
    public interface ICallBack {
        void onResult(byte[] data, CheckResult result);
    }

    public static class CheckResult {
        public int mErrorCode = ERROR_NONE;
        public byte[] mData;
    }

    /**
     * Delivers on the main looper. Only what 1 with a CallbackMessage is handled, and a null
     * callback drops the result.
     */
    static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj instanceof CallbackMessage) {
                CallbackMessage message = (CallbackMessage) msg.obj;
                if (message.callback != null) {
                    message.callback.onResult(message.data, message.result);
                }
            }
        }
    };

    private final ProtocolTransport transport;
    private final byte[][] keys;
    private final byte type;
    private final CacheEntry session = new CacheEntry();

    public ProtocolRequest(String url, String host, boolean async) {
        // No server keys and type 0, so every query goes through transport.send as it is.
        this(url, host, async, null, (byte) 0);
    }

    public ProtocolRequest(String url, String host, boolean async, byte[][] serverKeys, byte requestType) {
        transport = new ProtocolTransport(url, host, async);
        keys = serverKeys;
        type = requestType;
    }

    public CheckResult query(byte[] data) {
        return doQuery(data);
    }

    public void query(byte[] data, ICallBack callBack) {
        // Starts a new thread for every call; nothing limits how many run at once.
        new Thread(new QueryRunnable(this, data, callBack)).start();
    }

    CheckResult doQuery(byte[] data) {
        CheckResult result = new CheckResult();
        // Null or empty input fails with ERROR_PARAM without touching the network.
        if (data == null || data.length == 0) {
            result.mErrorCode = ERROR_PARAM;
            return result;
        }
        byte[] response;
        if (keys == null) {
            response = transport.send(data);
        } else if (session.key != null && session.expiresAt > System.currentTimeMillis()) {
            // The session key is reused only while it is set and not yet expired.
            response = new PacketCodec(transport, session.key, session.token, type).exchange(data);
        } else {
            // session is passed in so that the V6 exchange can store a new key, token and expiry
            // for later calls.
            response = new V6ProtocolCodec(transport, keys, type).exchange(data, session);
        }
        // Any failure below surfaces as a null response and maps to ERROR_NETWORK.
        if (response == null) {
            result.mErrorCode = ERROR_NETWORK;
        } else {
            result.mData = response;
        }
        return result;
    }
}
