// Stand-in for the speech engine library (cloud recognition "MSC"), which no registry serves.
// The engine is not available here: it stays idle, and every recognition or text request is
// answered at once with ERROR_NOT_AVAILABLE through the callback.
package com.iflytek.yd.speech.msc;

import com.iflytek.yd.speech.msc.interfaces.MscType;

public class MscEngine {

    /** The recognition engine is not part of this build. */
    public static final int ERROR_NOT_AVAILABLE = 20001;

    private final EngineCallback callback;
    private int timeToken;

    MscEngine(EngineCallback callback) {
        this.callback = callback;
    }

    public boolean isAvailable() {
        return false;
    }

    public void setup(String initParam, String initOption) {
    }

    public boolean isIdle() {
        return true;
    }

    public void prepare() {
    }

    public void startRecognize(String scene, String grammar, int audioSource, int timeToken, MscType type) {
        this.timeToken = timeToken;
        if (callback != null) {
            callback.onError(ERROR_NOT_AVAILABLE);
        }
    }

    public void understandText(String focus, String text) {
        if (callback != null) {
            callback.onSearchResult(null, ERROR_NOT_AVAILABLE);
        }
    }

    public int getTimeToken() {
        return timeToken;
    }

    public String getSessionId() {
        return null;
    }

    public void beginSession() {
    }

    public void endSession() {
    }

    public void setStopMode(int mode) {
    }

    public void abort(int type) {
    }

    public void onRecordStart() {
    }

    public void onRecordEnd() {
    }

    public void onLastResult() {
    }

    public void onPartialResult() {
    }

    public void notifyRecordData() {
    }

    public void addSentLength(int length) {
    }

    public void addRecordLength(int length) {
    }

    public void appendAudio(byte[] data, int length) {
    }

    public void setVadPoints(int firstOut, int speechStart, int speechEnd) {
    }
}
