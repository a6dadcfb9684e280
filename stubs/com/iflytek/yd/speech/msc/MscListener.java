// Stand-in for the speech engine library (cloud synthesis "MSC"), which no registry serves.
// Receives the synthesized audio.
package com.iflytek.yd.speech.msc;

public interface MscListener {

    boolean onAudioData(byte[] audio, int percent);

    void onTraffic(int upTotalFlow, int downTotalFlow);
}
