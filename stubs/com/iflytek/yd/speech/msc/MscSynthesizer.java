// Stand-in for the speech engine library (cloud synthesis "MSC"), which no registry serves.
// The engine is not available here: speak delivers no audio and returns ERROR_NOT_AVAILABLE.
package com.iflytek.yd.speech.msc;

public class MscSynthesizer {

    MscSynthesizer() {
    }

    public int speak(String text, MscListener listener, int mode) {
        return MscEngine.ERROR_NOT_AVAILABLE;
    }

    public void cancel() {
    }
}
