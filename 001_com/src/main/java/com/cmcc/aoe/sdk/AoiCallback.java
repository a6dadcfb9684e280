package com.cmcc.aoe.sdk;

import android.content.Context;

/**
 * Receives AOE state, registration, notify and post events; setContext supplies the Context the
 * other callbacks may need.
 */
public abstract class AoiCallback {
        public abstract void onState(int state);
        public abstract void onInit(int state, String service);
        public abstract void onUnregister(int state);
        /**
         * The type argument carries the message type; data is passed as raw bytes without
         * decoding.
         */
        public abstract void onNotifyData(int type, byte[] data);
        public abstract void onPostData(int type, byte[] data);
        public abstract void setContext(Context context);
        /** The push token was looked up (code 0 = found); nothing to do by default. */
        public void onFindToken(int code, String token) {
        }
}
