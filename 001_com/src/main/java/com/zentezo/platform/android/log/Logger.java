package com.zentezo.platform.android.log;

import android.util.Log;

import com.zentezo.platform.callback.StringCallback2;

/**
 * The platform's log: one shared instance writing to the Android log under the tag "Platform".
 */
public class Logger implements StringCallback2 {
    private static final String TAG = "Platform";
    private static Logger instance;

    private Logger() {
    }

    /**
     * Created on first use; synchronized so that parallel first calls get one instance.
     */
    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    @Override
    public void d(String message) {
        // String.valueOf turns a null message into "null", because Log throws on a null message.
        Log.d(TAG, String.valueOf(message));
    }

    @Override
    public void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    @Override
    public void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
