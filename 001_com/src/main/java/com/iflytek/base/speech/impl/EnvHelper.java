package com.iflytek.base.speech.impl;

import android.content.Context;

import com.iflytek.common.telephony.impl.Environment;

/**
 * Environment and cloud parameters handed to the synthesis engines.
 */
public final class EnvHelper {

    private static Environment env;

    private EnvHelper() {
    }

    public static synchronized void init(Context context) {
        // Only the first call's context is used; later calls do nothing.
        if (env == null) {
            env = Environment.getInstance(context);
        }
    }

    /**
     * Null until init has run.
     */
    public static Environment getEnv() {
        return env;
    }

    /** Cloud parameters of the next request, taken from its config. */
    public static void applyConfig(SpeechConfig config) {
        // A null config clears the parameters, the same as applyParams(null).
        applyParams(config == null ? null : new TtsParams(config));
    }

    /** null clears them. */
    public static void applyParams(TtsParams params) {
        ConfigCenter.setTtsParams(params);
    }
}
