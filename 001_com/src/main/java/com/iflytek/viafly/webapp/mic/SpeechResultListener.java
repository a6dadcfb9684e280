package com.iflytek.viafly.webapp.mic;

/**
 * Outcome of a recognition started from the speech bar.
 */
public interface SpeechResultListener {

    /** The best recognized text; empty when nothing was recognized. */
    void onRecognizeResult(String content);

    /** errorCode from the recognizer; state is the SpeakButtonState ordinal when it failed; volume the last volume. */
    void onRecognizeError(int errorCode, int state, int volume);
}
