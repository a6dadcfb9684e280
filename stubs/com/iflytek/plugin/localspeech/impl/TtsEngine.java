// Stand-in for the local synthesis engine library ("aisound"), which no registry serves.
// Receives the audio the local engine synthesizes.
package com.iflytek.plugin.localspeech.impl;

public interface TtsEngine {

    void onOutput(byte[] audio, int index);
}
