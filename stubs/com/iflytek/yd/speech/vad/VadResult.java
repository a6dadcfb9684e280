// Stand-in for the speech engine library (voice activity detection), which no registry serves.
// Output of one VAD pass.
package com.iflytek.yd.speech.vad;

public class VadResult {
    public int status;
    public int volume;
    public byte[] audioData;
    public byte[] speechData;
    public int speechStart = -1;
    public int speechEnd = -1;
    public int speechQuality;
    public int speechFirstOut = -1;
}
