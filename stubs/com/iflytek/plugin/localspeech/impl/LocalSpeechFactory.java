// Stand-in for the local synthesis engine library ("aisound"), which no registry serves.
package com.iflytek.plugin.localspeech.impl;

import android.content.Context;

public final class LocalSpeechFactory {

    private LocalSpeechFactory() {
    }

    public static AisoundEngine createAisound(Context context, String resPath, Object settings) {
        return new AisoundEngine();
    }
}
