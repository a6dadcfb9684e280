// Stand-in for the speech engine library (voice activity detection), which no registry serves.
// Detects nothing: every pass reports no speech and silence.
package com.iflytek.yd.speech.vad;

public final class VadEngine {

    private static VadEngine instance;

    private VadEngine() {
    }

    public static synchronized VadEngine getInstance() {
        if (instance == null) {
            instance = new VadEngine();
        }
        return instance;
    }

    public boolean isAvailable() {
        return false;
    }

    public void init() {
    }

    public void setVadBegin(int ms) {
    }

    public void setVadEnd(int ms) {
    }

    public void setVadTimeout(int ms) {
    }

    public void resetState() {
    }

    public void start() {
    }

    public void clear() {
    }

    public void process(byte[] data, int length, VadResult result) {
        result.volume = 0;
        result.audioData = null;
        result.speechData = null;
    }

    public void endOfData() {
    }

    public int check(VadResult result) {
        return 0;
    }
}
