// Stand-in for the speech engine library (cloud recognition and synthesis "MSC"), which no
// registry serves. Hands out engines that report they are not available.
package com.iflytek.yd.speech.msc;

public final class MscEngineFactory {

    private MscEngineFactory() {
    }

    public static MscEngine create(Object context, EngineCallback callback, Object config, Object mscParams) {
        return new MscEngine(callback);
    }

    public static MscSynthesizer create(Object settings, int timeout, Object environment) {
        return new MscSynthesizer();
    }

    public static void release() {
    }
}
