// Stand-in for the local synthesis engine library ("aisound"), which no registry serves.
// The engine is not available: init fails with ERROR_NO_RESOURCE, so callers fall back to the
// cloud engine, and speak produces no audio.
package com.iflytek.plugin.localspeech.impl;

import android.content.Context;
import android.os.Bundle;

public class AisoundEngine {

    /** Resources of the engine are missing. */
    public static final int ERROR_NO_RESOURCE = 0x8008;

    AisoundEngine() {
    }

    public int init(Context context) {
        return ERROR_NO_RESOURCE;
    }

    public int speak(String text, Bundle params, TtsEngine output) {
        return ERROR_NO_RESOURCE;
    }

    public int stop() {
        return 0;
    }

    public void release() {
    }
}
